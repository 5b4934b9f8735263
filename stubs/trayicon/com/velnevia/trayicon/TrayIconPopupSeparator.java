package com.velnevia.trayicon;

/**
 * Stand-in for the tray library's menu separator (AWT shows a "-" item as a separator).
 */
public class TrayIconPopupSeparator extends TrayIconPopupSimpleItem {

	public TrayIconPopupSeparator() {
		super("-");
	}
}
