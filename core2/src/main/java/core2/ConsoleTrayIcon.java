/*
 * Builds a small always-on-top window of four device buttons and a Windows tray icon, and routes
 * menu picks, balloon events and clicks to a ConsoleManager. createConsoleTrayIcon, or main when
 * run alone, first messages any running "ConsoleTray" instance and stops if one answers. Otherwise
 * it sets up the tray library and builds the frame hidden. The static consoleTrayIcon and
 * deviceButton fields let other code recolor buttons and raise balloons through
 * updateConsoleTrayIcon. setBalloonParameters only stores values that showBalloonBox reads later.
 */
package core2;

import com.velnevia.trayicon.SwingTrayPopup;
import com.velnevia.trayicon.TrayBalloonEvent;
import com.velnevia.trayicon.TrayBalloonListener;
import com.velnevia.trayicon.TrayIconCallback;
import com.velnevia.trayicon.TrayIconException;
import com.velnevia.trayicon.TrayIconPopup;
import com.velnevia.trayicon.TrayIconPopupSeparator;
import com.velnevia.trayicon.TrayIconPopupSimpleItem;
import com.velnevia.trayicon.WindowsTrayIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ConsoleTrayIcon extends JFrame {

	public static final long serialVersionUID = 1L;
	
	/**
	 * Null when built through the no-argument constructor; makePopup, doExit,
	 * moveTrackingRelativeTo and the call-list listeners read it without a null check.
	 */
	public ConsoleManager consoleManager = null;
	/**
	 * Set only by createConsoleTrayIcon; main keeps its instance in a local, so after main this
	 * stays null and updateConsoleTrayIcon does nothing.
	 */
	public static ConsoleTrayIcon consoleTrayIcon = null;
	/**
	 * Bounds every loop over m_Icon, and showBalloonBox falls back to icon 0 for indexes at or
	 * past it.
	 */
	public static final int nIcons = 1;      		// number of tray icons

	/**
	 * Balloon settings read by showBalloonBox; the timeout goes to showBalloon unchanged, and
	 * BalloonSound false means the quiet flag is added.
	 */
	protected int BalloonTask = 0;
	protected int BalloonIcon = 0;
	protected boolean BalloonSound = false;
	protected boolean BalloonUnicode = false;
	protected int BalloonTimeout = 10000;
	protected String BalloonTitle = new String();
	protected String BalloonMessage = new String();
	protected ConsoleTrayIconButton[] m_Icon;
	protected JCheckBox m_SwingMenu;
	protected JCheckBox m_UseCheck;
	/**
	 * Replaced by each new instance and sized DEVICES_MAX, but the constructor fills only slots 0
	 * to 3; it is null until an instance is built.
	 */
	public static JButton[] deviceButton;
	protected JButton m_DeviceButton;
	protected JButton m_ExitButton;
	protected JButton m_HideButton;
	protected JButton m_AboutButton;
		
	/**
	 * Selectors telling SwingChangeMListener which property of its target item to copy the source
	 * checkbox's selection into.
	 */
	public static final int ENABLE_ITEM = 0;
	public static final int BOLD_ITEM = 1;
	public static final int CHECK_ITEM = 2;

	/**
	 * makePopup stores the missed-calls, history and voice-mail items in slots 1 to 3; the other
	 * slots stay null.
	 */
	public TrayIconPopupSimpleItem item[];
	/**
	 * Created on first use by showBalloonDialog or BalloonListener and then reused, so both paths
	 * share one dialog.
	 */
	protected ConsoleBalloonBox m_Balloon;
	
	public ConsoleTrayIcon() throws TrayIconException, InterruptedException { 
		this(null); 
	}
	
	public ConsoleTrayIcon(ConsoleManager consoleMgr) throws TrayIconException, InterruptedException {
		super("Nexo Dispositivos");
		 
		item = new TrayIconPopupSimpleItem[8];
		consoleManager = consoleMgr;
		// Status is published before any tray work, and only shown when a manager exists.
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_CREATINGTRAYICON;
		if (consoleManager != null) {
			consoleManager.showConsoleStatus();
		}

		// Registered so a later sendWindowsMessage from a second instance reaches this window.
		WindowsTrayIcon.setWindowsMessageCallback(new WindowsMessageCallback());
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(0, 1, 3, 3));

		// set image icon
		setIconImage(loadImage("tray/task1.gif"));
		
		m_Icon = new ConsoleTrayIconButton[nIcons];
		m_Icon[0] = new ConsoleTrayIconButton("Nexo MonitorVirtual", loadImage("tray/task1.gif"), 16, 16, this);

		deviceButton = new JButton[ConsoleCore.DEVICES_MAX];

		ViewListener al = new ViewListener();
		TestMouseListener mouse = new TestMouseListener();
		BalloonMessageListener balloon = new BalloonMessageListener();
		for (int k = 0; k < nIcons; k++) {
			m_Icon[k].addActionListener(al);
			m_Icon[k].addMouseListener(mouse);
			m_Icon[k].addBalloonListener(balloon);
		}
		m_Icon[0].selectIcon(true);
		
		JPanel devices = new JPanel();
		devices.setLayout(new GridLayout(1, 0, 3, 3));

		// P1 button
		devices.add(deviceButton[0] = new JButton("P1"));
		// Each button gets its own DeviceListener, which reads the button's label rather than its
		// slot.
		deviceButton[0].addActionListener(new DeviceListener());
		
		// P2 button
		devices.add(deviceButton[1] = new JButton("P2"));
		deviceButton[1].addActionListener(new DeviceListener());
		
		// BP button
		devices.add(deviceButton[2] = new JButton("BP"));
		deviceButton[2].addActionListener(new DeviceListener());
		
		// DN button
		devices.add(deviceButton[3] = new JButton("DN"));
		deviceButton[3].addActionListener(new DeviceListener());

		p.add(devices);
		p.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(p);

		// Add a window listener to get events
		addWindowListener(new WindowClosingListener());

		// and resize window nicely
		int width = ConsoleCore.ConsoleDevicePane_WIDTH;
		int height = ConsoleCore.ConsoleDevicePane_HEIGHT;
		// pack honors this minimum, and the window cannot be resized afterwards.
		setMinimumSize(new Dimension(width, height));
		setResizable(false);
		setAlwaysOnTop(true);
		pack();
	}

	/**
	 * Status 0 gives black, 1 or 3 yellow, anything else red, so 2 gives red; idx must be 0 to 3
	 * and an instance must already exist.
	 */
	public static void updateDeviceButtonStatus(int idx, int status) {
		// update the color of the device button status
		switch (status) {
		case 0:
			deviceButton[idx].setForeground(Color.BLACK);
			break;
		case 1:
		case 3:
			deviceButton[idx].setForeground(Color.YELLOW);
			break;
		default:
			deviceButton[idx].setForeground(Color.RED);
		}	
	}
	
	/**
	 * Creates and centers the dialog only once; later calls keep its position and refresh its
	 * buttons before showing it.
	 */
	public void showBalloonDialog() {
		System.out.println("[Balloon selected].");
		if (m_Balloon == null) {
			m_Balloon = new ConsoleBalloonBox(this);
			centerDialog(m_Balloon);
		}
		m_Balloon.updateButtons();
		m_Balloon.setVisible(true);
	}
	
	/**
	 * Stores values only and leaves sound, unicode and timeout as they are; showBalloonBox must be
	 * called to display them.
	 */
	public void setBalloonParameters(int bk, int bi, String bt, String bm) {
		BalloonTask = bk;
		BalloonIcon = bi;
		BalloonTitle = bt;
		BalloonMessage = bm;
	}
	
	public void showBalloonBox() {
		int icon = 0;
		int flags = 0;
		int timeout = 10000;
		boolean unicode_cnv = false;
		
		// Maps BalloonTask to the m_Icon index passed to getIcon: 0, 1 and unknown values give 0,
		// and 2 to 4 give 1 to 3; an index past the nIcons icons built shows on icon 0.
		switch (BalloonTask) {
		case 0: icon = 0; break;
		case 1: icon = 0; break;
		case 2: icon = 1; break;
		case 3: icon = 2; break;
		case 4: icon = 3; break;
		default: icon = 0;
		}
	
		// BalloonIcon 0 to 3 pass through as flags and other values become 1; with BalloonIcon 2
		// and sound off the flags end up 2 | 0x10 = 0x12.
		switch (BalloonIcon) {
		case 0: flags = 0; break;
		case 1: flags = 1; break;
		case 2: flags = 2; break;
		case 3: flags = 3; break;
		default: flags = 1;
		}
		// suppress the balloon sound
		if (!BalloonSound)
			flags |= 0x10;
		
		if (BalloonUnicode)
			unicode_cnv = true;

		timeout = BalloonTimeout;
	
		String title = BalloonTitle;
		String message = BalloonMessage;
		WindowsTrayIcon ticon = getIcon(icon < nIcons ? icon : 0);
		try {
			// The conversion setting is applied before every balloon, so the latest BalloonUnicode
			// wins; a failure is only logged.
			WindowsTrayIcon.enableUnicodeConversion(2, unicode_cnv);
			ticon.showBalloon(message, title, timeout, flags);				
		} catch (TrayIconException e) {
			System.out.println("[Error showing balloon box]");				
		}		
	}
	
	/**
	 * i must be below nIcons; no range check is done here.
	 */
	public WindowsTrayIcon getIcon(int i) {
	     return m_Icon[i].getIcon();
	}

	public Image getIconImage(int i) {
	     return m_Icon[i].getImage();
	}
	
	public void updateBalloonButtons() {
		if (m_Balloon != null) {
			m_Balloon.updateButtons();
		}
	}
	
	/**
	 * Only logs; reached when a balloon is clicked.
	 */
	public void updatePopup() {
		System.out.println("updatePopup");
	}
	
	/**
	 * Item enable states are read from guiCore at build time, so doUpdateTrayMenu must rebuild the
	 * popup to reflect later changes.
	 */
	public TrayIconPopup makePopup() {
		TrayIconPopup popup = new TrayIconPopup();
		// This local shadows the item field, so the field is written as this.item below.
		TrayIconPopupSimpleItem item;

		item = new TrayIconPopupSimpleItem("&Dispositivos");
		item.setDefault(true);
		item.addActionListener(new RestoreListener(true));
		popup.addMenuItem(item);
		popup.addMenuItem(new TrayIconPopupSeparator());
		
		// missed calls
		this.item[1] = new TrayIconPopupSimpleItem("&LLamadas perdidas");
		this.item[1].addActionListener(new MissedCallsListener());
		// Needs a non-null consoleManager and guiCore.
		this.item[1].setEnabled(consoleManager.guiCore.enableMissedCalls);
		popup.addMenuItem(this.item[1]);		
		
		// recent calls
		this.item[2] = new TrayIconPopupSimpleItem("&Historial");
		this.item[2].addActionListener(new RecentCallsListener());
		this.item[2].setEnabled(consoleManager.guiCore.enableRecentCalls);
		popup.addMenuItem(this.item[2]);		
		popup.addMenuItem(new TrayIconPopupSeparator());
		
		// voice mail
		this.item[3] = new TrayIconPopupSimpleItem("&Voice Mail");
		this.item[3].addActionListener(new VoiceMailListener());
		this.item[3].setEnabled(consoleManager.guiCore.enableVoiceMail);
		popup.addMenuItem(this.item[3]);
		popup.addMenuItem(new TrayIconPopupSeparator());

		// exit
		item = new TrayIconPopupSimpleItem("&Salir");
		item.addActionListener(new ExitListener());
		popup.addMenuItem(item);

	    return popup;
	}
	
	/**
	 * Labels come from ConsoleTrayCore by index 0 to 9; the disabled test checkbox is driven by
	 * the ena and check items.
	 */
	public SwingTrayPopup makeSwingPopup() {
		SwingTrayPopup popup = new SwingTrayPopup();
		JMenuItem item;
		
		item = new JMenuItem(ConsoleTrayCore.get(0), new ImageIcon(loadImage("tray/task1.gif")));
		item.addActionListener(new RestoreListener(true));
		popup.add(item);

		item = new JMenuItem(ConsoleTrayCore.get(1), new ImageIcon(loadImage("tray/trayAbout.gif")));
		item.addActionListener(new ViewListener());
		popup.add(item);

		item = new JMenuItem(ConsoleTrayCore.get(8), new ImageIcon(loadImage("tray/trayBalloon.gif")));
		item.addActionListener(new BalloonListener());
		popup.add(item);

		item = new JMenuItem(ConsoleTrayCore.get(9), new ImageIcon(loadImage("tray/trayBattery.gif")));
		item.addActionListener(new FlashListener());
		popup.add(item);

		JMenu sub = new JMenu(ConsoleTrayCore.get(2));
		JCheckBoxMenuItem test = new JCheckBoxMenuItem(ConsoleTrayCore.get(3));
		test.setEnabled(false);
		sub.add(test);
		sub.addSeparator();

		JCheckBoxMenuItem ena = new JCheckBoxMenuItem(ConsoleTrayCore.get(4));
		ena.addItemListener(new SwingChangeMListener(test, ENABLE_ITEM));
		// Set after the listener is attached, so the selection change fires it and the test item
		// starts enabled.
		ena.setState(true);
		sub.add(ena);

		JCheckBoxMenuItem bold = new JCheckBoxMenuItem(ConsoleTrayCore.get(5));
		bold.addItemListener(new SwingChangeMListener(test, BOLD_ITEM));
		bold.setEnabled(false);
		sub.add(bold);

		JCheckBoxMenuItem check = new JCheckBoxMenuItem(ConsoleTrayCore.get(6));
		check.addItemListener(new SwingChangeMListener(test, CHECK_ITEM));
		// check and test mirror each other; setting a state equal to the current one fires no
		// event, so the pair cannot loop.
		test.addItemListener(new SwingChangeMListener(check, CHECK_ITEM));
		sub.add(check);
		popup.add(sub);
		popup.addSeparator();

		item = new JMenuItem(ConsoleTrayCore.get(7));
		item.addActionListener(new ExitListener());
		popup.add(item);
	    
		return popup;
	}
	
	/**
	 * The path is resURL + "images" + separator + name, for example "tray/task1.gif"; Toolkit
	 * loads it lazily and does not throw if the file is missing.
	 */
	public static Image loadImage(String fileName) {
		return Toolkit.getDefaultToolkit().getImage(ConsoleManager.resURL + "images" + File.separator + fileName);
	}

	/**
	 * Any failure is ignored and the current look and feel stays.
	 */
	public static void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception err) {
			// Do nothing
		}
	}

	public static void main(String[] args) {
		try {
			String appName = "ConsoleTray";  
			// -1 means no instance answered; a running one returns its callback's 4321, so this
			// one prints that and quits.
			long result = WindowsTrayIcon.sendWindowsMessage(appName, 1234);
			if (result != -1) {
				System.out.println("[Already running other instance of " + appName + " (returns: " + result + ")].");
				return;
			}
			WindowsTrayIcon.initTrayIcon(appName);

			// Built without a manager, so device clicks only log and the native popup cannot be
			// built.
			ConsoleTrayIcon consoleTrayIcon = new ConsoleTrayIcon();
			centerDialog(consoleTrayIcon);
			// Starts hidden; the tray icon is the way back to the window.
			consoleTrayIcon.setVisible(false);

		} catch (TrayIconException e) {
			System.out.println("Error: " + e.getMessage());
		} catch (InterruptedException e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	public static void createConsoleTrayIcon(ConsoleManager consoleMgr) {
		try {
			String appName = "ConsoleTray";  
			long result = WindowsTrayIcon.sendWindowsMessage(appName, 1234);
			if (result != -1) {
				System.out.println("[Already running other instance of " + appName + " (returns: " + result + ")].");
				return;
			}
			
			WindowsTrayIcon.initTrayIcon(appName);

			// Stored in the static field before moveTrackingRelativeTo, which reads that field
			// instead of this.
			consoleTrayIcon = new ConsoleTrayIcon(consoleMgr);
			
			consoleTrayIcon.moveTrackingRelativeTo();
			consoleTrayIcon.setVisible(false);
			System.out.println("#createConsoleTrayIcon");

		} catch (TrayIconException e) {
			System.out.println("§Error: " + e.getMessage());
		} catch (InterruptedException e) {
			System.out.println("§Error: " + e.getMessage());
		}
	}

	/**
	 * args needs at least four entries, the first two integers, or parseInt and indexing throw;
	 * {"2","1","T","M"} asks for icon 1, shows on icon 0 with flags 0x11.
	 */
	public static void updateConsoleTrayIcon(String[] args) {
		if (consoleTrayIcon != null) {
			int bk = Integer.parseInt(args[0]); 
			int bi = Integer.parseInt(args[1]);			
			consoleTrayIcon.setBalloonParameters(bk, bi, args[2], args[3]);
			consoleTrayIcon.showBalloonBox();
		}
		
	}

	public static void hideConsoleTrayIcon() {
	}

	/**
	 * Runs in the first instance when a second one starts; it raises this window, and the return
	 * value tells the sender to quit.
	 */
	private class WindowsMessageCallback implements TrayIconCallback {
		public int callback(int param) {
			System.out.println("[Other instance started (parameter: " + param + ")].");
			ConsoleTrayIcon.this.setVisible(true);
			ConsoleTrayIcon.this.toFront();
			ConsoleTrayIcon.this.requestFocus();
	        return 4321;
	    }
	}
		  
	/**
	 * Tray resources are released and the manager's hook runs before the JVM exits; a manager is
	 * required.
	 */
	public void doExit() {
		System.out.println("TrayIcon.doExit");
	    WindowsTrayIcon.cleanUp();
	    consoleManager.performBeforeExit();
	    System.exit(0);
	}
	
	/**
	 * visible stays true only when no icon reports visible, so the window hides only when a tray
	 * icon can restore it; with exitOnFail, closing it then exits.
	 */
	public void doHide(boolean exitOnFail) {
		System.out.println("[Hide selected].");
		boolean visible = true;
		for (int k = 0; k < nIcons; k++) {
			if (m_Icon[k].testVisible())
				visible = false;
		}
		setVisible(visible);
		if (visible) {
			System.out.println("[Hide works only when there's an icon in the system tray].");
			if (exitOnFail)
				doExit();
		}
	}
	
	/**
	 * Rebuilds rather than edits the popup so current guiCore enable flags are picked up.
	 */
	public void doUpdateTrayMenu() {
		for (int i = 0; i < nIcons; i++) {
			m_Icon[i].setPopup(makePopup());
		}
	}
	  
	/**
	 * Uses the current size, so call after pack; a 200x100 frame on a 1920x1080 screen lands at
	 * (860, 490).
	 */
	public static void centerDialog(Window frame) {
		Dimension dialogSize = frame.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation((screenSize.width / 2) - (dialogSize.width / 2), (screenSize.height / 2) - (dialogSize.height / 2));
	}

	/**
	 * Puts this frame's bottom edge at the manager frame's top; a manager at (100, 500) and an
	 * 80-high frame give (100, 420).
	 */
	public void moveTrackingRelativeTo() {
		int X_OFFSET = 0;
		int Y_OFFSET = 0;
		int x = consoleManager.getFrame().getX();
		int y = consoleManager.getFrame().getY();
		JFrame frame = consoleTrayIcon;
		if(frame != null) {
			frame.setLocation(x - X_OFFSET, y - (frame.getSize().height + Y_OFFSET));
		}
	}
	
	public void setFlashingWindow() {
		System.out.println("#setFlashingWindow");
		
		try {
			// Failure is logged, not rethrown.
			WindowsTrayIcon.flashWindow(this);
		} catch (TrayIconException e) {
			System.out.println("Flash window not supported on this platform");
		}
	}

	private class ExitListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			doExit();
	    }
	}
	
	public class WindowClosingListener extends WindowAdapter {
	    public void windowClosing(WindowEvent e) {
	    	System.out.println("$WindowClosingListener");
	    	doHide(true);
	    }
	}

	private class MissedCallsListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			System.out.println("#TrayIcon:MissedCalls");
			consoleManager.viewMissedCalls();	
		}
	}

	private class RecentCallsListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			System.out.println("#TrayIcon:RecentCalls");
			consoleManager.viewRecentCalls();	
		}
	}

	private class VoiceMailListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			System.out.println("#TrayIcon:VoiceMail");
			consoleManager.invokeVoiceMail();	
		}
	}

	/**
	 * Maps the second label character to a 1-based action index: "P1" gives 1, "P2" 2, "BP" 3,
	 * "DN" 4, and anything else 0; labels need at least two characters.
	 */
	private class DeviceListener implements ActionListener {
		private int convertDeviceNameToIndex(char dname) {
			int idx = 0;
			
			switch (dname) {
				case '1': idx = 1; break;
				case '2': idx = 2; break;
				case 'P': idx = 3; break;
				case 'N': idx = 4; break;
			}
			return idx;
		}		
		public void actionPerformed(ActionEvent evt) {
			int idx = 0;
			String deviceName = ((JButton) evt.getSource()).getText();
			idx = convertDeviceNameToIndex(deviceName.charAt(1));
			System.out.println("[Device selected]:" + deviceName + " [" + deviceName.charAt(1) + "|" + idx + "]");
			// consoleManager is null when started through main.
			if (consoleManager != null) consoleManager.requestDeviceAction(idx);	
		}
	}
	
	/**
	 * With from_menu true the window is always raised; otherwise only a "Left" command acts,
	 * showing a hidden window or hiding a shown one without exiting.
	 */
	private class RestoreListener implements ActionListener {
		protected boolean from_menu;
		
		public RestoreListener(boolean fromMenu) {
			from_menu = fromMenu;
		}
		
		public void actionPerformed(ActionEvent evt) {
			if (from_menu) {
				ConsoleTrayIcon.this.setVisible(true);				
				ConsoleTrayIcon.this.toFront();
				ConsoleTrayIcon.this.requestFocus();
			} else {
		        if (evt.getActionCommand().equals("Left")) {
		          if (!isVisible()) {
		        	  ConsoleTrayIcon.this.setVisible(true);				
		        	  ConsoleTrayIcon.this.toFront();
		        	  ConsoleTrayIcon.this.requestFocus();
		          } else {
		        	  System.out.println("$RestoreListener");
		        	  doHide(false);
		          }		          
		        }
			}
		}
	}

	/**
	 * Attached to the tray icon's action events and to the second Swing menu entry.
	 */
	private class ViewListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			System.out.println("[About selected].");
			// Opens missed calls only when the manager allows it (there is none when started through
			// main). Otherwise the click just logs.
			boolean allowPane = consoleManager != null && consoleManager.isMissedCallsAllowed();
			System.out.println("§§allowPane:" + allowPane);
			if (allowPane)
				consoleManager.viewMissedCalls();
		}
	}
	
	/**
	 * Same steps as showBalloonDialog, on the shared m_Balloon.
	 */
	private class BalloonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			System.out.println("[Balloon selected].");
			if (m_Balloon == null) {
				m_Balloon = new ConsoleBalloonBox(ConsoleTrayIcon.this);
				centerDialog(m_Balloon);
			}
			m_Balloon.updateButtons();
			m_Balloon.setVisible(true);
		}
	}

	private class FlashListener implements ActionListener {
	    public void actionPerformed(ActionEvent evt) {
	    	System.out.println("[Flash window].");	      
			try {
				WindowsTrayIcon.flashWindow(ConsoleTrayIcon.this);
			} catch (TrayIconException e) {
				System.out.println("Flash window not supported on this platform");
			}	
		}
	}

	/**
	 * Each mask bit is tested on its own, so one event can log several states; only bit 4 triggers
	 * updatePopup.
	 */
	private class BalloonMessageListener implements TrayBalloonListener {
		public void balloonChanged(TrayBalloonEvent evt) {
			if ((evt.getMask() & 1) != 0) {
				System.out.println("Balloon shown");				
			}
		    if ((evt.getMask() & 2) != 0) {
		    	System.out.println("Balloon hidden");
		    }
		    if ((evt.getMask() & 8) != 0) {
		    	System.out.println("Balloon time out");				
		    }
		    if ((evt.getMask() & 4) != 0) {
		    	ConsoleTrayIcon.this.updatePopup();
		    	System.out.println("Balloon clicked by user");				
		    }	    
		}
	}

	public class TestMouseListener extends MouseAdapter {
		  public void mouseClicked(MouseEvent e) {
			System.out.println("mouseClicked");
			e.getClickCount();
		  }

		  public void mouseEntered(MouseEvent e) {
			  System.out.println("mouseEntered");
		  }

		  public void mouseReleased(MouseEvent e) {
			  System.out.println("mouseReleased");
		  }

		  public void mouseExited(MouseEvent e) {
			  System.out.println("mouseExited");
		  }

		  /**
		   * Button and click count come from the press event's modifiers; the right-button branch
		   * only logs.
		   */
		  public void mousePressed(MouseEvent evt) {
			System.out.println("ConsoleTrayIcon:<mousePressed>");
			// Only the second left-button press of a double click is logged.
			if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				if (evt.getClickCount() == 2)
					System.out.println("[Tray icon double clicked].");
			}
			if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
				System.out.println("§rightClick");
			}					
		  }
	}
	
	/**
	 * m_Item is the target that receives the change, not the box whose state changed.
	 */
	private class SwingChangeMListener implements ItemListener {
		protected JCheckBoxMenuItem m_Item;
		protected int m_Change;
		
		public SwingChangeMListener(JCheckBoxMenuItem item, int change) {
			m_Item = item;
			m_Change = change;
		}
		
	    /**
	     * ENABLE_ITEM copies the selection into the target's enabled flag and CHECK_ITEM into its
	     * checked state.
	     */
	    public void itemStateChanged(ItemEvent e) {
	    	boolean value = (e.getStateChange() == ItemEvent.SELECTED);
		    switch (m_Change) {
		    case ENABLE_ITEM:
		    	m_Item.setEnabled(value);
		    	break;
		    case CHECK_ITEM:
		    	m_Item.setState(value);
		    	break;
		    }
	    }
	}
}
