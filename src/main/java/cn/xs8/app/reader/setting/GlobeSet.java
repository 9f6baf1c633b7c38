/*
 * Keeps app-wide flags, a login uid, a daily check-in record and an access/refresh token set in
 * one preference store named by GOLBE_SET_PRE. All reads and writes go through the inherited
 * PreferenceUtil helpers. getInstance creates one shared object and stores the passed Context in a
 * static field that every accessor uses, so getInstance must run before any other call and the
 * latest Context is the one used. Timestamps are kept as decimal strings of epoch milliseconds,
 * and readers that parse them fall back to a fixed result when the text is missing or not a
 * number.
 */
package cn.xs8.app.reader.setting;

import android.content.Context;

import cn.xs8.app.content.AliPayBean;
import cn.xs8.app.reader.util.PreferenceUtil;

import java.util.Date;

public class GlobeSet extends PreferenceUtil {
	/**
	 * Created lazily by the first getInstance call and kept for the rest of the process.
	 */
	private static GlobeSet setting = null;
	private static Context context;
	private static final String GOLBE_SET_PRE = "globe_set";
	private static final String KEY_FIRSTINTIME = "first_in_time";
	private static final String KEY_GOLBE_IS_ALIPAY_LOGIN = "login_alipay";

	private static final String KEY_LAST_PUNCH_TIME = "last_punch_time";
	private static final String KEY_PUNCH_POINT = "punch_point";

	private static final String KEY_ALIPAY_ACCESS_TOKEN = "alipay_at";
	private static final String KEY_ALIPAY_ACCESS_TOKEN_EXPIRES = "alipay_ate";
	private static final String KEY_ALIPAY_REFRESH_TOKEN = "alipay_rt";
	private static final String KEY_ALIPAY_ACCESS_TOKEN_SAVA_TIME = "alipay_atst";

	private static final String KEY_ISFAST_USE_BOOKSHLF = "is_fast_use_bookself";

	private static final String KEY_ISFIRST_USE_MAIN = "is_first_use_main";
	private static final String GOLBE_APP_INIT = "app_init";

	private GlobeSet() {
		init();
	}

	private void init() {
	}

	/**
	 * Replaces the static Context on every call, even when the object already exists.
	 */
	public static GlobeSet getInstance(Context context) {
		GlobeSet.context = context;
		if (setting == null) {
			setting = new GlobeSet();
		}
		return setting;
	}

