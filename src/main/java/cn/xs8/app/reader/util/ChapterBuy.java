/*
 * Keeps bought chapter tids as a JSON map of tid to itself in one file; saveBuyChapter reads the
 * whole map, adds the tid and rewrites the file.
 */
package cn.xs8.app.reader.util;

import cn.xs8.app.network.FastJsonHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The bought chapters' tids, kept in a file in the download folder.
 */
public class ChapterBuy {
	private static String getPath() {
		return PathUtils.getDownloadPath() + "buy_chapter";
	}

	public static HashMap<String, String> getBuyChapter() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Any exception while reading or parsing leaves the map empty, which callers read as
		// nothing bought.
		try {
			map.putAll(FastJsonHelper.getMapStr(new String(Files.readAllBytes(new File(getPath()).toPath()), "UTF-8")));
		} catch (Exception e) {
			// nothing bought yet
		}
		return map;
	}

	public static void saveBuyChapter(String tid) {
		HashMap<String, String> map = getBuyChapter();
		// Keying by tid makes saving the same tid twice leave the content unchanged.
		map.put(tid, tid);
		try {
			FileUtils.write(PathUtils.getDownloadPath(), getPath(), FastJsonHelper.createJsonString(map).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
