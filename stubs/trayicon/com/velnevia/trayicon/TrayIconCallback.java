package com.velnevia.trayicon;

/**
 * Stand-in for the tray library's callback: the running instance answers another instance's
 * message.
 */
public interface TrayIconCallback {

	int callback(int param);
}
