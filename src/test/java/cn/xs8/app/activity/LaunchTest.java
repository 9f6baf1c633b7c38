/*
 * Drives the splash activity through whole launches under Robolectric and checks what each launch
 * leaves behind: the copied book files and database row, the key taken from the device, the
 * quick-login user on host.server, and the intent that opens the front page. timedLaunch writes
 * the started intent into a one-element array, so callers get both that intent and the wait. Tests
 * that launch twice reset CommentConfig.init and GlobalValues.joke between launches, so the second
 * launch starts as a new process would.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.xs8.app.Host;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Tests read host.server's users map to see whether the quick login reached the server.
	 */
	@Rule
	public Host.Phone host = new Host.Phone();
	Context context = RuntimeEnvironment.getApplication();

	/** Launches and returns the splash's wait, timed from its resume, where the wait starts. */
	private long timedLaunch(Intent[] next) throws InterruptedException {
		// The return value carries the elapsed time, so the started intent goes out through
		// next[0].
		next[0] = Host.launch();
		return System.currentTimeMillis() - Host.resumedAt;
	}

	@Test
	public void firstLaunchCopiesTheBookLogsInAndOpensTheFrontPageAfterThreeSeconds() throws Exception {
		Intent[] next = new Intent[1];
		// The first launch must wait at least 3000 ms from the resume before it starts the front
		// page.
		long took = timedLaunch(next);
		assertEquals(SingleAnzhi_MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue("took " + took, took >= 3000);
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "104")).exists());
		assertTrue(new File(PathUtils.getBookCataloguePath("1201")).exists());
		assertEquals("灯塔守夜人", DataCenterHelper.getBook(context, "1201").getTitle());
		// The key is built from the device at launch; with a four-character device id, as in
		// aShortDeviceIdKeepsTheDefaultKey, the default key stays instead.
		assertArrayEquals("86012345".getBytes(), Constant.password);
		assertEquals("1", CommentConfig.INVATE_UID);
		// quick login and the update check went to the server
		assertEquals(1, host.server.users.size());
		String uid = GeneralUtil.getUid(context);
		// The saved uid must be the only key in the server's users map, so the launch created
		// exactly one account and stored that one.
		assertEquals(host.server.users.keySet().iterator().next(), uid);
		assertNotNull(DataCenterHelper.getUserInfo(context, uid));
	}

	@Test
	public void laterLaunchCopiesNothingAndTakesOneSecond() throws Exception {
		Intent[] next = new Intent[1];
		long first = timedLaunch(next);
		// Chapter 101 is deleted so that a second copy would show up by recreating it.
		File chapter = new File(PathUtils.getSingleChapterPath("1201", "101"));
		assertTrue(chapter.delete());
		// a new process
		CommentConfig.init = false;
		// Both statics are cleared so that nothing the first launch stored in them carries over
		// into the second.
		GlobalValues.joke = null;
		long took = timedLaunch(next);
		// 1 s against the first launch's 3 s, measured alike
		assertTrue("took " + took + " after " + first, took >= 1000 && took + 1000 < first);
		assertFalse(chapter.exists());
		// Still one book row: the second launch added no duplicate.
		assertEquals(1, DataCenterHelper.getAllBook(context).size());
		// the stored book was checked for updates: its dateline is kept
		assertTrue(Host.idleUntil(() -> "1700000000".equals(DataCenterHelper.getBook(context, "1201").getPubtime()), 5000));
	}

	@Test
	public void aSplashResumedAgainDuringItsWaitInstallsTheBookAndOpensTheFrontPageOnce() throws Exception {
		ActivityController<SingleAnzhi_SplashActivity> controller = Robolectric.buildActivity(SingleAnzhi_SplashActivity.class)
				.setup();
		// Pausing and resuming during the wait starts a second resume while the first wait is
		// still pending.
		controller.pause().resume();
		assertTrue(Host.idleUntil(() -> shadowOf(controller.get()).getNextStartedActivity() != null, 10000));
		// After the first intent is consumed, another second of idling must turn up no second
		// intent, so the two resumes open the front page only once.
		Host.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null, 1000);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertEquals(1, DataCenterHelper.getAllBook(context).size());
	}

	@Test
	public void offlineLaunchSendsNoRequestAndStillInstallsTheBook() throws Exception {
		// With the network off the launch still reaches the front page, and the empty users map
		// shows that no login request was sent.
		Host.online(false);
		Intent next = Host.launch();
		assertEquals(SingleAnzhi_MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(host.server.users.isEmpty());
		assertFalse(GeneralUtil.isLogin(context));
		assertNotNull(DataCenterHelper.getBook(context, "1201"));
	}

	@Test
	public void aShortDeviceIdKeepsTheDefaultKey() throws Exception {
		// A four-character device id leaves Constant.password at CommentConfig.XSPDPDPDP, whereas
		// the first test's launch produced the bytes of 86012345.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("1234");
		Host.online(false);
		Host.launch();
		assertArrayEquals(CommentConfig.XSPDPDPDP, Constant.password);
	}
}
