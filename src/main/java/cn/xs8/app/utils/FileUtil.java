/*
 * Reports whether external storage is mounted, and so readable and writable.
 */
package cn.xs8.app.utils;

import android.os.Environment;

public class FileUtil {
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
