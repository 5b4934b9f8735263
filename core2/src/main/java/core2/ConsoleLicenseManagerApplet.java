package core2;

import javax.swing.JApplet;

/**
 * El administrador de licencias como applet.
 */
@SuppressWarnings("removal")
public class ConsoleLicenseManagerApplet extends JApplet {
	private static final long serialVersionUID = 1L;

	public void init() {
		// Como ConsoleLicenseManager.main: la clave de hardware y las preferencias antes del diálogo.
		new ConsoleNetworkInterface();
		ConsoleCore.getUserPreferences();
		// Unlike main, this builds no ConsoleManager, so no console starts after the license
		// dialog.
		new ConsoleLicenseManager(this).createAndShowApplet(this);
	}
}
