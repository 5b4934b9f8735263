/*
 * Runs the update check against a local UpdateSite that serves files from a temporary folder.
 * Setting http.proxyHost and http.proxyPort sends the program's HTTP requests to that server,
 * whatever host they name. Each test writes or deletes update.txt first, and the dialogs are
 * answered with the ConsoleManagerTest helpers. The proxy properties apply to the whole JVM, so
 * they are set once for the class and cleared afterwards.
 */
package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.UpdateSite;

/** The software update against the update-site stand-in, reached as a proxy. */
public class ConsoleUpdateTest {

	static Path folder;
	static UpdateSite site;

	@BeforeClass
	public static void startSite() throws Exception {
		folder = Files.createTempDirectory("update");
		site = new UpdateSite(folder.toFile(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the check, answers the dialog it leads to with value, returns the dialog's text. */
	static String check(ConsoleManager manager, Object value) throws Exception {
		// The constructor itself runs the check, so it gets its own thread while the test waits
		// for the option pane.
		Thread check = new Thread(() -> new ConsoleAuthorizationManager(manager));
		check.start();
		// d -> true takes the first option pane that appears.
		JOptionPane pane = ConsoleManagerTest.optionPane(d -> true);
		String text = String.valueOf(pane.getMessage());
		ConsoleManagerTest.answer(pane, value);
		check.join(5000);
		return text;
	}

	@Test
	public void newerBuildIsKeptAndOffered() throws Exception {
		// Version on the first line, build on the second. The build is trimmed below because the
		// stored value may keep the line ending.
		Files.writeString(folder.resolve("update.txt"), "2.2.0\n20090301\n");
		// NO_OPTION answers no to the download offer.
		String text = check(new ConsoleManager(), JOptionPane.NO_OPTION);
		assertTrue(text, text.contains("Desea descargarla"));
		assertEquals("2.2.0", ConsoleCore.Version.RemoteVersion);
		assertEquals("20090301", ConsoleCore.Version.RemoteBuild.trim());
	}

	@Test
	public void htmlPageIsReadWhole() throws Exception {
		Files.writeString(folder.resolve("update.txt"), "<html><body>2.2.0<br>20090301</body></html>");
		// With a null manager only remoteContent is read, and an HTML page with <br> must come
		// through whole.
		assertTrue(new ConsoleAuthorizationManager(null).remoteContent.contains("20090301"));
	}

	@Test
	public void sameBuildIsCurrent() throws Exception {
		// A build equal to ConsoleBuild must be reported as up to date ("actualizado").
		Files.writeString(folder.resolve("update.txt"), "2.1.0\n" + ConsoleCore.Version.ConsoleBuild + "\n");
		assertTrue(check(new ConsoleManager(), JOptionPane.OK_OPTION).contains("actualizado"));
	}

	@Test
	public void siteWithoutUpdateTxtGivesError24() throws Exception {
		Files.deleteIfExists(folder.resolve("update.txt"));
		assertTrue(check(new ConsoleManager(), JOptionPane.OK_OPTION).contains("[ErrorCode:24]"));
	}

	@Test
	public void unpackingPutsTheFilesInTheWorkingFolder() throws Exception {
		File zip = new File(ConsoleCore.UPDATE_LOCALPATHNAME);
		File unpacked = new File("LEAME-2.2.0.txt");
		// Files.copy without REPLACE_EXISTING throws if a zip is left from an earlier run, so the
		// finally block deletes both files.
		Files.copy(new File("../stubs/update/update.zip").toPath(), zip.toPath());
		try {
			ConsoleUnzipManager.main(null);
			assertTrue(Files.readString(unpacked.toPath()).contains("20090301"));
		} finally {
			zip.delete();
			unpacked.delete();
		}
	}
}
