package cn.xs8.app.global;

import android.content.Context;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.reader.util.PathUtils;

/**
 * Build-wide settings. The API server's base URL is read from the system property xs8.api.url.
 */
public class AppConfig {
	/** This build's own tag; the per-build branches keyed on 16711681/2/3 take their default. */
	public static final int TAG = 16711684;
	/** cpid handed to the SMS pay SDK. */
	public static final String APP_NAME = "xs8single";
	public static final String SERVICE_ACTION_ID = "cn.xs8.app.action.DOWNLOAD_SERVICE";
	public static final String BROADCAST_ACTION_ID = "cn.xs8.app.action.DOWNLOAD_REPORT";
	public static final String COBIN_NAME = "小说币";

	public static String getApiUrl() {
		return System.getProperty("xs8.api.url", "http://localhost:8088/");
	}

	public static String getCoverUrl(String bid) {
		return getApiUrl() + "cover/" + bid + ".png";
	}

	public static String getSysVersion() {
		Context context = Xs8_Application.getGlobeContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPopDir() {
		return PathUtils.getDownloadPath() + "pop/";
	}

	public static String getPopFile() {
		return getPopDir() + "pop.json";
	}

	public static String getBookShelfNetworkIndex() {
		return "7";
	}
}
