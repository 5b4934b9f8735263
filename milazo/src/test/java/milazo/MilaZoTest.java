/*
 * Drives MilaZo directly against one NvmDevice that all tests in the class share, serving copies
 * of the sample mailboxes. box opens a new connection object for a mailbox number and a six-byte
 * password. Because the device is shared, marking a message in box 100 as saved stays in effect
 * for the other tests.
 */
package milazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import UI.CustomProgressMonitor;
import stubs.NvmDevice;

public class MilaZoTest {

	static final byte[] PASS = { 1, 2, 3, 4, 5, 6 };
	static NvmDevice device;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new NvmDevice(MainClassTest.sampleMailboxes(), 0);
		device.start();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.close();
	}

	MilaZo box(int number, byte[] pass) throws Exception {
		return new MilaZo("127.0.0.1", device.getPort(), number, pass);
	}

	@Test
	public void wrongPasswordAndUnknownMailboxAreHardErrors() throws Exception {
		// A wrong password on box 100 and a box number that does not exist (555) must both raise
		// MilaZoHardException.
		for (MilaZo na : new MilaZo[] { box(100, new byte[] { 6, 5, 4, 3, 2, 1 }), box(555, PASS) }) {
			try {
				na.GetUnreadMsgsIndex();
				fail();
			} catch (MilaZoHardException expected) {
			}
		}
	}

	@Test
	public void savedMessageLeavesTheUnreadList() throws Exception {
		// Box 100 starts with unread messages 1 and 2, and once 2 is saved only 1 remains.
		assertArrayEquals(new int[] { 1, 2 }, box(100, PASS).GetUnreadMsgsIndex());
		MilaZo na = box(100, PASS);
		na.MarkMsgAsSaved(2);
		na.Close();
		assertArrayEquals(new int[] { 1 }, box(100, PASS).GetUnreadMsgsIndex());
	}

	@Test
	public void vacationFlag() throws Exception {
		assertTrue(box(101, PASS).isOnVacation());
		assertFalse(box(100, PASS).isOnVacation());
	}

	@Test
	public void audioDownloadDrivesProgressToMaximum() throws Exception {
		final int[] last = { 0 };
		// Anonymous subclass that records the last value given to setProgress.
		CustomProgressMonitor monitor = new CustomProgressMonitor(null, "Descargando", null, 0, 100) {
			public void setProgress(int nv) {
				last[0] = nv;
				super.setProgress(nv);
			}
		};
		MilaZo na = box(101, PASS);
		na.setProgressMonitor(monitor);
		// blockSize is static, so it is set to 100 to split the 2400 bytes into several blocks and
		// set back to 512 in finally.
		MilaZo.blockSize = 100;
		try {
			assertEquals(2400, na.GetMessageAudioData(1).length);
		} finally {
			MilaZo.blockSize = 512;
		}
		// The device sends a four-byte length before the audio, so the maximum counts 4 + 2400
		// bytes.
		assertEquals(4 + 2400, monitor.getMaximum());
		// The download must end with progress at its maximum.
		assertEquals(monitor.getMaximum(), last[0]);
	}
}
