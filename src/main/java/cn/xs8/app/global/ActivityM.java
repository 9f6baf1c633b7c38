/*
 * Starts the main screen, or the chapter list of one book.
 */
package cn.xs8.app.global;

import android.app.Activity;
import android.content.Intent;

import cn.xs8.app.activity.SingleAnzhi_MainActivity;
import cn.xs8.app.activity.Xs8_BookChapterActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;

/**
 * Opens the app's screens.
 */
public class ActivityM {
	public static void toMain(Activity activity, Intent intent) {
		intent.setClass(activity, SingleAnzhi_MainActivity.class);
		activity.startActivity(intent);
	}

	public static void toBookChapter(Activity activity, String bid) {
		Intent intent = new Intent(activity, Xs8_BookChapterActivity.class);
		// No chapter is given, so the tid slot holds Integer.MAX_VALUE; parseInt throws on a bid
		// that is not a number.
		new IntentReadbookInfo(Integer.parseInt(bid), Integer.MAX_VALUE).writeToIntent(intent);
		activity.startActivity(intent);
	}
}
