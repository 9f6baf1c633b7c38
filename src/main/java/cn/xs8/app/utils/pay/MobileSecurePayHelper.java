package cn.xs8.app.utils.pay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the Alipay secure-pay app, which holds the pay service, is installed.
 */
public class MobileSecurePayHelper {
	public static final String ALIPAY_PACKAGE = "com.alipay.android.app";
	public static final String ALIPAY_SERVICE = "com.alipay.android.app.MspService";

	Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
