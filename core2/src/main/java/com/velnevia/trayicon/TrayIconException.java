package com.velnevia.trayicon;

/**
 * Custom exception for icon errors.
 */
public class TrayIconException extends Exception {
	
	public static final long serialVersionUID = 1;

    /**
     * Creates a new WindowsTrayIcon Exception.
     * @param reason Exception reason
     */
    public TrayIconException(String reason) {
        // The reason text becomes the message returned by getMessage.
        super(reason);
    }
}
