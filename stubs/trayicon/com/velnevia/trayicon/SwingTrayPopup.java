package com.velnevia.trayicon;

import javax.swing.JPopupMenu;

/**
 * Stand-in for the tray library's Swing popup menu.
 */
public class SwingTrayPopup extends JPopupMenu {

	public static final long serialVersionUID = 1L;
}
