/*
 * Drives ConsoleManager directly: frames written as ints go into parserDatagramPacket, requests
 * are read back from BufSalida, and the board, view settings, start, phone book and option dialogs
 * are checked through their fields. Dialog tests run the action on its own thread with click, find
 * the option pane with optionPane and answer it on the event thread, because a modal dialog blocks
 * its caller until answered.
 */
package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.SystemTray;
import java.io.File;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import com.velnevia.trayicon.WindowsTrayIcon;

import org.junit.Before;
import org.junit.Test;

public class ConsoleManagerTest {

	ConsoleManager manager;

	@Before
	public void newManager() {
		// The ui_behaviour flags are static and some tests change them, so each test starts from
		// the same values.
		ConsoleCore.ui_behaviour.showAllRegisters = false;
		ConsoleCore.ui_behaviour.showUnnamedRegisters = false;
		ConsoleCore.ui_behaviour.caretPrefixFilter = false;
		ConsoleCore.ui_behaviour.caseSensitivePrefixFilter = false;
		manager = new ConsoleManager();
	}

	void receive(int... frame) {
		byte[] buf = new byte[256];
		for (int i = 0; i < frame.length; i++)
			buf[i] = (byte) frame[i];
		manager.parserDatagramPacket(new DatagramPacket(buf, frame.length), buf);
	}

	static int[] stateFrame() {
		// One byte per extension, then per device, then per external line, after a 3-byte header
		// whose byte 2 is the body length.
		int[] state = new int[3 + ConsoleCore.INTERNOS_MAX + ConsoleCore.DEVICES_MAX + ConsoleCore.EXTERNOS_MAX];
		state[0] = 0xFB;
		state[1] = 0x80;
		state[2] = state.length - 3;
		return state;
	}

	int[] sent(int length) {
		int[] frame = new int[length];
		for (int i = 0; i < length; i++)
			frame[i] = manager.consoleCore.BufSalida[i] & 0xFF;
		return frame;
	}

	@Test
	public void responsesAreDecodedIntoTheirFields() throws Exception {
		// Two bytes per extension, low byte first: C9 00 is 201 for the first slot.
		receive(0xFB, 0x81, 4, 0xC9, 0x00, 0xE7, 0x03);
		assertEquals(201, manager.nro_internos[0].getFlexible());
		assertEquals(ConsoleCore.FLEXIBLE_DISABLED, manager.nro_internos[1].getFlexible());
		assertEquals(ConsoleCore.INTERNO_BASE, manager.consoleCore.miInternoBase);

		int[] state = stateFrame();
		// First extension status 4, device 0 state 1, device 2 state 2, last external line state
		// 1.
		state[3] = 4;
		state[3 + ConsoleCore.INTERNOS_MAX] = 1;
		state[3 + ConsoleCore.INTERNOS_MAX + 2] = 2;
		state[state.length - 1] = 1;
		// Built before the frame arrives, since the device button assertions read its buttons.
		new ConsoleTrayIcon(manager);
		receive(state);
		// Waits for the colour changes the parser queued on the event thread.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(4, manager.getMiInternoStatus());
		assertEquals(Color.YELLOW, ConsoleTrayIcon.deviceButton[0].getForeground());
		assertEquals(Color.RED, ConsoleTrayIcon.deviceButton[2].getForeground());
		assertEquals(1, manager.estado_externos[ConsoleCore.EXTERNOS_MAX - 1]);

		// Programming reply for slot 0: its two bytes land in progRCV and set the flags asserted
		// below.
		receive(0xFB, 0x89, 3, 0, 0x85, 0x0D);
		assertEquals(0x85, manager.progRCV[0]);
		assertEquals(0x0D, manager.progRCV[1]);
		ConsoleCore.estados mine = manager.prog_internos[0];
		assertTrue(mine.desviado && mine.en_ocupado && mine.tono_aviso);
		assertFalse(mine.dnd || mine.disa || mine.no_atendida || mine.inmediato);
		assertEquals("5", mine.desviado_a);
	}

