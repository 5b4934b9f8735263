package core2;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Claves y cifrado de la licencia y del password del correo de voz.
 */
public class ConsoleCryptoManager {

	/**
	 * Shared static state. key1 holds the last createKey result, and every key operation in
	 * ConsoleLicenseManager overwrites pass2 and license2.
	 */
	public static String key1 = null;
	public static String pass2 = null;
	public static String license2 = null;

	/**
	 * SALT and ITERATIONS must never change, or every authorization key issued before would stop
	 * matching. With both fixed, the same text and password always encrypt to the same Base64
	 * string.
	 */
	static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };
	static final int ITERATIONS = 19;

	/**
	 * Nueva clave al azar en key1.
	 */
	public static void createKey() {
		// Unsigned hex with no leading zeros and in lowercase, 1 to 16 characters, so 255 gives
		// "ff".
		key1 = Long.toHexString(new SecureRandom().nextLong());
	}

	/**
	 * Código de licencia de la clave raíz y la clave de hardware de esta máquina: los mismos
	 * datos dan siempre el mismo código.
	 */
	public static String createLicenseCode(int rootKey) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(String.format("%08X", rootKey) + ConsoleCore.License.HardwareKey).getBytes("UTF-8"));
			StringBuilder code = new StringBuilder();
			// Keeps the first 8 of the 20 digest bytes, with a dash every two bytes, giving 16 hex
			// digits in four groups such as "AB12-CD34-EF56-7890".
			for (int i = 0; i < 8; i++) {
				if (i > 0 && i % 2 == 0) code.append('-');
				code.append(String.format("%02X", digest[i]));
			}
			return code.toString();
		} catch (Exception e) {
			System.err.println("createLicenseCode: " + e);
			return null;
		}
	}

	/**
	 * pass must not be null.
	 */
	static Cipher getCipher(int mode, String pass) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(pass.toCharArray()));
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}

	public static String encryptUsingPass(String text, String pass) {
		try {
			return Base64.getEncoder().encodeToString(getCipher(Cipher.ENCRYPT_MODE, pass).doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			System.err.println("encryptUsingPass: " + e);
			return null;
		}
	}

	/**
	 * null si el texto no fue cifrado con ese password.
	 */
	public static String decryptUsingPass(String text, String pass) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE, pass).doFinal(Base64.getDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			System.err.println("decryptUsingPass: " + e);
			return null;
		}
	}
}
