/*
 * Starts each console program on its own, through its constructor or main, and checks what can be
 * seen from outside: menu bars that switch, a disabled menu item, a splash that closes itself,
 * module windows, a licence dialog that refuses a code, tree search, the clipboard and the
 * hardware key. The helpers parts and shown find Swing components and windows without holding
 * references to them. Windows opened through main are not disposed, so they stay in
 * Window.getWindows() for later tests.
 */
package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The programs that start by themselves, each through its own main or constructor. */
public class ConsoleStartsTest {

	@Test
	public void changeMenuSwitchesBarsAndKeepsThemUsable() {
		ConsoleChangeMenu frame = new ConsoleChangeMenu();
		frame.pack();
		frame.setVisible(true);
		// getMenu returns the bar installed now, and this one must have two menus.
		JMenuBar second = frame.getMenu();
		assertEquals(2, second.getMenuCount());
		((JMenuItem) second.getMenu(1).getMenuComponent(0)).doClick();
		// Clicking the first item of the second menu must install a different bar and leave the
		// frame laid out and valid.
		assertTrue(frame.getMenu() != second && frame.isValid());
		((JMenuItem) frame.getMenu().getMenu(0).getMenuComponent(1)).doClick();
		// The second item of the new bar's first menu must bring back the very same bar object,
		// not an equal one.
		assertTrue(frame.getMenu() == second && frame.isValid());
		frame.dispose();
	}

	@Test
	public void snippetDisablesItemTwo() {
		ConsoleSnippet snippet = new ConsoleSnippet();
		// Only indices 1 to 3 are checked: item 2 is disabled while its neighbours stay enabled.
		assertFalse(snippet.menuItem[2].isEnabled());
		assertTrue(snippet.menuItem[1].isEnabled() && snippet.menuItem[3].isEnabled());
	}

	@Test
	public void splashClosesItselfAndBlockWaitsForIt() {
		ConsoleSplashScreen splash = new ConsoleSplashScreen(new Frame(), new ImageIcon("res/images/splash/splash.gif"), 300);
		splash.setVisible(true);
		long start = System.currentTimeMillis();
		// block must not return until the splash has hidden itself, at least 200 ms after it was
		// shown.
		splash.block();
		assertTrue(System.currentTimeMillis() - start >= 200);
		assertFalse(splash.isVisible());
	}

	@Test
	public void modulesOpenAlone() {
		ConsoleTabbedPane.main(null);
		ConsoleOptionPane.main(null);
		ConsoleTreePane.main(null);
		int shown = 0;
		boolean about = false;
		// Only visible JFrames whose first content component is a ConsoleModule are counted, so
		// exactly three must be open.
		for (Window w : Window.getWindows())
			if (w.isVisible() && w instanceof javax.swing.JFrame && ((javax.swing.JFrame) w).getContentPane().getComponentCount() > 0
					&& ((javax.swing.JFrame) w).getContentPane().getComponent(0) instanceof ConsoleModule) {
				shown++;
				// about becomes true if any showing button in these frames reads "Acerca de".
				for (JButton button : parts(w, JButton.class, new ArrayList<JButton>()))
					about |= button.isShowing() && "Acerca de".equals(button.getText());
			}
		assertEquals(3, shown);
		assertTrue(about);
	}

	/**
	 * Depth-first walk that adds to found in place and returns that same list. A match that is
	 * also a Container is still searched, so nested matches are found too.
	 */
	static <T> List<T> parts(Container container, Class<T> type, List<T> found) {
		for (Component part : container.getComponents()) {
			if (type.isInstance(part)) found.add(type.cast(part));
			if (part instanceof Container) parts((Container) part, type, found);
		}
		return found;
	}

	/**
	 * Polls the visible windows up to 100 times, 100 ms apart (about 10 seconds), and returns the
	 * first match. Otherwise it throws AssertionError, so the test fails with a message.
	 */
	static Window shown(Predicate<Window> which) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isVisible() && which.test(w)) return w;
			Thread.sleep(100);
		}
		throw new AssertionError("ninguna ventana");
	}

	@Test
	public void appletShowsTheLicenceCodeAndRefusesAWrongAuthorization() throws Exception {
		// init runs on its own thread because the test expects it to stay inside init until the
		// dialog is hidden; the join below checks this.
		Thread host = new Thread(() -> new ConsoleLicenseManagerApplet().init());
		host.start();
		ConsoleLicenseManager dialog = (ConsoleLicenseManager) shown(w -> w instanceof ConsoleLicenseManager);
		List<JTextField> fields = parts(dialog, JTextField.class, new ArrayList<JTextField>());
		// The first text field holds the licence code and must not be empty.
		assertFalse(fields.get(0).getText().isEmpty());
		// The field is changed on the event thread, and postActionEvent fires its action as if
		// Enter had been pressed.
		SwingUtilities.invokeLater(() -> {
			fields.get(1).setText("0000-0000");
			fields.get(1).postActionEvent();
		});
		Window denied = shown(w -> w instanceof JDialog && "Autorización denegada".equals(((JDialog) w).getTitle()));
		SwingUtilities.invokeAndWait(() -> denied.dispose());
		// Refusing a code must leave the licence dialog open.
		assertTrue(dialog.isVisible());
		SwingUtilities.invokeAndWait(() -> dialog.clearAndHide());
		// Once the dialog is hidden, init must return within five seconds.
		host.join(5000);
		assertFalse(host.isAlive());
	}

	@Test
	public void phoneBookFindSelectsTheMatchingNode() {
		ConsoleTreeCore core = new ConsoleTreeCore();
		JTree tree = core.tree;
		// The inner call's result is the parent of the number node.
		core.addObject(core.addObject(null, "Contactos"), "1145678901");
		ConsoleTreeFindAction find = new ConsoleTreeFindAction(tree);
		// findString matches part of a label ("5678" inside the number) and selects that node;
		// with no match it returns false.
		assertTrue(find.findString("5678"));
		assertEquals("1145678901", tree.getSelectionPath().getLastPathComponent().toString());
		assertFalse(find.findString("999"));
	}

	@Test
	public void modalityManagerOpensItsFrame() {
		ConsoleModalityManager.main(null);
		boolean found = false;
		for (Window w : Window.getWindows())
			found |= w instanceof Frame && "Parent Frame".equals(((Frame) w).getTitle()) && w.isVisible();
		assertTrue(found);
	}

	@Test
	public void keyToolPutsItsAnswerOnTheClipboard() {
		ConsoleLicenseManager.setClipboardInfo("5729-7A2A-9E69-36DB");
		assertEquals("5729-7A2A-9E69-36DB", new ConsoleTransferManager().getClipboardContents());
	}

	@Test
	public void networkInterfaceGivesTheHardwareKey() {
		// The constructor's effect is to fill the static ConsoleCore.License.HardwareKey, which
		// must have seven characters.
		new ConsoleNetworkInterface();
		assertNotNull(ConsoleCore.License.HardwareKey);
		assertEquals(7, ConsoleCore.License.HardwareKey.length());
	}
}
