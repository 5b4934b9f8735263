/*
 * Builds the console's main window around a ConsoleManager. The constructor writes the frame back
 * into the manager, creates the manager's three modules and gives each one a tab and a toolbar
 * button that selects that tab. It then lays out the toolbar and the line-lamp strip on top, the
 * tabs in the centre and the status label at the bottom. The menu items and the close box call
 * back into the manager, and closing always goes through doExit, which saves state before the
 * process ends. Afterwards the manager drives the frame through setStatusText, setTitleInfo and
 * updateLineLamps.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * La ventana de la consola: barra de menú, barra de herramientas (un botón por módulo), barra de
 * líneas externas, los módulos en solapas y la barra de estado.
 */
public class ConsoleDesktop extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Given by the caller; the constructor also stores this frame in consoleManager.desktop, so
	 * the manager's view methods reach it.
	 */
	ConsoleManager consoleManager;
	JToolBar toolBar = new JToolBar();
	JPanel lineBar = new JPanel(new GridLayout(1, 0, 2, 2));
	/**
	 * One lamp per external line, EXTERNOS_MAX of them, labelled L1, L2 and so on by the
	 * constructor.
	 */
	JLabel[] lineLamps = new JLabel[ConsoleCore.EXTERNOS_MAX];
	JTabbedPane tabbedPane = new JTabbedPane();
	JLabel statusBar = new JLabel(" ");

	public ConsoleDesktop(ConsoleManager consoleMgr) {
		super("Nexo ConsolaVirtual");
		consoleManager = consoleMgr;
		// Registered before the modules are built, so the manager already points at this frame
		// while they are being constructed.
		consoleManager.desktop = this;

		consoleManager.demo0 = new ConsoleTablePane(consoleManager);
		consoleManager.treePane = new ConsoleTreePane(consoleManager);
		consoleManager.optionPane = new ConsoleOptionPane(consoleManager);
		// Each module gets a tab and a toolbar button with the same icon and name; the loop
		// variable is final so each listener selects its own module.
		for (final ConsoleModule module : new ConsoleModule[] { consoleManager.demo0, consoleManager.treePane, consoleManager.optionPane }) {
			ImageIcon icon = module.getModuleIcon();
			tabbedPane.addTab(module.getModuleName(), icon, module);
			JButton button = new JButton(icon);
			button.setToolTipText(module.getModuleName());
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tabbedPane.setSelectedComponent(module);
				}
			});
			toolBar.add(button);
		}
		toolBar.setFloatable(false);

		for (int i = 0; i < lineLamps.length; i++) {
			lineLamps[i] = new JLabel("L" + (i + 1), SwingConstants.CENTER);
			lineLamps[i].setOpaque(true);
			lineLamps[i].setBackground(Color.LIGHT_GRAY);
			lineBar.add(lineLamps[i]);
		}
		lineBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		statusBar.setBorder(BorderFactory.createEtchedBorder());

		JMenu menu = new JMenu("Consola");
		addMenuItem(menu, "LLamadas perdidas", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The list opens only when missed calls are enabled and the log has entries;
				// otherwise a plain message is shown instead.
				if (consoleManager.isMissedCallsAllowed()) consoleManager.viewMissedCalls();
				else consoleManager.showMessage("No hay llamadas perdidas");
			}
		});
		addMenuItem(menu, "Historial", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consoleManager.viewRecentCalls();
			}
		});
		addMenuItem(menu, "Correo de voz", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consoleManager.invokeVoiceMail();
			}
		});
		addMenuItem(menu, "Buscar actualización", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The update check runs on its own thread, so the menu's event thread returns at
				// once.
				new Thread() {
					public void run() {
						new ConsoleAuthorizationManager(consoleManager);
					}
				}.start();
			}
		});
		menu.addSeparator();
		addMenuItem(menu, "Salir", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExit();
			}
		});
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		setJMenuBar(menuBar);

		JPanel bars = new JPanel();
		bars.setLayout(new BoxLayout(bars, BoxLayout.Y_AXIS));
		bars.add(toolBar);
		bars.add(lineBar);
		toolBar.setAlignmentX(LEFT_ALIGNMENT);
		lineBar.setAlignmentX(LEFT_ALIGNMENT);
		getContentPane().add(bars, BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// The close box does nothing by itself; windowClosing routes to doExit, so closing the
		// window and the Salir item share one exit path.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doExit();
			}
		});
		setIconImage(ConsoleTrayIcon.loadImage("tray/task1.gif"));
		setSize(ConsoleCore.ConsoleGUI_PREFERRED_WIDTH * 2, ConsoleCore.ConsoleGUI_PREFERRED_HEIGHT);
		setTitleInfo();
	}

	void addMenuItem(JMenu menu, String text, ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		menu.add(item);
	}

	/**
	 * Preferences and settings are saved first because System.exit ends the process and nothing
	 * after it runs.
	 */
	void doExit() {
		consoleManager.performBeforeExit();
		System.exit(0);
	}

	public void setStatusText(String text) {
		statusBar.setText(text);
	}

	/**
	 * Título con mi interno y el modo de operación.
	 */
	public void setTitleInfo() {
		// For example, interno 25 in normal mode gives "Nexo ConsolaVirtual - Interno 25 - Modo
		// normal".
		setTitle("Nexo ConsolaVirtual - Interno " + consoleManager.getConfigMiInterno()
				+ (ConsoleCore.OperationMode.Actual == ConsoleCore.OperationMode.Hotel ? " - Modo hotelero" : " - Modo normal"));
	}

	/**
	 * Lámparas de líneas externas: gris libre, verde ocupada, rojo otro estado.
	 */
	public void updateLineLamps(int[] status) {
		// Stops at the shorter array. Status {0, 1, 3} paints L1 gray, L2 green and L3 red, and
		// any later lamps keep their colour.
		for (int i = 0; i < lineLamps.length && i < status.length; i++)
			lineLamps[i].setBackground(status[i] == 0 ? Color.LIGHT_GRAY : status[i] == 1 ? Color.GREEN : Color.RED);
	}
}
