/*
 * Wraps one WindowsTrayIcon from the tray library: the constructor creates it with the image, size
 * and tooltip, and the other methods hand listeners, the popup and visibility to it, while the
 * image and the owning ConsoleTrayIcon are kept alongside.
 */
package core2;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import com.velnevia.trayicon.TrayBalloonListener;
import com.velnevia.trayicon.TrayIconException;
import com.velnevia.trayicon.TrayIconPopup;
import com.velnevia.trayicon.WindowsTrayIcon;

/**
 * Un icono de la bandeja de la consola, con su texto, imagen y menú.
 */
public class ConsoleTrayIconButton {

	protected WindowsTrayIcon icon;
	protected Image image;
	protected ConsoleTrayIcon owner;

	public ConsoleTrayIconButton(String tip, Image img, int width, int height, ConsoleTrayIcon parent) throws TrayIconException, InterruptedException {
		image = img;
		owner = parent;
		// Creation can throw TrayIconException or InterruptedException, which pass to the caller
		// before any tooltip is set.
		icon = new WindowsTrayIcon(img, width, height);
		icon.setToolTipText(tip);
	}

	public void addActionListener(ActionListener listener) {
		icon.addActionListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		icon.addMouseListener(listener);
	}

	public void addBalloonListener(TrayBalloonListener listener) {
		icon.addBalloonListener(listener);
	}

	/**
	 * Muestra u oculta el icono en la bandeja.
	 */
	public void selectIcon(boolean select) {
		icon.setVisible(select);
	}

	/**
	 * Reports the visibility that selectIcon sets.
	 */
	public boolean testVisible() {
		return icon.isVisible();
	}

	public void setPopup(TrayIconPopup popup) {
		icon.setPopup(popup);
	}

	public WindowsTrayIcon getIcon() {
		return icon;
	}

	public Image getImage() {
		return image;
	}
}
