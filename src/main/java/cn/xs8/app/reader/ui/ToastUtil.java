/*
 * Shows toasts; the one-argument form uses the application's global context and the short
 * duration, so callers need no Context.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.widget.Toast;

import cn.xs8.app.Xs8_Application;

public class ToastUtil {
	public static void showToast(String text) {
		showToast(Xs8_Application.getGlobeContext(), text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
