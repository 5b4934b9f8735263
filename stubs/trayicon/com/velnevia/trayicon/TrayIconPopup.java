package com.velnevia.trayicon;

import java.awt.PopupMenu;

/**
 * Stand-in for the tray library's popup menu: an AWT PopupMenu shown on the tray icon.
 */
public class TrayIconPopup {

	final PopupMenu menu = new PopupMenu();

	public void addMenuItem(TrayIconPopupSimpleItem item) {
		menu.add(item.item);
	}
}
