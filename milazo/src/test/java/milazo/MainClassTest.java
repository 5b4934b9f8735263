/*
 * Runs the mainClass fetch loop against a local NvmDevice that serves copies of the sample
 * mailboxes. The test waits until boxes 100 and 101 hold no .raw files, then checks the WAV files
 * written to the working folder. sampleMailboxes is also used by MilaZoTest.
 */
package milazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import stubs.NvmDevice;

public class MainClassTest {

	/** Copies the stand-in's sample mailboxes, so a test may empty them. */
	static File sampleMailboxes() throws Exception {
		Path dir = Files.createTempDirectory("nvm");
		Path from = new File("../stubs/nvm").toPath();
		// The walk gives each folder before its contents, so every sub-folder exists before its
		// files are copied. The root is copied onto the existing temporary folder, which
		// REPLACE_EXISTING allows.
		try (var walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator)
				Files.copy(p, dir.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return dir.toFile();
	}

	static boolean empty(File boxes, String box) {
		return new File(boxes, box).list((d, n) -> n.endsWith(".raw")).length == 0;
	}

	@Test
	public void fetcherSavesEachUnreadMessageAsWavAndDeletesIt() throws Exception {
		File boxes = sampleMailboxes();
		NvmDevice device = new NvmDevice(boxes, 0);
		device.start();
		// These static fields must be set before main reads them.
		MilaZo.defaultPort = device.getPort();
		mainClass.nvm_ip = "127.0.0.1";
		mainClass.casillas = new int[] { 100, 101, 102 };
		String[] names = { "vm-100.0.wav", "vm-100.1.wav", "vm-101.0.wav" };
		// A daemon thread, so a main that keeps running does not keep the test JVM alive.
		Thread fetcher = new Thread(() -> mainClass.main(new String[0]));
		fetcher.setDaemon(true);
		fetcher.start();
		try {
			// Polls for up to 20 seconds for both boxes to be emptied.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end && !(empty(boxes, "100") && empty(boxes, "101")))
				Thread.sleep(100);
			assertTrue(empty(boxes, "100") && empty(boxes, "101"));
			AudioInputStream wav = AudioSystem.getAudioInputStream(new File(names[0]));
			AudioFormat format = wav.getFormat();
			assertEquals(AudioFormat.Encoding.ALAW, format.getEncoding());
			assertEquals(8000f, format.getSampleRate(), 0);
			assertEquals(8, format.getSampleSizeInBits());
			assertEquals(1, format.getChannels());
			// A-law uses one byte per frame, so 4000 frames is 4000 bytes of audio, half a second
			// at 8000 Hz.
			assertEquals(4000, wav.getFrameLength());
			wav.close();
			// 2400 frames is 0.3 seconds.
			assertEquals(2400, AudioSystem.getAudioInputStream(new File(names[2])).getFrameLength());
		} finally {
			device.close();
			for (String n : names)
				new File(n).delete();
		}
	}
}
