package com.velnevia.trayicon;

/**
 * Stand-in for the tray library's balloon event: the mask says what happened (1 shown, 2 hidden,
 * 4 clicked, 8 timed out).
 */
public class TrayBalloonEvent {

	private final int mask;

	public TrayBalloonEvent(int mask) {
		this.mask = mask;
	}

	public int getMask() {
		return mask;
	}
}
