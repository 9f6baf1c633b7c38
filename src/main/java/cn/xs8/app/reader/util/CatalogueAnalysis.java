package cn.xs8.app.reader.util;

import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.network.FastJsonHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads a catalogue file: the JSON array of {tid, title, vip} that book.chapter.list_v2 returns.
 */
public class CatalogueAnalysis {
	public static List<BookCatalogue> analysisInfos(File file) throws IOException {
		List<BookCatalogue> list = FastJsonHelper.getListObject(
				new String(Files.readAllBytes(file.toPath()), "UTF-8"), BookCatalogue.class);
		if (list == null || list.isEmpty()) {
			throw new IOException("no catalogue in " + file);
		}
		return list;
	}
}
