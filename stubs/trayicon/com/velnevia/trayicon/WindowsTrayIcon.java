package com.velnevia.trayicon;

import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Taskbar;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Windows tray-icon library: one icon of the desktop's system tray, handed on to
 * java.awt.SystemTray (icon, popup menu, balloon messages). Under Xvfb a tray host such as
 * Debian's trayer must be running. The "other instance" message only reaches an instance of the
 * same JVM.
 */
public class WindowsTrayIcon {

	private static String appName;
	private static TrayIconCallback messageCallback;
	private static boolean unicodeConversion = true;
	private static final List<WindowsTrayIcon> icons = new ArrayList<WindowsTrayIcon>();

	private final Image image;
	private String toolTip = null;
	private PopupMenu popupMenu = null;
	private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();
	private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
	private final List<TrayBalloonListener> balloonListeners = new ArrayList<TrayBalloonListener>();
	/** Made when first shown: with no tray on the desktop there is none. */
	private TrayIcon trayIcon = null;
	private boolean visible = false;

	public static void initTrayIcon(String name) throws TrayIconException {
		if (!SystemTray.isSupported())
			throw new TrayIconException("No hay bandeja del sistema en este escritorio");
		appName = name;
	}

	public static void setWindowsMessageCallback(TrayIconCallback callback) {
		messageCallback = callback;
	}

	/** Returns the answer of the running instance registered under name, or -1 when there is none. */
	public static long sendWindowsMessage(String name, int param) {
		if (name.equals(appName) && messageCallback != null)
			return messageCallback.callback(param);
		return -1;
	}

	public static void cleanUp() {
		for (WindowsTrayIcon icon : new ArrayList<WindowsTrayIcon>(icons))
			icon.setVisible(false);
	}

	public static boolean hasUnicodeConversion(int type) {
		return unicodeConversion;
	}

	public static void enableUnicodeConversion(int type, boolean enable) {
		unicodeConversion = enable;
	}

	public static String getWindowsVersionString() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	public static void flashWindow(Window window) throws TrayIconException {
		if (!Taskbar.isTaskbarSupported() || !Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW))
			throw new TrayIconException("Flash no soportado");
		Taskbar.getTaskbar().requestWindowUserAttention(window);
	}

	public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
		this.image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
	}

	public void setToolTipText(String tip) {
		toolTip = tip;
	}

	/** Shows the icon in the tray or takes it out; with no tray it stays hidden. */
	public void setVisible(boolean show) {
		try {
			if (show && trayIcon == null) {
				trayIcon = new TrayIcon(image, toolTip, popupMenu);
				trayIcon.setImageAutoSize(true);
				for (ActionListener listener : actionListeners)
					trayIcon.addActionListener(listener);
				for (MouseListener listener : mouseListeners)
					trayIcon.addMouseListener(listener);
			}
			if (show && !visible)
				SystemTray.getSystemTray().add(trayIcon);
			else if (!show && visible)
				SystemTray.getSystemTray().remove(trayIcon);
			visible = show;
			if (show) icons.add(this); else icons.remove(this);
		} catch (Exception e) {
			System.out.println("[TrayIcon] " + e);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
		if (trayIcon != null) trayIcon.addActionListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
		if (trayIcon != null) trayIcon.addMouseListener(listener);
	}

	public void addBalloonListener(TrayBalloonListener listener) {
		balloonListeners.add(listener);
	}

	public void setPopup(TrayIconPopup popup) {
		popupMenu = popup == null ? null : popup.menu;
		if (trayIcon != null) trayIcon.setPopupMenu(popupMenu);
	}

	/** flags: 1 info, 2 warning, 3 error, other none (0x10, no sound, is ignored). */
	public void showBalloon(String message, String title, int timeout, int flags) throws TrayIconException {
		if (!visible)
			throw new TrayIconException("El icono no esta en la bandeja");
		TrayIcon.MessageType[] types = { TrayIcon.MessageType.NONE, TrayIcon.MessageType.INFO,
				TrayIcon.MessageType.WARNING, TrayIcon.MessageType.ERROR };
		int type = flags & 0x0F;
		trayIcon.displayMessage(title, message, type < types.length ? types[type] : TrayIcon.MessageType.NONE);
		TrayBalloonEvent event = new TrayBalloonEvent(1);
		for (TrayBalloonListener listener : balloonListeners)
			listener.balloonChanged(event);
	}
}
