/*
 * Shows an image centred on screen in a borderless window that a one-shot Swing timer closes after
 * millis; close hides and disposes it, sets closed and wakes every thread waiting in block.
 */
package core2;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Pantalla de presentación: muestra la imagen y se cierra sola después de millis; block()
 * espera hasta que se cerró.
 */
public class ConsoleSplashScreen extends JWindow {
	private static final long serialVersionUID = 1L;

	private boolean closed = false;

	public ConsoleSplashScreen(Frame owner, ImageIcon image, int millis) {
		super(owner);
		getContentPane().add(new JLabel(image));
		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		Timer timer = new Timer(millis, e -> close());
		timer.setRepeats(false);
		timer.start();
	}

	public synchronized void close() {
		setVisible(false);
		dispose();
		closed = true;
		notifyAll();
	}

	public synchronized void block() {
		// Rechecks closed after each wakeup, so only close ends the wait; an interrupt returns at
		// once.
		while (!closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
