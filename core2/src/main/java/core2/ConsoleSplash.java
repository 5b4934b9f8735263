/*
 * Shows a splash window with an image loaded from a relative path, waits in block until it
 * returns, then prints a line and exits with status 0.
 */
package core2;

import java.awt.Frame;

import javax.swing.ImageIcon;

public class ConsoleSplash {
   
	public static void main(String[] args) {
	    System.out.println("started");
	    ConsoleSplashScreen	splash = new ConsoleSplashScreen(
	                                      new Frame(),
	                                      new ImageIcon("res/images/splash/splash.gif"),
	                                      2000
	                                  );
	    splash.setVisible(true);
	    splash.block();
	    System.out.println("stopped");
	    System.exit(0);
	  }
   
}
