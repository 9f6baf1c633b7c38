/*
 * Stand-in for the SMS billing SDK (not served by any registry). No SMS charge can be made here,
 * so every order answers unpaid: status 101 (not 100, the SDK's "submitted"), a description, and
 * the order id read from the order URL's orderid parameter.
 */
package com.vsofo.vpaysmszf;

import android.app.Activity;
import android.net.Uri;

public class SDKAPI {
	public static final int STATUS_UNPAID = 101;

	public static void startPay(Activity activity, String url, String cpid, final IPayResultCallback callback) {
		final String orderId = url == null ? null : Uri.parse(url).getQueryParameter("orderid");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callback.onPayResult(STATUS_UNPAID, "支付未完成", orderId);
			}
		});
	}
}
