package cn.xs8.app.utils.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Hands an order to the Alipay secure-pay service over its binder (transaction 1: the order
 * string in, the result string out) and posts the result to the handler as msg.what = what,
 * msg.obj = the result.
 */
public class MobileSecurePayer {
	static final int TRANSACTION_PAY = 1;

	public boolean pay(final String orderInfo, final Handler callback, final int what,
			final Activity activity) {
		final Context context = activity.getApplicationContext();
		Intent intent = new Intent().setClassName(MobileSecurePayHelper.ALIPAY_PACKAGE,
				MobileSecurePayHelper.ALIPAY_SERVICE);
		return context.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection connection = this;
				new Thread(new Runnable() {
					public void run() {
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						String result = null;
						try {
							data.writeString(orderInfo);
							service.transact(TRANSACTION_PAY, data, reply, 0);
							result = reply.readString();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							data.recycle();
							reply.recycle();
						}
						context.unbindService(connection);
						callback.sendMessage(callback.obtainMessage(what, result));
					}
				}).start();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
