package com.velnevia.trayicon;

/**
 * Stand-in for the tray library's balloon listener.
 */
public interface TrayBalloonListener {

	void balloonChanged(TrayBalloonEvent evt);
}