	/**
	 * Writing the empty string is what logs out, because isLogingAlipay treats an empty uid as not
	 * logged in.
	 */
	public void clearLogingAlipay() {
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_GOLBE_IS_ALIPAY_LOGIN, "");
	}

	/**
	 * Blanks the four token fields rather than removing them, so readAlipayToken then returns
	 * empty strings and reports not expired, since an empty save time fails to parse.
	 */
	public void clear_Alipay_UserInfo() {
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN_EXPIRES, "");
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN, "");
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_REFRESH_TOKEN, "");
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN_SAVA_TIME, "");
	}

	/**
	 * Compares the stored check-in time with now by local year, month and day only. Example:
	 * stored 23:50, now 00:10 the next day gives different dates and returns true. No stored time,
	 * or unparsable text, also leaves true.
	 */
	public boolean canPunch() {
		String punch_time = readStringValuse(context, GOLBE_SET_PRE,
				KEY_LAST_PUNCH_TIME, "");
		boolean can_punch = true;
		if (!punch_time.equals("")) {
			try {
				long last_time = Long.parseLong(punch_time);
				Date d = new Date(last_time);
				Date now = new Date(System.currentTimeMillis());
				if (!(d.getYear() == now.getYear()
						&& d.getMonth() == now.getMonth() && d.getDate() == now
						.getDate())) {
					can_punch = true;
				} else {
					can_punch = false;
				}
			} catch (NumberFormatException e) {
			}
		}
		return can_punch;
	}

	public String getLogingUid() {
		return readStringValuse(context, GOLBE_SET_PRE,
				KEY_GOLBE_IS_ALIPAY_LOGIN, "");
	}

	public int getPunchCount() {
		return readIntValuse(context, GOLBE_SET_PRE,
				KEY_PUNCH_POINT, 0);
	}

	/**
	 * This flag and the two other boolean flags below default to true, so they read true until the
	 * matching setter has stored false.
	 */
	public boolean isAppInit() {
		return readBooleanValuse(context, GOLBE_SET_PRE,
				GOLBE_APP_INIT, true);
	}

	public boolean isBookshelfFastUse() {
		return readBooleanValuse(context, GOLBE_SET_PRE,
				KEY_ISFAST_USE_BOOKSHLF, true);
	}

	public boolean isLogingAlipay() {
		String uid = readStringValuse(context, GOLBE_SET_PRE,
				KEY_GOLBE_IS_ALIPAY_LOGIN, "");
		return !"".equals(uid);
	}

	public boolean isMainFirstUse() {
		return readBooleanValuse(context, GOLBE_SET_PRE,
				KEY_ISFIRST_USE_MAIN, true);
	}

	/**
	 * The first call only records the current time and returns false. Later calls count whole days
	 * by integer division and need more than three, so 3 days 23 hours gives 3 and false, while 4
	 * days gives true.
	 */
	public boolean isThreeDay() {
		String f_time = readStringValuse(context, GOLBE_SET_PRE,
				KEY_FIRSTINTIME, "");
		boolean isThreeDay = false;
		if (f_time.equals("")) {
			witerStringValuse(context, GOLBE_SET_PRE,
					KEY_FIRSTINTIME, System.currentTimeMillis() + "");
		} else {
			try {
				long first_in_time = Long.parseLong(f_time);
				Date first_day = new Date(first_in_time);
				Date curr_date = new Date(System.currentTimeMillis());
				try {
					if ((curr_date.getTime() - first_day.getTime())
							/ (1000 * 60 * 60 * 24) > 3) {
						isThreeDay = true;
					}
				} catch (Exception e) {
				}

			} catch (NumberFormatException e) {
			}
		}
		return isThreeDay;
	}

	public void logingAlipay(String uid) {
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_GOLBE_IS_ALIPAY_LOGIN, uid);
	}

	public void punch() {
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_LAST_PUNCH_TIME, System.currentTimeMillis() + "");
	}

	/**
	 * Stores the check-in time together with point, replacing any earlier point rather than adding
	 * to it.
	 */
	public void punch(int point) {
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_LAST_PUNCH_TIME, System.currentTimeMillis() + "");
		witerIntValuse(context, GOLBE_SET_PRE,
				KEY_PUNCH_POINT, point);
	}

	/**
	 * Missing keys read as null. Expiry comes from the save time and the stored lifetime in
	 * seconds: a lifetime of 7200 s counts as expired once more than 7020 s have passed since
	 * writeAlipayToken. If either number is missing or unparsable, the token is reported as not
	 * expired.
	 */
	public AliPayBean.UserInfo readAlipayToken() {
		AliPayBean.UserInfo info = new AliPayBean.UserInfo();
		String access_token = readStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN, null);
		String expires_time = readStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN_EXPIRES, null);
		String refresh_token = readStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_REFRESH_TOKEN, null);
		String sava_time = readStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN_SAVA_TIME, null);
		info.setAccess_token(access_token);
		info.setAccess_token_expires(expires_time);
		info.setRefresh_token(refresh_token);

		try {
			long last_time = Long.parseLong(sava_time);
			long expire_time_long = Long.parseLong(expires_time);
			Date d = new Date(last_time);
			Date now = new Date(System.currentTimeMillis());
			try {
				// 提前3分钟视为过期
				if ((now.getTime() - d.getTime()) / 1000 > expire_time_long - 3 * 60) {
					info.setTimeOver(true);
				} else {
					info.setTimeOver(false);
				}
			} catch (Exception e) {
				info.setTimeOver(false);
			}
		} catch (NumberFormatException e) {
			info.setTimeOver(false);
		}
		return info;
	}

	public void setAppInit(boolean istrue) {
		witerBooleanValuse(context, GOLBE_SET_PRE, GOLBE_APP_INIT, istrue);
	}

	public void setBookshelfFastUse(boolean istrue) {
		witerBooleanValuse(context, GOLBE_SET_PRE,
				KEY_ISFAST_USE_BOOKSHLF, istrue);
	}

	public void setMainFirstUse(boolean istrue) {
		witerBooleanValuse(context, GOLBE_SET_PRE,
				KEY_ISFIRST_USE_MAIN, istrue);
	}

	/**
	 * Stamps the current time as the save time, which readAlipayToken needs in order to age the
	 * token; expires_time must be a decimal count of seconds for that check.
	 */
	public void writeAlipayToken(String access_token, String expires_time,
			String refresh_token) {
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN_EXPIRES, expires_time);
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN, access_token);
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_REFRESH_TOKEN, refresh_token);
		witerStringValuse(context, GOLBE_SET_PRE,
				KEY_ALIPAY_ACCESS_TOKEN_SAVA_TIME, System.currentTimeMillis()
						+ "");
	}
}
