/*
 * Checks under Robolectric that GlobeSet keeps its flags, punch count and Alipay login, and judges
 * stored times against the real clock. Time cases are not faked with a clock: store back-dates a
 * millisecond time by writing it straight into the globe_set preferences, and the next GlobeSet
 * check reads it from there.
 */
package cn.xs8.app.reader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.xs8.app.content.AliPayBean;
import cn.xs8.app.reader.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobeSetTest {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	Context context = RuntimeEnvironment.getApplication();
	GlobeSet set = GlobeSet.getInstance(context);

	/**
	 * Writes the time as a decimal string under the given key, so GlobeSet reads it on its next
	 * check.
	 */
	private void store(String key, long time) {
		PreferenceUtil.witerStringValuse(context, "globe_set", key, String.valueOf(time));
	}

	@Test
	public void flagsPointsAndTheAlipayLoginAreKept() {
		assertTrue(set.isAppInit());
		set.setAppInit(false);
		assertFalse(set.isAppInit());
		set.setBookshelfFastUse(false);
		assertFalse(set.isBookshelfFastUse());
		set.setMainFirstUse(false);
		assertFalse(set.isMainFirstUse());
		set.punch(7);
		assertEquals(7, set.getPunchCount());
		assertFalse(set.isLogingAlipay());
		set.logingAlipay("2088001");
		assertTrue(set.isLogingAlipay());
		assertEquals("2088001", set.getLogingUid());
		set.clearLogingAlipay();
		assertFalse(set.isLogingAlipay());
	}

	@Test
	public void aPunchTheSameDayIsRefusedAndTheNextDayAllowed() {
		assertTrue(set.canPunch());
		set.punch();
		assertFalse(set.canPunch());
		// Moving the last punch back 24 hours allows a punch again.
		store("last_punch_time", System.currentTimeMillis() - DAY);
		assertTrue(set.canPunch());
	}

	@Test
	public void anAlipayTokenIsOverThreeMinutesBeforeItsExpiry() {
		set.writeAlipayToken("at", "7200", "rt");
		AliPayBean.UserInfo info = set.readAlipayToken();
		assertEquals("at", info.getAccess_token());
		assertEquals("rt", info.getRefresh_token());
		assertFalse(info.isTimeOver());
		// The token's lifetime is 7200 s and it was written 7030 s ago, so 170 s are left, which
		// is under three minutes, and the token counts as over.
		store("alipay_atst", System.currentTimeMillis() - 7030 * 1000L);
		assertTrue(set.readAlipayToken().isTimeOver());
		set.clear_Alipay_UserInfo();
		// After clearing, the token that is read back is not over.
		assertFalse(set.readAlipayToken().isTimeOver());
	}

	@Test
	public void theThreeDayCheckNeedsFourWholeDays() {
		assertFalse(set.isThreeDay());
		store("first_in_time", System.currentTimeMillis() - 3 * DAY - DAY / 2);
		assertFalse(set.isThreeDay());
		store("first_in_time", System.currentTimeMillis() - 4 * DAY);
		assertTrue(set.isThreeDay());
	}
}
