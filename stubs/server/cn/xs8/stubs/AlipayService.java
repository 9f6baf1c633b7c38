/*
 * Stand-in for the Alipay secure-pay service (a billing host, not rebuilt). It takes an order over
 * the binder as MobileSecurePayer hands it and always answers unpaid: status 6001, the user left
 * the payment, with no signed result. The host (the start and the tests) registers it where the
 * payer binds.
 */
package cn.xs8.stubs;

import android.os.Binder;
import android.os.Parcel;

public class AlipayService extends Binder {
	public final java.util.List<String> orders = new java.util.ArrayList<>();

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		orders.add(data.readString());
		reply.writeString("resultStatus={6001};memo={用户中途取消};result={}");
		return true;
	}
}
