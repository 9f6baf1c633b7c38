/*
 * Reports whether the device has a connected active network, using the application context when no
 * context is passed.
 */
package cn.xs8.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.xs8.app.Xs8_Application;

public class Network {
	public static boolean IsHaveInternet() {
		return IsHaveInternet(Xs8_Application.getGlobeContext());
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo, meaning there is no active network, gives false.
		return info != null && info.isConnected();
	}
}
