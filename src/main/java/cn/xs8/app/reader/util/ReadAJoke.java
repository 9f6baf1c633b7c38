package cn.xs8.app.reader.util;

import android.content.Context;

/**
 * One instance per process; the splash keeps it as the mark that it has run.
 */
public class ReadAJoke {
	private static ReadAJoke instance;

	public static synchronized ReadAJoke getInstance(Context context) {
		if (instance == null) {
			instance = new ReadAJoke();
		}
		return instance;
	}
}