	@Test
	public void requestsPutTheirFramesInBufSalida() {
		// Base 103 goes out as 3 in the fourth byte of every request below.
		manager.consoleCore.miInternoBase = 103;
		manager.requestDndDesvios();
		assertEquals(List.of(0xFC, 0x26, 1, 3), List.of(box(sent(4))));
		manager.requestEnviaProgDndDesvios(new int[] { 0x85, 0x0D });
		assertEquals(List.of(0xFC, 0x25, 3, 3, 0x85, 0x0D), List.of(box(sent(6))));
		manager.requestLLamaNroAgendaPC("15");
		assertEquals(List.of(0xFC, 0x29, 3, 3, (int) '1', (int) '5'), List.of(box(sent(6))));
		manager.requestDeviceAction(2);
		assertEquals(List.of(0xFC, 0x03, 2, 3, 2), List.of(box(sent(5))));
		manager.requestDeviceAction(3);
		assertEquals(List.of(0xFC, 0x05, 1, 3), List.of(box(sent(4))));
		manager.requestDeviceAction(4);
		assertEquals(List.of(0xFC, 0x04, 1, 3), List.of(box(sent(4))));
		// Zeroed so the unchanged 0 shows that device action 0 writes no frame.
		manager.consoleCore.BufSalida[1] = 0;
		manager.requestDeviceAction(0);
		assertEquals(0, manager.consoleCore.BufSalida[1]);
	}

	static Integer[] box(int[] values) {
		Integer[] boxed = new Integer[values.length];
		for (int i = 0; i < values.length; i++)
			boxed[i] = values[i];
		return boxed;
	}

	@Test
	public void boardRowRules() {
		// The counts below expect two of these three numbers to have names in internos.txt and one
		// not.
		manager.nro_internos[0].setFlexible(200);
		manager.nro_internos[2].setFlexible(250);
		manager.nro_internos[3].setFlexible(202);
		ConsoleTablePane board = new ConsoleTablePane(manager);
		assertEquals(2, board.model.getRowCount());
		ConsoleCore.ui_behaviour.showUnnamedRegisters = true;
		board.updateRows();
		assertEquals(3, board.model.getRowCount());
		ConsoleCore.ui_behaviour.showAllRegisters = true;
		board.updateRows();
		assertEquals(ConsoleCore.INTERNOS_MAX, board.model.getRowCount());

		// setText rebuilds through the document listener, while each flag change below needs an
		// explicit updateRows.
		board.filterField.setText("NTAS");
		// Case-insensitive contains: NTAS matches only Ventas.
		assertEquals(1, board.model.getRowCount());
		assertEquals("Ventas", board.model.getValueAt(0, ConsoleCore.TABLEVIEW_NAME_COLUMN_INDEX));
		ConsoleCore.ui_behaviour.caretPrefixFilter = true;
		// With caretPrefixFilter on, NTAS must begin the text, so nothing matches.
		board.updateRows();
		assertEquals(0, board.model.getRowCount());
		board.filterField.setText("ve");
		assertEquals(1, board.model.getRowCount());
		ConsoleCore.ui_behaviour.caseSensitivePrefixFilter = true;
		board.updateRows();
		// Case-sensitive now, so ve no longer begins Ventas.
		assertEquals(0, board.model.getRowCount());
	}

	@Test
	public void viewMembersChangeTheirPartOfTheWindow() {
		manager.createDesktop();
		manager.setShowStatusBar(false);
		assertFalse(manager.desktop.statusBar.isVisible());
		// Placement 2 maps to JTabbedPane.BOTTOM.
		manager.setTabPlacement(2);
		assertEquals(JTabbedPane.BOTTOM, manager.desktop.tabbedPane.getTabPlacement());
		javax.swing.table.TableColumn area = ((ConsoleTablePane) manager.demo0).table.getColumnModel().getColumn(ConsoleCore.TABLEVIEW_AREA_COLUMN_INDEX);
		// The area column starts hidden by a zero max width.
		assertEquals(0, area.getMaxWidth());
		ConsoleCore.ui_behaviour.showAreaColumn = true;
		manager.setShowAreaColumn();
		// Reset at once so later tests see the flag off; the column keeps the width it was given.
		ConsoleCore.ui_behaviour.showAreaColumn = false;
		assertTrue(area.getMaxWidth() > 0);
		manager.desktop.dispose();
	}

