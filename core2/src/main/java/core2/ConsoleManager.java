/*
 * Runs the console. main loads the hardware key, preferences and settings and settles the license;
 * then startConsole builds the window, starts the socket client and creates the tray icon, in that
 * order. Requests to the exchange are packed into consoleCore.BufSalida by sendRequest. Replies
 * arrive in parserDatagramPacket, which writes the shared status arrays and then queues updateView
 * on the event thread to copy them into the table, line lamps and device buttons. Settings persist
 * in user/settings.props under resURL, and flagged parameters are mirrored into
 * ConsoleCore.ui_behaviour booleans by reflection. Call logs and voice mail are read on demand,
 * and the mailbox is also checked by a one-minute timer.
 */
package core2;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import UI.CustomProgressMonitor;
import milazo.MilaZo;
import milazo.NVMMessage;

/**
 * La consola: su estado (ConsoleCore), el enlace con la central (ConsoleSocketClient), la ventana
 * (ConsoleDesktop) con sus módulos y el icono de la bandeja.
 */
public class ConsoleManager {

	/**
	 * Properties que se guardan con las claves en orden.
	 */
	public static class SortedProperties extends Properties {
		private static final long serialVersionUID = 1L;

		@Override
		public Set<Map.Entry<Object, Object>> entrySet() {
			// Copies the entries into a TreeMap so the returned view is ordered by key. Keys
			// compare as strings, so ConsoleConfig.Parameter.10 sorts before
			// ConsoleConfig.Parameter.2. The view is unmodifiable, so changes still go through
			// setProperty.
			TreeMap<Object, Object> sorted = new TreeMap<Object, Object>();
			for (Map.Entry<Object, Object> entry : super.entrySet())
				sorted.put(entry.getKey(), entry.getValue());
			return Collections.unmodifiableSet(sorted.entrySet());
		}
	}

	/** Ruta de archivo de /resources/, como la obtiene ConsoleCore. */
	public static String resURL = getResourcePath();

	/**
	 * Used without its leading slash, appended to resURL, which already ends in a slash.
	 */
	public final static String SETTINGS_PATHNAME = "/user/settings.props";

	/**
	 * Opciones de ConsoleCore.ui_behaviour por índice de parámetro, el mismo mapa que
	 * ConsoleOptionPane.setParameterModifiedValues; null: sin opción.
	 */
	static final String[] PARAMETER_FLAGS = { null, "showMenuBar", "showLineBar", "showStatusBar",
			"showToolTips", "showFilterArea", "showSplashScreen", "showToolBar", "showTabPlacement", null,
			"frameAlwaysOnTop", "showAllRegisters", "showUnnamedRegisters", "showControlColumn",
			"showAreaColumn", "showColumnNames", "showMinRowHeight", "showVerticalLines",
			"showHorizontalLines", "showTextColorOnly", null, null, "setHotelOperationMode",
			"setTransparentMask", "setVoiceMailAutoDetection" };

	public ConsoleCore consoleCore = new ConsoleCore();
	public ConsoleCore.gui_core guiCore = consoleCore.new gui_core();
	/**
	 * One entry per extension. The constructor gives each one base INTERNO_BASE + i and
	 * FLEXIBLE_DISABLED until an RSP_BASE_FLEXIBLES reply supplies the real flexible numbers.
	 */
	public ConsoleCore.base_flexibles[] nro_internos = new ConsoleCore.base_flexibles[ConsoleCore.INTERNOS_MAX];
	public ConsoleCore.estados[] prog_internos = new ConsoleCore.estados[ConsoleCore.INTERNOS_MAX];
	/**
	 * The raw lsb and msb of the last DND/forwarding reply, kept even when its base index is out
	 * of range.
	 */
	public int[] progRCV = new int[2];
	public int[] estado_dispositivos = new int[ConsoleCore.DEVICES_MAX];
	/**
	 * Filled from the third block of an RSP_ACTUALIZA_ESTADO reply and shown on the desktop's line
	 * lamps.
	 */
	public int[] estado_externos = new int[ConsoleCore.EXTERNOS_MAX];

	public ConsoleModule demo0 = null;
	public ConsoleTreePane treePane = null;
	public ConsoleOptionPane optionPane = null;
	public ConsoleDesktop desktop = null;
	public ConsoleSocketClient socketClient = null;
	Timer voiceMailTimer = null;

