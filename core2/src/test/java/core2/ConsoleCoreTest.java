/*
 * Tests static helpers of ConsoleCore, ConsoleManager, ConsoleCryptoManager and
 * ConsoleLicenseManager; a test that rewrites a file under the compiled resources wraps itself in
 * keeping, so the file's bytes come back even when an assertion fails.
 */
package core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

public class ConsoleCoreTest {

	/** Runs body and puts the resource file back as it was. */
	interface Body {
		void run() throws Exception;
	}

	static void keeping(String resource, Body body) throws Exception {
		// Resource names start with a slash, dropped here so the file resolves under resURL.
		File file = new File(ConsoleManager.resURL + resource.substring(1));
		byte[] saved = Files.readAllBytes(file.toPath());
		try {
			body.run();
		} finally {
			Files.write(file.toPath(), saved);
		}
	}

	@Test
	public void tokenizeDropsEmptyTokensAndGetNumberTakesTheThird() {
		// Empty tokens between separators are dropped, and input made only of separators gives
		// null instead of an empty array.
		assertArrayEquals(new String[] { "a", "b" }, ConsoleCore.tokenize("a,,b", ","));
		assertNull(ConsoleCore.tokenize(",,,", ","));
		ConsoleCore.call_register register = new ConsoleCore().new call_register();
		// getNumber takes the third non-empty token, so "a,,b,c" gives c.
		register.setRegister("a,,b,c");
		assertEquals("c", register.getNumber());
	}

	@Test
	public void everyErrorCodeHasItsText() {
		List<String> texts = new ArrayList<String>();
		for (int code : new int[] { 10, 16, 17, 21, 22, 24, 25, 26, 27, 28, 34 }) {
			String text = ConsoleManager.getErrorText(code);
			// Each known code must have a text of its own.
			assertFalse(texts.contains(text));
			texts.add(text);
		}
		assertEquals("Error desconocido", ConsoleManager.getErrorText(99));
	}

	/** A null setting (no authorization key yet, as shipped) is left out; error 28 would wait on its dialog. */
	@Test(timeout = 20000)
	public void preferencesSavedAreReadBackWithKeysInOrder() throws Exception {
		keeping("/user/preferences.props", () -> {
			try {
				ConsoleCore.getUserPreferences();
				String ip = ConsoleCore.VoiceMail.vmIP;
				ConsoleCore.License.AuthorizationKey = null;
				// Differs from the value in the file, so reading it back after restoring ip proves
				// it was written.
				ConsoleCore.VoiceMail.vmIP = "127.0.0.9";
				ConsoleCore.setUserPreferences();
				ConsoleCore.VoiceMail.vmIP = ip;
				ConsoleCore.getUserPreferences();
				assertEquals("127.0.0.9", ConsoleCore.VoiceMail.vmIP);
				List<String> keys = new ArrayList<String>();
				for (String line : Files.readAllLines(new File(ConsoleManager.resURL + "user/preferences.props").toPath()))
					if (!line.startsWith("#")) keys.add(line.substring(0, line.indexOf('=')));
				List<String> sorted = new ArrayList<String>(keys);
				java.util.Collections.sort(sorted);
				// Counts the non-comment lines and expects them written in sorted key order.
				assertEquals(15, keys.size());
				assertEquals(sorted, keys);
			} finally {
				// vmIP is static and shared with other tests, so it is reset even after a failure.
				ConsoleCore.VoiceMail.vmIP = "127.0.0.1";
			}
		});
	}

	/** The program installed in a folder whose name has a space still finds its preferences. */
	@Test(timeout = 20000)
	public void preferencesAreFoundInAFolderWithASpace() throws Exception {
		// The copied tree goes under a folder named con espacio, so every path into it contains a
		// space.
		Path classes = Files.createTempDirectory("consola").resolve("con espacio");
		Path from = new File(ConsoleManager.resURL).toPath().getParent();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk gives each folder before its contents, so copying a folder first creates
			// the empty folder its files then go into.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, classes.resolve(from.relativize(file).toString()));
		}
		Path props = classes.resolve("resources/user/preferences.props");
		// A changed IP shows the preferences were read from the copy and not from the build
		// folder.
		Files.writeString(props, Files.readString(props).replace("127.0.0.1", "127.0.0.7"));
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL(),
				new File("../milazo/target/classes/").toURI().toURL() }, ClassLoader.getPlatformClassLoader())) {
			loader.loadClass("core2.ConsoleCore").getMethod("getUserPreferences").invoke(null);
			assertEquals("127.0.0.7", loader.loadClass("core2.ConsoleCore$VoiceMail").getField("vmIP").get(null));
		}
	}

	@Test
	public void encryptThenDecryptGivesTheTextBack() {
		String secret = ConsoleCryptoManager.encryptUsingPass("123456", "clave");
		assertNotEquals("123456", secret);
		// Encryption is deterministic: the same text and key give the same result.
		assertEquals(secret, ConsoleCryptoManager.encryptUsingPass("123456", "clave"));
		assertEquals("123456", ConsoleCryptoManager.decryptUsingPass(secret, "clave"));
		// Text that is not a cipher decrypts to null.
		assertNull(ConsoleCryptoManager.decryptUsingPass("<no cifrado>", "clave"));
	}

	@Test
	public void licenceCodeFollowsRootAndHardwareKeyAndAWrongKeyIsRefused() {
		ConsoleCore.License.HardwareKey = "6644335";
		String code = ConsoleCryptoManager.createLicenseCode(0x4E58A201);
		assertNotNull(code);
		assertEquals(code, ConsoleCryptoManager.createLicenseCode(0x4E58A201));
		// The code changes with either the root number or the hardware key.
		assertNotEquals(code, ConsoleCryptoManager.createLicenseCode(0x4E58A202));
		ConsoleCore.License.HardwareKey = "6644336";
		assertNotEquals(code, ConsoleCryptoManager.createLicenseCode(0x4E58A201));

		ConsoleCore.License.PublicKey = "4E58A201";
		ConsoleCore.License.PrivateKey = "consola-virtual-2009";
		ConsoleCore.License.AuthorizationKey = "clave-equivocada";
		ConsoleCore.License.Required = false;
		// A wrong authorization key sets Required back to true.
		ConsoleLicenseManager.verifyAuthorizationKey();
		assertTrue(ConsoleCore.License.Required);
	}
}
