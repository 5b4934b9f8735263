/*
 * Builds the application's display title with its version, padding the minor number to two digits,
 * so 1 and 20 give "v1.20".
 */
package app;

public class App {
	public static final String NombreApp = "Nexo NVM-4E - Manejo de mensajes por Red";
	
	public static final int MajorVersion = 1;
	public static final int MinorVersion = 20;
	
	public static String getVersionString()
	{
		String s = NombreApp + " v" +
				MajorVersion + "." + String.format("%1$02d", MinorVersion);
		return s; 
	}
}