	/** Missed calls and device states taken in by the start, with trayer as the tray host. */
	@Test
	public void startShowsMissedCallsAndTheDeviceStatesReceivedBeforeIt() throws Exception {
		Process trayer = new ProcessBuilder("trayer").start();
		try {
			// Waits up to 5 seconds, 50 polls of 100 ms, for the tray host process to make the
			// system tray available.
			for (int i = 0; i < 50 && !SystemTray.isSupported(); i++)
				Thread.sleep(100);
			int[] state = stateFrame();
			state[3 + ConsoleCore.INTERNOS_MAX] = 1;
			state[3 + ConsoleCore.INTERNOS_MAX + 3] = 2;
			// The state frame arrives before startConsole, which must still show device 0 yellow
			// and device 3 red.
			receive(state);
			SwingUtilities.invokeAndWait(() -> { });
			assertFalse(manager.isMissedCallsAllowed());
			manager.startConsole();
			assertTrue(manager.isMissedCallsAllowed());
			assertNotNull(ConsoleTrayIcon.consoleTrayIcon);
			assertEquals(Color.YELLOW, ConsoleTrayIcon.deviceButton[0].getForeground());
			assertEquals(Color.RED, ConsoleTrayIcon.deviceButton[3].getForeground());
			ConsoleTrayIcon.updateConsoleTrayIcon(new String[] { "2", "1", "Correo de voz", "1 mensaje(s) nuevo(s)" });
			// Both files are restored afterwards, whatever clearCallHistory does to them.
			ConsoleCoreTest.keeping(ConsoleCore.MISSEDCALLS_PATHNAME, () -> {
				ConsoleCoreTest.keeping(ConsoleCore.CALLHISTORY_PATHNAME, () -> {
					manager.clearCallHistory();
					assertFalse(manager.guiCore.enableMissedCalls);
				});
			});
		} finally {
			// Removes the tray icons, stops the tray host and closes the window even when an
			// assertion failed.
			WindowsTrayIcon.cleanUp();
			trayer.destroy();
			manager.desktop.dispose();
		}
	}

	static List<String> nodes(ConsoleTreePane pane) {
		List<String> lines = new ArrayList<String>();
		Enumeration<?> e = ((DefaultMutableTreeNode) pane.tree.getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// The level is prefixed to the text, so 1Nueva, S.A. is a direct child of the root.
			lines.add(node.getLevel() + node.toString());
		}
		return lines;
	}

	@Test
	public void phoneBookSavedThenLoadedGivesTheSameTreeAndFlag() throws Exception {
		ConsoleCoreTest.keeping(ConsoleCore.PHONEBOOK_PATHNAME, () -> {
			ConsoleTreePane pane = new ConsoleTreePane(manager);
			// A fresh manager starts with the flag off; setting it before the save checks that the
			// flag is stored with the phone book.
			assertFalse(manager.consoleCore.bAgendaGeneralUpdated);
			manager.consoleCore.bAgendaGeneralUpdated = true;
			pane.populateEntryOnAgenda("Nueva, S.A.", "5551234");
			ConsoleManager other = new ConsoleManager();
			// A second manager and pane load the saved file, which must give the same tree and the
			// flag.
			ConsoleTreePane loaded = new ConsoleTreePane(other);
			assertEquals(nodes(pane), nodes(loaded));
			assertTrue(nodes(loaded).contains("1Nueva, S.A."));
			assertTrue(other.consoleCore.bAgendaGeneralUpdated);
		});
	}

