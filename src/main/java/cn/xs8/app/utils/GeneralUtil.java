/*
 * Stores the logged-in uid as a string in the "user" preferences file; login state comes from
 * comparing it with the empty default.
 */
package cn.xs8.app.utils;

import android.content.Context;

import cn.xs8.app.reader.util.PreferenceUtil;

/**
 * The logged-in user's uid, kept in preferences; "" when nobody is logged in.
 */
public class GeneralUtil {
	private static final String USER_PRE = "user";
	private static final String KEY_UID = "uid";

	public static String getUid(Context context) {
		return PreferenceUtil.readStringValuse(context, USER_PRE, KEY_UID, "");
	}

	public static boolean isLogin(Context context) {
		// Saving an empty uid therefore counts as logging out.
		return !getUid(context).equals("");
	}

	public static void saveUid(Context context, String uid) {
		PreferenceUtil.witerStringValuse(context, USER_PRE, KEY_UID, uid);
	}
}
