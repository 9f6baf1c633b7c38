/*
 * Wraps overridePendingTransition so each screen change uses a named pair of enter and exit
 * animations; a call takes effect only right after startActivity or finish.
 */
package cn.xs8.app.reader.util;

import android.app.Activity;

import app.comment.R;

/**
 * The screens' transitions.
 */
public class ActivityAnimation {
	/**
	 * defaultAnimation and animation_RoReader share one fade pair, and animation_ChapterFinash
	 * uses the same slide pair as animation_SlideInLeft.
	 */
	public static void defaultAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
	}

	public static void animation_RoReader(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
	}

	public static void animation_SlideInRight(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public static void animation_SlideInLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public static void animation_ChapterFinash(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
