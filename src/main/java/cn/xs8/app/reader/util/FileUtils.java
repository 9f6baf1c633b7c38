package cn.xs8.app.reader.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * Makes dir and writes the bytes to path, replacing what was there.
	 */
	public static void write(String dir, String path, byte[] data) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
}
