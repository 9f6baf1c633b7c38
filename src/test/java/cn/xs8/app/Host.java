package cn.xs8.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.xs8.app.activity.SingleAnzhi_SplashActivity;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.network.HttpDownloadService;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.utils.pay.MobileSecurePayHelper;
import cn.xs8.stubs.AlipayService;
import cn.xs8.stubs.ApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, as a phone would play it: the API stand-in on loopback, the stand-in device
 * (phone permission and IMEI, a connected network, mounted storage), a fresh process's statics,
 * the started download service run, and the Alipay stand-in registered where the payer binds.
 */
public class Host {
	public static final String IMEI = "860123456789012";
	/** When the last launch resumed the splash, whose wait starts there. */
	public static long resumedAt;

	/** Per test: the API stand-in started and the stand-in device set up; the server stopped after. */
	public static class Phone extends ExternalResource {
		public ApiServer server;

		@Override
		protected void before() throws Exception {
			server = startServer();
			device();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	public static ApiServer startServer() throws Exception {
		ApiServer server = new ApiServer(new File(System.getProperty("user.dir")));
		System.setProperty("xs8.api.url", server.start());
		return server;
	}

	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
		CommentConfig.init = false;
		GlobalValues.joke = null;
	}

	public static void online(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds; false after the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Opens the launcher activity as the launcher intent would and runs the main looper until it
	 * starts the next screen and its first-run copy is done; returns that screen's intent.
	 */
	public static Intent launch() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SingleAnzhi_SplashActivity.class);
		ActivityController<SingleAnzhi_SplashActivity> controller = Robolectric
				.buildActivity(SingleAnzhi_SplashActivity.class, launcher).create().start().postCreate(null);
		resumedAt = System.currentTimeMillis();
		Activity splash = controller.resume().visible().topActivityResumed(true).get();
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
				&& !GlobeSet.getInstance(app).isAppInit(), 10000);
		return next[0];
	}

	/** Runs a request as the app does and waits for its listener. */
	public static BeanParent call(String... params) throws InterruptedException {
		BeanParent[] result = new BeanParent[1];
		new HttpInterfaceTask(RuntimeEnvironment.getApplication(), parent -> result[0] = parent).execute(params);
		idleUntil(() -> result[0] != null, 20000);
		return result[0];
	}

	/** Runs the download service with the next intent the app started it with. */
	public static ServiceController<HttpDownloadService> runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(HttpDownloadService.class, intent).create().startCommand(0, 1);
	}

	public static AlipayService installAlipay() {
		Application app = RuntimeEnvironment.getApplication();
		AlipayService service = new AlipayService();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
				MobileSecurePayHelper.ALIPAY_PACKAGE, MobileSecurePayHelper.ALIPAY_SERVICE), service);
		PackageInfo info = new PackageInfo();
		info.packageName = MobileSecurePayHelper.ALIPAY_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		return service;
	}
}
