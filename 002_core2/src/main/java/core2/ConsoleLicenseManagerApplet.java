package core2;

import javax.swing.JApplet;

/**
 * El administrador de licencias como applet.
 */
@SuppressWarnings("removal")
public class ConsoleLicenseManagerApplet extends JApplet {
	private static final long serialVersionUID = 1L;

	public void init() {
		new ConsoleLicenseManager(this).createAndShowApplet(this);
	}
}