	static JOptionPane pane(JDialog dialog) {
		Container content = dialog.getContentPane();
		// Gives null for dialogs not built around a JOptionPane.
		return content.getComponentCount() > 0 && content.getComponent(0) instanceof JOptionPane ? (JOptionPane) content.getComponent(0) : null;
	}

	static JOptionPane optionPane(Predicate<JDialog> which) throws InterruptedException {
		// Takes the window ConsoleStartsTest.shown returns for a predicate limited to dialogs
		// holding an option pane.
		return pane((JDialog) ConsoleStartsTest.shown(w -> w instanceof JDialog && pane((JDialog) w) != null && which.test((JDialog) w)));
	}

	static Predicate<JDialog> saying(String text) {
		return d -> String.valueOf(pane(d).getMessage()).contains(text);
	}

	static void answer(JOptionPane pane, Object value) throws Exception {
		// Setting the value on the event thread closes the dialog as a button press would, and the
		// blocked call returns it.
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
	}

	/** Runs as a click does, off the test's thread; what it throws goes into thrown. */
	static Thread click(Runnable action, List<Throwable> thrown) {
		// A modal dialog blocks its caller until answered, so the action runs here while the test
		// answers it.
		Thread thread = new Thread(action);
		thread.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
		thread.start();
		return thread;
	}

	@Test
	public void phoneBookThatCannotBeWrittenIsReported() throws Exception {
		ConsoleTreePane pane = new ConsoleTreePane(manager);
		ConsoleCoreTest.keeping(ConsoleCore.PHONEBOOK_PATHNAME, () -> {
			File file = new File(ConsoleManager.resURL + ConsoleCore.PHONEBOOK_PATHNAME.substring(1));
			// A folder in place of the phone book file makes the save fail, which must be reported
			// with error code 21.
			file.delete();
			file.mkdir();
			try {
				Thread save = click(() -> pane.saveDataTree(), new ArrayList<Throwable>());
				answer(optionPane(saying("[ErrorCode:21]")), 0);
				// The 5-second limit keeps a save still waiting from hanging the test.
				save.join(5000);
			} finally {
				file.delete();
			}
		});
	}

	@Test
	public void myExtensionDialogKeepsItsListWhenReopenedAndStopsAtABaseBelow100() throws Exception {
		// The same flexible frame as above, so the dialog has extensions to list.
		receive(0xFB, 0x81, 4, 0xC9, 0x00, 0xE7, 0x03);
		Action action = new ConsoleOptionPane(manager).optionConfigMiInterno().getAction();
		List<Throwable> thrown = new ArrayList<Throwable>();
		List<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < 2; i++) {
			Thread open = click(() -> action.actionPerformed(null), thrown);
			JOptionPane dialog = optionPane(d -> "Configuración Mi interno".equals(d.getTitle()));
			JComboBox<?> destination = ConsoleStartsTest.parts(dialog, JComboBox.class, new ArrayList<JComboBox>()).get(0);
			seen.add(destination.getItemCount());
			// The listener count is recorded too, so reopening must not add a second listener to
			// the combo box.
			seen.add(destination.getActionListeners().length);
			answer(dialog, "Cancelar");
			// Cancelling asks to confirm discarding the changes, answered with the first option.
			answer(optionPane(saying("descartadas")), 0);
			open.join(5000);
		}
		assertEquals(seen.subList(0, 2), seen.subList(2, 4));
		assertEquals(1, (int) seen.get(1));

		// A base below 100 must lead to the invalid-configuration dialog, not to an exception on
		// the click thread.
		manager.consoleCore.miInternoBase = 50;
		Thread open = click(() -> action.actionPerformed(null), thrown);
		answer(optionPane(d -> "Configuración no válida".equals(d.getTitle())), 0);
		open.join(5000);
		// The failure message lists any exceptions the click threads threw.
		assertTrue(thrown.toString(), thrown.isEmpty());
	}
}
