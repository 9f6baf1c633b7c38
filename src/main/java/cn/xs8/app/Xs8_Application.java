/*
 * Holds the application context in a static field set in onCreate, so static helpers here and
 * elsewhere can reach system services, show toasts and build image-loader settings without a
 * context of their own. Every helper reads that field, so none of them works before onCreate has
 * run.
 */
package cn.xs8.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.xs8.app.network.Network;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the context the static helpers use.
 */
public class Xs8_Application extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getGlobeContext() {
		return mContext;
	}

	public static void showText(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	public static ImageLoaderConfiguration getImageDownloadConfig() {
		return ImageLoaderConfiguration.createDefault(mContext);
	}

	public static boolean isHaveInternet() {
		return Network.IsHaveInternet(mContext);
	}

	public static boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, NetworkInfo is null and the result is false, the same as for a
		// mobile connection.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The device id, or "" when the device gives none.
	 */
	public static String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		return id == null ? "" : id;
	}
}
