package cn.xs8.app.reader.util;

import android.os.Environment;

/**
 * Where books live: one download folder on external storage, a folder per book in it.
 */
public class PathUtils {
	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xs8/";
	}

	public static String getChapterPath(String bid) {
		return getDownloadPath() + bid + "/";
	}

	public static String getBookCataloguePath(String bid) {
		return getChapterPath(bid) + "catalogue";
	}

	public static String getSingleChapterPath(String bid, String tid) {
		return getChapterPath(bid) + tid + ".txt";
	}

	/**
	 * The same file as getSingleChapterPath: a VIP chapter is cached where a free one is.
	 */
	public static String getVipChapterPath(String bid, String tid) {
		return getSingleChapterPath(bid, tid);
	}

	public static String getSmsPirceDir() {
		return getDownloadPath() + "sms/";
	}

	public static String getSmsPircePath() {
		return getSmsPirceDir() + "sms_price";
	}
}
