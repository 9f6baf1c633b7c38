package cn.xs8.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for VIP chapter files, keyed by the 8-byte reader key.
 */
public class DesUtils {
	private static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}

	/**
	 * Encrypts data into the file; false when it cannot.
	 */
	public static boolean desCrypFile(byte[] data, File out, byte[] key) {
		try {
			FileOutputStream fos = new FileOutputStream(out);
			fos.write(des(Cipher.ENCRYPT_MODE, data, key));
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads a file written by desCrypFile back to its plain bytes.
	 */
	public static byte[] desDecrypFile(File in, byte[] key) throws Exception {
		return des(Cipher.DECRYPT_MODE, Files.readAllBytes(in.toPath()), key);
	}
}