	public ConsoleManager() {
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX; i++) {
			nro_internos[i] = consoleCore.new base_flexibles();
			nro_internos[i].setBase(ConsoleCore.INTERNO_BASE + i);
			nro_internos[i].setFlexible(ConsoleCore.FLEXIBLE_DISABLED);
			prog_internos[i] = consoleCore.new estados();
			// infoCore is static in ConsoleCore but is refilled by every new ConsoleManager.
			// Settings are read last, so miInternoFlexible and the ui_behaviour flags are set
			// before any window exists.
			ConsoleCore.infoCore[i] = consoleCore.new elements();
		}
		getConfigParameters();
	}

	/**
	 * La ventana con sus módulos, con las opciones de vista aplicadas.
	 */
	public void createDesktop() {
		// The result isn't stored because the ConsoleDesktop constructor assigns itself to
		// desktop.
		new ConsoleDesktop(this);
		try {
			// Bounds come from the saved preferences as strings. If any of the four is missing or
			// not a number, the exception leaves the constructor's default size in place.
			desktop.setBounds(Integer.parseInt(ConsoleCore.ui_preferences.xTablePane), Integer.parseInt(ConsoleCore.ui_preferences.yTablePane),
					Integer.parseInt(ConsoleCore.ui_preferences.widthTablePane), Integer.parseInt(ConsoleCore.ui_preferences.heightTablePane));
		} catch (Exception e) {
			System.out.println("createDesktop: sin posición guardada");
		}
		setShowMenuBar();
		setShowLineBar();
		setShowStatusBar(ConsoleCore.ui_behaviour.showStatusBar);
		setShowToolTipMenu(ConsoleCore.ui_behaviour.showToolTips);
		setShowToolBar(ConsoleCore.ui_behaviour.showToolBar);
		// true becomes 2, which setTabPlacement shows as tabs at the bottom; false becomes 0,
		// which puts the tabs on top.
		setTabPlacement(ConsoleCore.ui_behaviour.showTabPlacement ? 2 : 0);
		setConsoleOperationMode();
		updatePane();
	}

	/**
	 * Detrás de la licencia: presentación, ventana, enlace con la central, bandeja.
	 */
	public void startConsole() {
		if (ConsoleCore.ui_behaviour.showSplashScreen) {
			new ConsoleSplashScreen(new Frame(), new ImageIcon("res/images/splash/splash.gif"), 2000).setVisible(true);
		}
		// The window is built before the socket client starts, so the first replies already have a
		// table and lamps to refresh.
		createDesktop();
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_TABLEPANEADDED;
		desktop.setAlwaysOnTop(ConsoleCore.ui_behaviour.frameAlwaysOnTop);
		desktop.setVisible(true);
		socketClient = new ConsoleSocketClient(this);
		socketClient.start();
		// The reply fills nro_internos and resolves miInternoBase, which every later request
		// payload depends on.
		requestBaseFlexibles();
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_GETPBXCONFIGURED;
		updateMissedCalls();
		// La bandeja se hace en el hilo de eventos, tras los estados ya recibidos de la central, y los muestra.
		try {
			// invokeAndWait ensures the tray icon exists, on the event thread, before its menu is
			// refreshed below and before voice-mail detection can post to it.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ConsoleTrayIcon.createConsoleTrayIcon(ConsoleManager.this);
					updateView();
				}
			});
		} catch (Exception e) {
			System.err.println("startConsole: " + e.getMessage());
		}
		if (ConsoleTrayIcon.consoleTrayIcon != null) ConsoleTrayIcon.consoleTrayIcon.doUpdateTrayMenu();
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_SYSTEMTHRESHOLD;
		// Closes the startup status dialog in slot 0, the one showConsoleStatus writes to.
		ConsoleCore.destroyInfoModelessDialog(0);
		startVoiceMailAutoDetection();
	}

	/**
	 * El arranque: plataforma, clave de hardware, preferencias y configuración; la licencia (sin
	 * validar, error 22 termina el programa); detrás de ella, la consola.
	 */
	public static void main(String[] args) {
		ConsoleCore.Platform.Detected = ConsoleCore.ConsolePlatform;
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_READINGPARAMETERS;
		new ConsoleNetworkInterface();
		ConsoleCore.getUserPreferences();
		// Built before the license check, so the settings file is already loaded by the time the
		// license dialog and the console run.
		ConsoleManager consoleManager = new ConsoleManager();
		ConsoleLicenseManager.verifyAuthorizationKey();
		if (ConsoleCore.License.Required) {
			new ConsoleLicenseManager();
			if (!ConsoleLicenseManager.passValidation) ConsoleCore.showErrorDialog(22);
			ConsoleCore.setUserPreferences();
		}
		ConsoleCore.validLicenseInfo = true;
		consoleManager.startConsole();
	}

	static String getResourcePath() {
		// Takes the scheme-specific part of the resource URL and drops its first character. For
		// example, "file:/C:/app/resources/" gives "C:/app/resources/"; on Linux the slash is put
		// back, giving an absolute path.
		String path = URI.create(ConsoleCore.class.getResource("/resources/").toString()).getSchemeSpecificPart().substring(1);
		if (ConsoleCore.ConsolePlatform == ConsoleCore.Platform.LINUX) path = "/" + path;
		return path;
	}

	public static String getErrorText(int code) {
		try {
			// Code 22, for example, looks up the key "ConsoleManager.Error.22". A missing bundle
			// or key gives the fallback text.
			return ResourceBundle.getBundle(ConsoleCore.RESOURCEBUNDLE_BASENAME).getString("ConsoleManager.Error." + code);
		} catch (Exception e) {
			return "Error desconocido";
		}
	}

	public JFrame getFrame() {
		return desktop;
	}

	public void showErrorDialog(int code) {
		ConsoleCore.showErrorDialog(code);
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(desktop, message);
	}

	/**
	 * Aviso sin bloquear: la llamada sigue su curso.
	 */
	public void showCallOnProgress(String message) {
		// Newlines become spaces for the single-line status label. The slot 1 dialog is created
		// once, then reused and shown again.
		String text = message.replace('\n', ' ');
		if (desktop != null) desktop.setStatusText(text);
		if (ConsoleCore.modelessDialog[1] == null) ConsoleCore.createInfoModelessDialog(1, text);
		else {
			ConsoleCore.updateInfoModelessDialog(1, text);
			ConsoleCore.modelessDialog[1].setVisible(true);
		}
	}

	public void showConsoleStatus() {
		String text = "Iniciando la consola... (" + ConsoleCore.consoleStatus + ")";
		// Slot 0 is the startup dialog; startConsole closes it once the console is ready.
		if (ConsoleCore.modelessDialog[0] == null) ConsoleCore.createInfoModelessDialog(0, text);
		else ConsoleCore.updateInfoModelessDialog(0, text);
	}

	//##############################################################
	// Configuración: mi interno y los parámetros (user/settings.props)

	/**
	 * Lee mi interno y los parámetros; un parámetro que falta toma el valor actual de su opción.
	 */
	public void getConfigParameters() {
		Properties p = new Properties();
		try {
			// A missing or unreadable file leaves p empty, so MiInterno becomes 0 and every
			// parameter takes the defaults below.
			FileInputStream in = new FileInputStream(resURL + SETTINGS_PATHNAME.substring(1));
			p.load(in);
			in.close();
		} catch (Exception e) {
			System.err.println("getConfigParameters: " + e.getMessage());
		}
		consoleCore.miInternoFlexible = Integer.parseInt(p.getProperty("MiInterno", "0"));
		for (int i = 0; i < ConsoleCore.PARAMETERS_MAX; i++) {
			ConsoleCore.paramCore[i] = consoleCore.new parameters();
			ConsoleCore.paramCore[i].keyText = "ConsoleConfig.Parameter." + i;
			// Indexes past PARAMETER_FLAGS (25 entries, 0 to 24) and its null slots hold plain
			// values that default to "0". Flagged indexes are read and written through the static
			// ui_behaviour boolean of that name.
			String flag = i < PARAMETER_FLAGS.length ? PARAMETER_FLAGS[i] : null;
			try {
				String value = p.getProperty(ConsoleCore.paramCore[i].keyText);
				if (flag == null) {
					ConsoleCore.paramCore[i].valueText = (value == null) ? "0" : value;
				} else if (value == null) {
					// With no stored value, the flag's current state is recorded as "1" or "0", so
					// the next save writes it out.
					ConsoleCore.paramCore[i].valueText = ConsoleCore.ui_behaviour.class.getField(flag).getBoolean(null) ? "1" : "0";
				} else {
					ConsoleCore.paramCore[i].valueText = value;
					// Any stored text other than "0" turns the flag on, for example "1" or "2".
					ConsoleCore.ui_behaviour.class.getField(flag).setBoolean(null, !value.equals("0"));
				}
			} catch (Exception e) {
				System.err.println("getConfigParameters: " + e);
			}
		}
	}

	public void setConfigParameters() {
		Properties p = new SortedProperties();
		// The values are written in key order; paramCore slots still null are skipped.
		p.setProperty("MiInterno", String.valueOf(consoleCore.miInternoFlexible));
		for (int i = 0; i < ConsoleCore.PARAMETERS_MAX; i++) {
			if (ConsoleCore.paramCore[i] != null)
				p.setProperty(ConsoleCore.paramCore[i].keyText, ConsoleCore.paramCore[i].valueText);
		}
		try {
			FileOutputStream out = new FileOutputStream(resURL + SETTINGS_PATHNAME.substring(1));
			p.store(out, "ConsoleManager.Settings");
			out.close();
		} catch (Exception e) {
			System.err.println("setConfigParameters: " + e.getMessage());
		}
	}

	public void setConfigInternos() {
		// Saves first, then refreshes the title so a changed miInternoFlexible shows at once.
		setConfigParameters();
		if (desktop != null) desktop.setTitleInfo();
	}

	public int getConfigMiInterno() {
		return consoleCore.miInternoFlexible;
	}

	/**
	 * Base de mi interno a partir de su número flexible; 0 si la central no lo tiene.
	 */
	public void getMiInternoBase() {
		// Reset first, so a flexible number that the exchange doesn't list leaves 0. The first
		// matching extension wins.
		consoleCore.miInternoBase = 0;
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX; i++) {
			if (nro_internos[i].getFlexible() == consoleCore.miInternoFlexible) {
				consoleCore.miInternoBase = nro_internos[i].getBase();
				break;
			}
		}
	}

	/**
	 * Estado de mi interno en la central; 0: colgado.
	 */
	public int getMiInternoStatus() {
		// Covers the unresolved 0 as well as any base below INTERNO_BASE; otherwise base minus
		// INTERNO_BASE indexes estado_int.
		if (consoleCore.miInternoBase < ConsoleCore.INTERNO_BASE) return 0;
		return consoleCore.estado_int[consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE];
	}

	public void performBeforeExit() {
		// Preferences are saved first, then settings; doExit calls this just before System.exit.
		ConsoleCore.setUserPreferences();
		setConfigParameters();
	}

	//##############################################################
	// Enlace con la central

	public int getConsoleSocketPort() {
		return ConsoleCore.ConsoleSocketPort;
	}

	/**
	 * Arma en BufSalida [REQUEST_HEADER][req][n][n bytes] y lo envía a la central.
	 */
	void sendRequest(byte req, int[] payload) {
		// For example, requestDndDesvios sends four bytes: REQUEST_HEADER, REQ_DND_DESVIOS, 1 and
		// my base index. Nothing is sent while socketClient is still null.
		consoleCore.BufSalida[0] = ConsoleCore.REQUEST_HEADER;
		consoleCore.BufSalida[1] = req;
		consoleCore.BufSalida[2] = consoleCore.toByte(payload.length);
		for (int i = 0; i < payload.length; i++)
			consoleCore.BufSalida[3 + i] = consoleCore.toByte(payload[i]);
		if (socketClient != null) socketClient.send(consoleCore.BufSalida, 3 + payload.length);
	}

	/**
	 * The offset of my extension from INTERNO_BASE, which is the index every request payload
	 * carries.
	 */
	int getMiBase() {
		return consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE;
	}

	public void requestBaseFlexibles() {
		// Marked started before sending; parserDatagramPacket marks it completed when
		// RSP_BASE_FLEXIBLES arrives.
		consoleCore.processBaseFlexiblesStatus = ConsoleCore.PROCESS_STARTED;
		sendRequest(ConsoleCore.REQ_BASE_FLEXIBLES, new int[0]);
	}

	public void requestDndDesvios() {
		sendRequest(ConsoleCore.REQ_DND_DESVIOS, new int[] { getMiBase() });
	}

	public void requestEnviaProgDndDesvios(int[] prog) {
		// prog holds the lsb and msb in the layout that setDndDesvios decodes.
		sendRequest(ConsoleCore.REQ_PROG_DND_DESVIOS, new int[] { getMiBase(), prog[0], prog[1] });
	}

	public void requestLLamaNroAgendaPC(String number) {
		// Each digit is sent as its character code. For example, "123" gives the payload {base,
		// 49, 50, 51}, so 7 bytes go out.
		int[] payload = new int[number.length() + 1];
		payload[0] = getMiBase();
		for (int i = 0; i < number.length(); i++)
			payload[i + 1] = number.charAt(i);
		sendRequest(ConsoleCore.REQ_LLAMA_NRO_AGENDA_PC, payload);
	}

	/**
	 * 1 y 2: porteros P1 y P2; 3: cerradura (BP); 4: diurno/nocturno (DN); 0: nada.
	 */
	public void requestDeviceAction(int idx) {
		switch (idx) {
		case 1:
		case 2:
			// The flag is set before the request goes out. Any idx other than 1 to 4 sends
			// nothing.
			ConsoleCore.bTomaPortero = true;
			sendRequest(ConsoleCore.REQ_TOMA_PORTERO, new int[] { getMiBase(), idx });
			break;
		case 3:
			sendRequest(ConsoleCore.REQ_ABRE_CERRADURA, new int[] { getMiBase() });
			break;
		case 4:
			sendRequest(ConsoleCore.REQ_DIURNO_NOCTURNO, new int[] { getMiBase() });
			break;
		}
	}

	/**
	 * Respuesta de la central: [RESPONSE_HEADER][RSP_x][n][datos desde RESPONSE_PAYLOAD_START].
	 */
	public void parserDatagramPacket(DatagramPacket packet, byte[] buf) {
		// Set for every datagram, even one rejected by the checks below.
		ConsoleCore.replyFromLAN = true;
		if (packet.getLength() < ConsoleCore.RESPONSE_PAYLOAD_START || consoleCore.toUbyte(buf[0]) != ConsoleCore.RESPONSE_HEADER)
			return;
		// The count byte is capped by the bytes actually received. For example, if buf[2] says 40
		// but only 12 bytes follow RESPONSE_PAYLOAD_START, n is 12.
		int n = Math.min(consoleCore.toUbyte(buf[2]), packet.getLength() - ConsoleCore.RESPONSE_PAYLOAD_START);
		int p = ConsoleCore.RESPONSE_PAYLOAD_START;
		switch (consoleCore.toUbyte(buf[1])) {
		case ConsoleCore.RSP_BASE_FLEXIBLES:
			// Two bytes per extension, low byte first: 0x2C then 0x01 gives 44 + 256 = 300. Pairs
			// beyond INTERNOS_MAX are dropped.
			for (int i = 0; i < n / 2 && i < ConsoleCore.INTERNOS_MAX; i++)
				nro_internos[i].setFlexible(consoleCore.toUbyte(buf[p + 2 * i]) + 256 * consoleCore.toUbyte(buf[p + 2 * i + 1]));
			getMiInternoBase();
			consoleCore.processBaseFlexiblesStatus = ConsoleCore.PROCESS_COMPLETED;
			break;
		case ConsoleCore.RSP_ACTUALIZA_ESTADO:
			// One byte per entry. The first INTERNOS_MAX go to estado_int, the next DEVICES_MAX to
			// estado_dispositivos and the next EXTERNOS_MAX to estado_externos; anything after
			// that is ignored.
			for (int i = 0; i < n; i++) {
				int value = consoleCore.toUbyte(buf[p + i]);
				if (i < ConsoleCore.INTERNOS_MAX) consoleCore.estado_int[i] = value;
				else if (i < ConsoleCore.INTERNOS_MAX + ConsoleCore.DEVICES_MAX) estado_dispositivos[i - ConsoleCore.INTERNOS_MAX] = value;
				else if (i < ConsoleCore.INTERNOS_MAX + ConsoleCore.DEVICES_MAX + ConsoleCore.EXTERNOS_MAX)
					estado_externos[i - ConsoleCore.INTERNOS_MAX - ConsoleCore.DEVICES_MAX] = value;
			}
			break;
		case ConsoleCore.RSP_DND_DESVIOS:
			// Needs three bytes: base index, lsb and msb. A base index out of range still updates
			// progRCV but no extension.
			if (n < 3) break;
			int b = consoleCore.toUbyte(buf[p]);
			progRCV[0] = consoleCore.toUbyte(buf[p + 1]);
			progRCV[1] = consoleCore.toUbyte(buf[p + 2]);
			if (b < ConsoleCore.INTERNOS_MAX) setDndDesvios(prog_internos[b], progRCV[0], progRCV[1]);
			break;
		default:
			// Unknown reply types return without queuing a refresh.
			return;
		}
		// updateView touches Swing components, so after each handled reply it is queued on the
		// event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateView();
			}
		});
	}

	/**
	 * Inversa de ConsoleOptionPane.processDndDesvios: lsb, base destino y bit 7; msb, bit 0
	 * desvío en ocupado o no atendida, bit 1 no molestar, bit 2 tono de aviso, bit 3 sin DISA.
	 */
	static void setDndDesvios(ConsoleCore.estados e, int lsb, int msb) {
		// For example, lsb 0x85 with msb 0x01 sets en_ocupado and desviado_a "5". The same lsb
		// with msb 0x00 sets inmediato instead, unless dnd is on. An msb with bit 3 set turns disa
		// off.
		e.dnd = (msb & 0x02) != 0;
		e.tono_aviso = (msb & 0x04) != 0;
		e.disa = (msb & 0x08) == 0;
		e.en_ocupado = (msb & 0x01) != 0 && (lsb & 0x80) != 0;
		e.no_atendida = (msb & 0x01) != 0 && (lsb & 0x80) == 0;
		e.inmediato = (msb & 0x01) == 0 && (lsb & 0x80) != 0 && !e.dnd;
		e.desviado = e.en_ocupado || e.no_atendida || e.inmediato;
		e.desviado_a = e.desviado ? String.valueOf(lsb & 0x7F) : "";
	}

	/**
	 * Lleva a la ventana y a los botones de dispositivos lo último recibido de la central.
	 */
	public void updateView() {
		// Each target is skipped while it is still null, so replies that arrive before the window
		// or tray exist only update the arrays.
		if (demo0 != null) ((ConsoleTablePane) demo0).updateRows();
		if (desktop != null) desktop.updateLineLamps(estado_externos);
		// Device buttons exist only after the tray icon has created them.
		if (ConsoleTrayIcon.deviceButton != null) {
			for (int i = 0; i < ConsoleCore.DEVICES_MAX; i++)
				ConsoleTrayIcon.updateDeviceButtonStatus(i, estado_dispositivos[i]);
		}
	}

	//##############################################################
	// Vista

	public void setShowMenuBar() { desktop.getJMenuBar().setVisible(ConsoleCore.ui_behaviour.showMenuBar); }
	public void updateMenuBar() { desktop.getJMenuBar().revalidate(); }
	public void setShowLineBar() { desktop.lineBar.setVisible(ConsoleCore.ui_behaviour.showLineBar); }
	public void updateLineBar() { desktop.lineBar.revalidate(); }
	public void setShowStatusBar(boolean value) { desktop.statusBar.setVisible(value); }
	public void updateStatusBar() { desktop.statusBar.revalidate(); }
	public void setShowToolTipMenu(boolean value) { javax.swing.ToolTipManager.sharedInstance().setEnabled(value); }
	public void setShowToolBar(boolean value) { desktop.toolBar.setVisible(value); }
	public void updateToolBar() { desktop.toolBar.revalidate(); }
	public void setTabPlacement(int flag) { desktop.tabbedPane.setTabPlacement(flag == 2 ? javax.swing.JTabbedPane.BOTTOM : javax.swing.JTabbedPane.TOP); }
	public void updateTabbedPane() { desktop.tabbedPane.revalidate(); }
	public void updatePane() { desktop.validate(); desktop.repaint(); }
	public void setShowAllRegisters() { ((ConsoleTablePane) demo0).updateRows(); }
	public void setShowUnnamedRegisters() { ((ConsoleTablePane) demo0).updateRows(); }
	public void setShowControlColumn() { ((ConsoleTablePane) demo0).updateColumns(); }
	public void setShowAreaColumn() { ((ConsoleTablePane) demo0).updateColumns(); }
	public void updateTablePaneShowColumnNames() { ((ConsoleTablePane) demo0).updateColumns(); }
	public void updateTablePaneShowVerticalLines() { ((ConsoleTablePane) demo0).table.setShowVerticalLines(ConsoleCore.ui_behaviour.showVerticalLines); }
	public void updateTablePaneShowHorizontalLines() { ((ConsoleTablePane) demo0).table.setShowHorizontalLines(ConsoleCore.ui_behaviour.showHorizontalLines); }

	/**
	 * Modo hotelero solo con la licencia que lo habilita.
	 */
	public void setConsoleOperationMode() {
		// The option alone isn't enough: with setHotelOperationMode true but EnableHotelOperation
		// false, the mode is Normal.
		if (ConsoleCore.ui_behaviour.setHotelOperationMode && ConsoleCore.License.EnableHotelOperation)
			ConsoleCore.OperationMode.Actual = ConsoleCore.OperationMode.Hotel;
		else
			ConsoleCore.OperationMode.Actual = ConsoleCore.OperationMode.Normal;
		if (desktop != null) desktop.setTitleInfo();
	}

	//##############################################################
	// Registro de llamadas

	Vector<ConsoleCore.call_register> readCallRegisters(String pathName, boolean missed) {
		Vector<ConsoleCore.call_register> registers = new Vector<ConsoleCore.call_register>();
		try {
			// A missing file yields an empty list and blank lines are skipped. Every register gets
			// the missed flag of the list it came from.
			BufferedReader reader = new BufferedReader(new FileReader(resURL + pathName.substring(1)));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().isEmpty()) continue;
				ConsoleCore.call_register register = consoleCore.new call_register();
				register.setRegister(line);
				register.setMissed(missed);
				registers.add(register);
			}
			reader.close();
		} catch (Exception e) {
			System.err.println("readCallRegisters: " + e.getMessage());
		}
		return registers;
	}

	void viewCallRegisters(String pathName, boolean missed, String title) {
		Vector<String> lines = new Vector<String>();
		for (ConsoleCore.call_register register : readCallRegisters(pathName, missed))
			lines.add(register.getNumber() + "   (" + register.getRegister() + ")");
		// An empty log still opens the dialog, showing a single "Sin registros" row.
		if (lines.isEmpty()) lines.add("Sin registros");
		JOptionPane.showMessageDialog(desktop, new JScrollPane(new JList<String>(lines)), title, JOptionPane.PLAIN_MESSAGE);
	}

	public void viewMissedCalls() {
		viewCallRegisters(ConsoleCore.MISSEDCALLS_PATHNAME, true, "LLamadas perdidas");
	}

	public void viewRecentCalls() {
		viewCallRegisters(ConsoleCore.CALLHISTORY_PATHNAME, false, "Historial");
	}

	public boolean isMissedCallsAllowed() {
		// Reads the missed-calls file again rather than relying on enableMissedCalls alone, so
		// entries written since the last update count.
		return guiCore.enableMissedCalls && !readCallRegisters(ConsoleCore.MISSEDCALLS_PATHNAME, true).isEmpty();
	}

	public void clearCallHistory() {
		for (String pathName : new String[] { ConsoleCore.CALLHISTORY_PATHNAME, ConsoleCore.MISSEDCALLS_PATHNAME }) {
			try {
				// Opening with append false truncates each file to zero length; a failure on one
				// file doesn't stop the other.
				new FileWriter(resURL + pathName.substring(1), false).close();
			} catch (Exception e) {
				System.err.println("clearCallHistory: " + e.getMessage());
			}
		}
		updateMissedCalls();
	}

	/**
	 * LLamadas perdidas habilitadas mientras su registro tiene alguna; el menú de la bandeja se
	 * rehace para tomarlo.
	 */
	public void updateMissedCalls() {
		// Set from the file contents and pushed to the tray menu, which is rebuilt to pick up the
		// change.
		guiCore.enableMissedCalls = !readCallRegisters(ConsoleCore.MISSEDCALLS_PATHNAME, true).isEmpty();
		if (ConsoleTrayIcon.consoleTrayIcon != null) ConsoleTrayIcon.consoleTrayIcon.doUpdateTrayMenu();
	}

	//##############################################################
	// Correo de voz

	MilaZo getVoiceMailBox() throws Exception {
		// The mailbox password is stored encrypted under vmPrivateKey. Each decrypted character
		// becomes its digit value, so "4711" gives the bytes 4, 7, 1, 1.
		String password = ConsoleCryptoManager.decryptUsingPass(ConsoleCore.VoiceMail.vmPass, ConsoleCore.VoiceMail.vmPrivateKey);
		byte[] pass = new byte[password.length()];
		for (int i = 0; i < pass.length; i++)
			pass[i] = (byte) (password.charAt(i) - '0');
		// vmPort and vmBox are stored as strings; a non-numeric value throws NumberFormatException
		// to the caller.
		return new MilaZo(ConsoleCore.VoiceMail.vmIP, Integer.parseInt(ConsoleCore.VoiceMail.vmPort),
				Integer.parseInt(ConsoleCore.VoiceMail.vmBox), pass);
	}

	/**
	 * Baja los mensajes no leídos de mi casilla a VOICEMAIL_PATH como WAV y los marca guardados.
	 * Devuelve cuántos llegaron.
	 */
	public int fetchVoiceMail() throws Exception {
		MilaZo box = getVoiceMailBox();
		int[] msgs = box.GetUnreadMsgsIndex();
		new File(ConsoleCore.VOICEMAIL_PATH).mkdirs();
		for (int i = 0; i < msgs.length; i++) {
			NVMMessage message = new NVMMessage();
			message.setHeaderData(box.GetMessageInfo(msgs[i]));
			// A new progress monitor is set for each message before its audio is downloaded,
			// titled with its position, for example "Mensaje 2 de 5".
			box.setProgressMonitor(new CustomProgressMonitor(desktop, "Correo de voz",
					"Mensaje " + (i + 1) + " de " + msgs.length, 0, 100));
			message.setRawAudioData(box.GetMessageAudioData(msgs[i]));
			// For example, box 200 and message index 3 give vm-200.3.wav under VOICEMAIL_PATH.
			message.saveAudioAsWav(ConsoleCore.VOICEMAIL_PATH + "vm-" + ConsoleCore.VoiceMail.vmBox + "." + msgs[i] + ".wav");
			box.MarkMsgAsSaved(msgs[i]);
			box.Close();
		}
		return msgs.length;
	}

	public void invokeVoiceMail() {
		// Runs off the event thread, so the mailbox session doesn't freeze the window. Any
		// exception, from decryption to the network, ends in a message dialog.
		new Thread() {
			public void run() {
				try {
					int n = fetchVoiceMail();
					showMessage(n + " mensaje(s) de voz recibido(s)\nen " + new File(ConsoleCore.VOICEMAIL_PATH).getAbsolutePath());
				} catch (Exception e) {
					showMessage("Correo de voz no disponible:\n" + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Mientras la opción 24 está activa, revisa la casilla cada minuto y avisa en la bandeja.
	 */
	public void startVoiceMailAutoDetection() {
		// The Swing Timer fires on the event thread every 60000 ms. The flag is checked on each
		// tick, so turning option 24 on or off needs no restart, and the mailbox query runs on a
		// new thread.
		voiceMailTimer = new Timer(60000, e -> {
			if (!ConsoleCore.ui_behaviour.setVoiceMailAutoDetection) return;
			new Thread(() -> {
				try {
					int n = getVoiceMailBox().GetUnreadMsgsIndex().length;
					if (n > 0)
						ConsoleTrayIcon.updateConsoleTrayIcon(new String[] { "0", "1", "Correo de voz", n + " mensaje(s) nuevo(s)" });
				} catch (Exception ex) {
					System.err.println("VoiceMail: " + ex.getMessage());
				}
			}).start();
		});
		voiceMailTimer.start();
	}

	//##############################################################
	// Actualización de software

	public void updateApplicationSoftwareInformation(ConsoleAuthorizationManager authorizationManager) {
		// Remote version and build are stored even when no update is offered.
		ConsoleCore.Version.RemoteVersion = authorizationManager.remoteVersion;
		ConsoleCore.Version.RemoteBuild = authorizationManager.remoteBuild;
		// Builds are compared as trimmed strings with compareTo, character by character. A
		// download is offered only when remote info is available and that comparison is positive.
		if (authorizationManager.remoteInfoAvailable && authorizationManager.remoteBuild.trim().compareTo(ConsoleCore.Version.ConsoleBuild) > 0) {
			int option = JOptionPane.showConfirmDialog(desktop,
					"Hay una nueva versión del software\nVersión: " + ConsoleCore.Version.RemoteVersion
					+ "\nBuild: " + ConsoleCore.Version.RemoteBuild + "\nDesea descargarla ahora?",
					"Actualización de software", JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION) new ConsoleWorker();
		} else {
			showMessage("El software está actualizado\nVersión: " + ConsoleCore.Version.ConsoleManager
					+ "\nBuild: " + ConsoleCore.Version.ConsoleBuild);
		}
	}
}
