/*
 * Reads and writes single string, int and boolean values in a private SharedPreferences file
 * chosen by name. Each write opens an editor and commits at once, so the value is stored when the
 * call returns.
 */
package cn.xs8.app.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in a named SharedPreferences file.
 */
public class PreferenceUtil {
	private static SharedPreferences pre(Context context, String name) {
		// Each call looks the file up again by name, so this class holds no instance, and any name
		// works without setup.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String readStringValuse(Context context, String name, String key, String defValue) {
		return pre(context, name).getString(key, defValue);
	}

	public static void witerStringValuse(Context context, String name, String key, String value) {
		// commit blocks until the write is done, unlike apply; on the main thread each call costs
		// a disk write.
		pre(context, name).edit().putString(key, value).commit();
	}

	public static int readIntValuse(Context context, String name, String key, int defValue) {
		return pre(context, name).getInt(key, defValue);
	}

	public static void witerIntValuse(Context context, String name, String key, int value) {
		pre(context, name).edit().putInt(key, value).commit();
	}

	public static boolean readBooleanValuse(Context context, String name, String key, boolean defValue) {
		return pre(context, name).getBoolean(key, defValue);
	}

	public static void witerBooleanValuse(Context context, String name, String key, boolean value) {
		pre(context, name).edit().putBoolean(key, value).commit();
	}
}
