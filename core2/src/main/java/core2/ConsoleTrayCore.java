package core2;

/**
 * Textos del menú Swing de la bandeja, ítems 0 a 9.
 */
public class ConsoleTrayCore {

	static final String[] ITEMS = { "Dispositivos", "Acerca de", "Opciones", "Prueba", "Habilitar",
			"Negrita", "Marcar", "Salir", "Mensaje", "Parpadeo" };

	public static String get(int index) {
		// Indexes outside 0 to 9 throw ArrayIndexOutOfBoundsException.
		return ITEMS[index];
	}
}
