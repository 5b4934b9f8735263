package com.velnevia.trayicon;

import java.awt.Font;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * Stand-in for the tray library's menu item: an AWT MenuItem; the '&' that marks the Windows
 * mnemonic is dropped from the text, and the default item is shown in bold.
 */
public class TrayIconPopupSimpleItem {

	final MenuItem item;

	public TrayIconPopupSimpleItem(String text) {
		item = new MenuItem(text.replace("&", ""));
	}

	public void setDefault(boolean isDefault) {
		item.setFont(isDefault ? new Font(Font.DIALOG, Font.BOLD, 12) : null);
	}

	public void setEnabled(boolean enabled) {
		item.setEnabled(enabled);
	}

	public void addActionListener(ActionListener listener) {
		item.addActionListener(listener);
	}
}
