/*
 * Runs the console as its own process to see it stop at the licence check, and in this JVM against
 * PbxCentral, passing each frame the console puts in BufSalida to PbxCentral.answer and each
 * answer back through parserDatagramPacket. A third test serves a voice-mail box from an NvmDevice
 * and checks that fetchVoiceMail saves the message as a wav and marks it read.
 */
package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.DatagramPacket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.NvmDevice;
import stubs.PbxCentral;

/** The console's start, and the console behind the licence against the PBX stand-in. */
public class ConsoleConsoleTest {

	@Test
	public void startStopsAtTheLicenceWithoutAValidKey() throws Exception {
		File out = File.createTempFile("consola", ".log");
		// Same classpath as the test, with output and errors in one temp file so the loop below
		// can search it.
		Process console = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "core2.ConsoleManager")
				.redirectErrorStream(true).redirectOutput(out).start();
		Robot robot = new Robot();
		// Escape cancels the licence dialog, then closes the error it leads to.
		for (int i = 0; i < 60 && !console.waitFor(500, TimeUnit.MILLISECONDS); i++) {
			// Once rootKey appears in the log, Escape is pressed on every poll, for up to 60 polls
			// of 500 ms.
			if (Files.readString(out.toPath()).contains("rootKey")) {
				robot.keyPress(KeyEvent.VK_ESCAPE);
				robot.keyRelease(KeyEvent.VK_ESCAPE);
			}
		}
		console.destroyForcibly();
		// The forced kill only matters if the console is still running; the test expects it to
		// have exited by itself with code 22.
		assertEquals(22, console.waitFor());
		assertTrue(Files.readString(out.toPath()).contains("rootKey"));
	}

	ConsoleManager manager;
	PbxCentral pbx;

	/** Hands the request in BufSalida to the PBX and its answers back to the console. */
	void exchange() throws Exception {
		// A request is 3 header bytes plus the count in byte 2, masked to 0 to 255, so a count of
		// 1 sends 4 bytes.
		for (byte[] frame : pbx.answer(manager.consoleCore.BufSalida, 3 + (manager.consoleCore.BufSalida[2] & 0xFF)))
			receive(frame);
	}

	void receive(byte[] frame) throws Exception {
		byte[] buf = new byte[256];
		System.arraycopy(frame, 0, buf, 0, frame.length);
		manager.parserDatagramPacket(new DatagramPacket(buf, frame.length), buf);
		// The empty task returns only after the Swing work the parser queued before it has run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	public void consoleReadsThePbxIntoBoardDevicesAndMyExtension() throws Exception {
		manager = new ConsoleManager();
		manager.createDesktop();
		new ConsoleTrayIcon(manager);
		pbx = new PbxCentral(null);
		ConsoleTablePane board = (ConsoleTablePane) manager.demo0;

		manager.requestBaseFlexibles();
		exchange();
		assertEquals(6, board.model.getRowCount());
		assertEquals("Recepción", board.model.getValueAt(1, ConsoleCore.TABLEVIEW_NAME_COLUMN_INDEX));
		assertEquals(101, manager.consoleCore.miInternoBase);

		pbx.command("estado 201 1");
		manager.requestDeviceAction(1);
		exchange();
		assertEquals("Descolgado", board.model.getValueAt(1, ConsoleCore.TABLEVIEW_STATUS_COLUMN_INDEX));
		assertEquals(1, manager.getMiInternoStatus());
		assertEquals(Color.YELLOW, ConsoleTrayIcon.deviceButton[0].getForeground());
		// The same device action a second time turns device 0 back to black.
		manager.requestDeviceAction(1);
		exchange();
		assertEquals(Color.BLACK, ConsoleTrayIcon.deviceButton[0].getForeground());

		manager.requestLLamaNroAgendaPC("100");
		exchange();
		assertEquals(3, manager.getMiInternoStatus());

		manager.requestEnviaProgDndDesvios(new int[] { 0x02, 0x0E });
		exchange();
		// Cleared first, so the values asserted next can only come from the reply to
		// requestDndDesvios.
		manager.progRCV[0] = manager.progRCV[1] = 0;
		manager.requestDndDesvios();
		exchange();
		assertEquals(0x02, manager.progRCV[0]);
		assertEquals(0x0E, manager.progRCV[1]);
		assertTrue(manager.prog_internos[1].dnd && manager.prog_internos[1].tono_aviso);
		// Disposes the window createDesktop opened so it does not outlive the test.
		manager.desktop.dispose();
	}

	@Test
	public void voiceMailIsFetchedIntoTheVoiceMailFolder() throws Exception {
		File boxes = Files.createTempDirectory("nvm").toFile();
		new File(boxes, "100").mkdir();
		Files.writeString(new File(boxes, "100/clave").toPath(), "123456");
		Files.write(new File(boxes, "100/7.raw").toPath(), new byte[800]);
		Files.writeString(new File(boxes, "100/7.info").toPath(), "origen=201");
		NvmDevice device = new NvmDevice(boxes, 0);
		device.start();
		// Points the console's voice-mail settings at the local device, with the password
		// encrypted under vmPrivateKey.
		ConsoleCore.VoiceMail.vmIP = "127.0.0.1";
		ConsoleCore.VoiceMail.vmPort = String.valueOf(device.getPort());
		ConsoleCore.VoiceMail.vmPass = ConsoleCryptoManager.encryptUsingPass("123456", ConsoleCore.VoiceMail.vmPrivateKey);
		File wav = new File(ConsoleCore.VOICEMAIL_PATH + "vm-100.7.wav");
		try {
			assertEquals(1, new ConsoleManager().fetchVoiceMail());
			assertTrue(wav.length() > 800);
			assertTrue(new File(boxes, "100/7.leido").exists());
		} finally {
			// Removes the wav and then the voice-mail folder, which delete removes only when
			// empty.
			device.close();
			wav.delete();
			new File(ConsoleCore.VOICEMAIL_PATH).delete();
		}
	}
}
