package core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConsoleCoreTest {

	/** Runs body and puts the resource file back as it was. */
	interface Body {
		void run() throws Exception;
	}

	static void keeping(String resource, Body body) throws Exception {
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
		assertArrayEquals(new String[] { "a", "b" }, ConsoleCore.tokenize("a,,b", ","));
		assertNull(ConsoleCore.tokenize(",,,", ","));
		ConsoleCore.call_register register = new ConsoleCore().new call_register();
		register.setRegister("a,,b,c");
		assertEquals("c", register.getNumber());
	}

	@Test
	public void everyErrorCodeHasItsText() {
		List<String> texts = new ArrayList<String>();
		for (int code : new int[] { 10, 16, 17, 21, 22, 24, 25, 26, 27, 28, 34 }) {
			String text = ConsoleManager.getErrorText(code);
			assertFalse(texts.contains(text));
			texts.add(text);
		}
		assertEquals("Error desconocido", ConsoleManager.getErrorText(99));
	}

	@Test
	public void preferencesSavedAreReadBackWithKeysInOrder() throws Exception {
		keeping("/user/preferences.props", () -> {
			try {
				ConsoleCore.getUserPreferences();
				String ip = ConsoleCore.VoiceMail.vmIP;
				ConsoleCore.License.AuthorizationKey = "sin-validar";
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
				assertEquals(16, keys.size());
				assertEquals(sorted, keys);
			} finally {
				ConsoleCore.VoiceMail.vmIP = "127.0.0.1";
			}
		});
	}

	@Test
	public void encryptThenDecryptGivesTheTextBack() {
		String secret = ConsoleCryptoManager.encryptUsingPass("123456", "clave");
		assertNotEquals("123456", secret);
		assertEquals(secret, ConsoleCryptoManager.encryptUsingPass("123456", "clave"));
		assertEquals("123456", ConsoleCryptoManager.decryptUsingPass(secret, "clave"));
		assertNull(ConsoleCryptoManager.decryptUsingPass("<no cifrado>", "clave"));
	}

	@Test
	public void licenceCodeFollowsRootAndHardwareKeyAndAWrongKeyIsRefused() {
		ConsoleCore.License.HardwareKey = "6644335";
		String code = ConsoleCryptoManager.createLicenseCode(0x4E58A201);
		assertNotNull(code);
		assertEquals(code, ConsoleCryptoManager.createLicenseCode(0x4E58A201));
		assertNotEquals(code, ConsoleCryptoManager.createLicenseCode(0x4E58A202));
		ConsoleCore.License.HardwareKey = "6644336";
		assertNotEquals(code, ConsoleCryptoManager.createLicenseCode(0x4E58A201));

		ConsoleCore.License.PublicKey = "4E58A201";
		ConsoleCore.License.PrivateKey = "consola-virtual-2009";
		ConsoleCore.License.AuthorizationKey = "clave-equivocada";
		ConsoleCore.License.Required = false;
		ConsoleLicenseManager.verifyAuthorizationKey();
		assertTrue(ConsoleCore.License.Required);
	}
}
