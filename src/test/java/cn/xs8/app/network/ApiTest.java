/*
 * Calls server tasks the way the app makes them, through Host.call, which takes a task name and
 * its arguments and returns the parsed BeanParent or one of its subclasses. Each test then checks
 * both the reply and what the app stored: provider rows, files under PathUtils paths, GlobeSet
 * values and the uid kept by GeneralUtil. host.server exposes its users, datelines, orders,
 * comments and feedback, so a test can set a user's coins directly and read back what a request
 * changed. Most tests begin with login(), because later calls pass the uid it returns.
 */
package cn.xs8.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import cn.xs8.app.Host;
import cn.xs8.app.content.AppVersion;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.QQBean;
import cn.xs8.app.content.UserMobile;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.ChapterBuy;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.DesUtils;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.stubs.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API calls as the app makes them through HttpInterfaceTask, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	@Rule
	public Host.Phone host = new Host.Phone();
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs the quick login with the android platform and returns the uid the app saved afterwards.
	 */
	private String login() throws InterruptedException {
		assertFalse(Host.call(HttpInterface.TASK_QUICK_LOGIN_STRING, null, "android", null, null, null, null).isErr());
		return GeneralUtil.getUid(context);
	}

	private static String read(String path) throws Exception {
		// Reads a whole file as UTF-8, since the chapter, pop and price files hold Chinese text.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void accountCalls() throws Exception {
		assertFalse(Host.call(HttpInterface.TASK_USER_SIGNUP_STRING, "reader1", "secret").isErr());
		// A wrong password and an unknown user name give different codes, and the wrong password
		// also carries its own message.
		BeanParent wrong = Host.call(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "nope");
		assertEquals(BeanParent.CODE_PASSWORD_ERR, wrong.getErr_code());
		assertEquals(BeanParent.MSG_PASSWORD_ERR, wrong.getErr_msg());
		assertEquals(BeanParent.CODE_USER_NULL_ONSER, Host.call(HttpInterface.TASK_USER_LOGING_STRING, "nobody", "x").getErr_code());
		assertFalse(Host.call(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "secret").isErr());
		String uid = GeneralUtil.getUid(context);
		assertEquals("reader1", DataCenterHelper.getUserInfo(context, uid).getUsername());

		// The change-password task checks the old password first; the later login with "new" shows
		// the change took effect.
		assertEquals(BeanParent.CODE_PASSWORD_ERR, Host.call(HttpInterface.TASK_USER_CHANGE_PASS, uid, "bad", "new").getErr_code());
		assertFalse(Host.call(HttpInterface.TASK_USER_CHANGE_PASS, uid, "secret", "new").isErr());
		assertFalse(Host.call(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "new").isErr());
		assertFalse(Host.call(HttpInterface.TASK_USER_UPLOAD_AVATAR, uid, "aGVsbG8=").isErr());
		assertFalse(Host.call(HttpInterface.TASK_USER_BIND_MOBILE, uid, "13800000000").isErr());
		assertEquals("13800000000", ((UserMobile) Host.call(HttpInterface.TASK_USER_GET_MOBILE, uid)).getMobile());

		// Coins are set on the server's user directly; the coin task copies the balance into the
		// local user row, where it reads as the string 7.
		host.server.users.get(uid).coin = 7;
		assertFalse(Host.call(HttpInterface.TASK_USER_COIN_STRING, uid).isErr());
		assertEquals("7", DataCenterHelper.getUserInfo(context, uid).getUser_coin());

		// an outside account: unknown until bound, then it logs in as the bound user
		assertEquals(BeanParent.CODE_USER_NULL_ONSER,
				Host.call(HttpInterface.TASK_USER_OUT_SITE_LOGING_STRING, "2088A", "alipay").getErr_code());
		// Binding links the outside id 2088A on alipay to reader1, and the outside id is recorded
		// as GlobeSet's login uid.
		assertFalse(Host.call(HttpInterface.TASK_USER_BINDER_USER_STRING, uid, "reader1", "new", "2088A", "alipay", null, null).isErr());
		assertEquals("2088A", GlobeSet.getInstance(context).getLogingUid());
		// Clearing the saved uid means the uid checked next can only have come from the outside
		// login.
		GeneralUtil.saveUid(context, "");
		assertFalse(Host.call(HttpInterface.TASK_USER_OUT_SITE_LOGING_STRING, "2088A", "alipay").isErr());
		assertEquals(uid, GeneralUtil.getUid(context));

		assertFalse(Host.call(HttpInterface.TASK_USER_GET_ALIPAY_INFO_STRING, "code1").isErr());
		assertNotNull(GlobeSet.getInstance(context).readAlipayToken().getAccess_token());

		// the quick login keeps one user per device
		String quick = login();
		assertNotEquals(uid, quick);
		// The first quick login on this device makes an account separate from reader1's; after the
		// uid is cleared, a second quick login returns that same account.
		GeneralUtil.saveUid(context, "");
		assertEquals(quick, login());
	}

	@Test
	public void bookshelfCalls() throws Exception {
		String uid = login();
		assertFalse(Host.call(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "1201").isErr());
		assertFalse(Host.call(HttpInterface.TASK_USER_FAVORITE_GET_STRING, uid).isErr());
		// The favourite fetch fills UserBooks with rows for this uid, carrying the book id and its
		// title.
		Cursor c = context.getContentResolver().query(DataCenter.UserBooks.CONTENT_URI,
				new String[] { "bid", "title_name", "category" }, "uid = ?", new String[] { uid }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("1201", c.getString(0));
		assertEquals("灯塔守夜人", c.getString(1));
		c.close();

		for (String task : new String[] { HttpInterface.TASK_USER_FAVORITE_DEL_STRING,
				HttpInterface.TASK_USER_FAVORITE_BATCHDEL_STRING }) {
			// Each pass empties the local shelf and re-adds the book, so the fetch after the
			// removal shows whether the server still lists it.
			context.getContentResolver().delete(DataCenter.UserBooks.CONTENT_URI, null, null);
			Host.call(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "1201");
			assertFalse(Host.call(task, uid, "1201").isErr());
			Host.call(HttpInterface.TASK_USER_FAVORITE_GET_STRING, uid);
			c = context.getContentResolver().query(DataCenter.UserBooks.CONTENT_URI, null, null, null, null);
			assertEquals(0, c.getCount());
			c.close();
		}
	}

	@Test
	public void bookCalls() throws Exception {
		String uid = login();
		DataCenterHelper.addBook(context, "1201");
		assertFalse(Host.call(HttpInterface.TASK_BOOK_INFO_STRING, "1201").isErr());
		assertEquals("林小舟", DataCenterHelper.getBook(context, "1201").getAuthor());
		// An unknown book id makes the info task fail with -1100.
		assertEquals(-1100, Host.call(HttpInterface.TASK_BOOK_INFO_STRING, "9999").getErr_code());

		// With the server's dateline unchanged the flag stays clear; once the dateline for 1201
		// differs, the check sets the flag and stores the new dateline as pubtime.
		Host.call(HttpInterface.TASK_BOOK_CHECKUPDATE_STRING, "1201");
		assertFalse(DataCenterHelper.getBook(context, "1201").ismIsUpdate());
		host.server.datelines.put("1201", "1800000000");
		Host.call(HttpInterface.TASK_BOOK_CHECKUPDATE_STRING, "1201");
		Book flagged = DataCenterHelper.getBook(context, "1201");
		assertTrue(flagged.ismIsUpdate());
		assertEquals("1800000000", flagged.getPubtime());

		assertFalse(Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201").isErr());
		assertEquals(69, CatalogueAnalysis.analysisInfos(new File(PathUtils.getBookCataloguePath("1201"))).size());
		// Two free chapters requested in one comma-separated call each land in their own chapter
		// file.
		assertFalse(Host.call(HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, "1201", "101,102").isErr());
		assertTrue(read(PathUtils.getSingleChapterPath("1201", "102")).contains("第二章 起雾"));
		// a VIP chapter is not handed out as a free one
		assertTrue(Host.call(HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, "1201", "201").isErr());

		// The quick-login user starts without coins, so the VIP purchase fails; twice
		// CHAPTER_PRICE then buys exactly 201 and 202.
		assertEquals(BeanParent.CODE_COIN_LESS, Host.call(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_STRING, "1201", "201", uid).getErr_code());
		host.server.users.get(uid).coin = ApiServer.CHAPTER_PRICE * 2;
		assertFalse(Host.call(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_STRING, "1201", "201,202", uid).isErr());
		File vip = new File(PathUtils.getVipChapterPath("1201", "202"));
		// The VIP file's raw text does not contain the chapter id; decrypting it with
		// Constant.password yields JSON keyed by 202.
		assertFalse(read(vip.getPath()).contains("202"));
		assertTrue(new String(DesUtils.desDecrypFile(vip, Constant.password), "UTF-8").startsWith("{\"202\":"));

		// The point purchase is refused until the device's punch call succeeds, after which the
		// same request writes VIP chapter 203.
		assertEquals(BeanParent.CODE_COIN_LESS, Host.call(HttpInterface.TASK_BOOK_POINTPURCHASE_STRING, "1201", "203").getErr_code());
		assertFalse(Host.call(HttpInterface.TASK_USER_PUNCH_STRING, Host.IMEI).isErr());
		assertFalse(Host.call(HttpInterface.TASK_BOOK_POINTPURCHASE_STRING, "1201", "203").isErr());
		assertTrue(new File(PathUtils.getVipChapterPath("1201", "203")).exists());

		assertEquals(BeanParent.CODE_COIN_LESS,
				Host.call(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_VOLUME_STRING, "1201", "201", uid).getErr_code());
		assertTrue(ChapterBuy.getBuyChapter().isEmpty());
		// With 1000 coins the volume purchase succeeds, and the balance must end at 1000 minus 28
		// times CHAPTER_PRICE.
		host.server.users.get(uid).coin = 1000;
		assertFalse(Host.call(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_VOLUME_STRING, "1201", "201", uid).isErr());
		assertTrue(ChapterBuy.getBuyChapter().containsKey("201"));
		// the two chapters bought before are not charged again
		assertEquals(1000 - 28 * ApiServer.CHAPTER_PRICE, host.server.users.get(uid).coin);
	}

	@Test
	public void communityCalls() throws Exception {
		String uid = login();
		assertFalse(Host.call(HttpInterface.TASK_USER_COMMENT_STRING, uid, "1201", "写得真好").isErr());
		// The server records each comment with the text at its end.
		assertTrue(host.server.comments.get(0).endsWith("写得真好"));
		// A reward of 4 fails with no coins and succeeds with 10; the amounts -50 and abc give
		// -1008 without charging, so 10 - 4 = 6 coins remain.
		assertEquals(BeanParent.CODE_COIN_LESS, Host.call(HttpInterface.TASK_USER_REWARD_STRING, uid, "1201", "4").getErr_code());
		host.server.users.get(uid).coin = 10;
		assertFalse(Host.call(HttpInterface.TASK_USER_REWARD_STRING, uid, "1201", "4").isErr());
		for (String cost : new String[] { "-50", "abc" }) {
			assertEquals(-1008, Host.call(HttpInterface.TASK_USER_REWARD_STRING, uid, "1201", cost).getErr_code());
		}
		assertEquals(6, host.server.users.get(uid).coin);
		assertFalse(Host.call(HttpInterface.TASK_USER_FEEDBACK_STRING, uid, "字太小", "qq").isErr());
		// Feedback is recorded with the app version in front of the text, in the form
		// version:1.0;content:<text>.
		assertEquals("version:1.0;content:字太小", host.server.feedback.get(0));
		assertFalse(Host.call(HttpInterface.TASK_USER_PUNCH_STRING, Host.IMEI).isErr());
		// A second punch from the same IMEI is refused with its own code and message.
		BeanParent again = Host.call(HttpInterface.TASK_USER_PUNCH_STRING, Host.IMEI);
		assertEquals(BeanParent.CODE_DEVICE_HAS_PUNCH, again.getErr_code());
		assertEquals(BeanParent.MSG_DEVICE_HAS_PUNCH, again.getErr_msg());
	}

	@Test
	public void systemAndOrderCalls() throws Exception {
		String uid = login();
		AppVersion version = (AppVersion) Host.call(HttpInterface.TASK_SYS_VERSION_STRING);
		assertEquals("1.0", version.getVersion());
		// The version's download url is the API url with app.apk appended.
		assertEquals(AppConfig.getApiUrl() + "app.apk", version.getUrl());
		assertFalse(Host.call(HttpInterface.TASK_SYS_POP_STRING).isErr());
		assertTrue(read(AppConfig.getPopFile()).contains("灯塔守夜人"));
		assertFalse(Host.call(HttpInterface.TASK_SMS_PRICE_STRING).isErr());
		assertTrue(read(PathUtils.getSmsPircePath()).contains("10658000"));

		// Each of the five order tasks leaves one unpaid order on the server for this uid; none is
		// paid, so the user's coins stay at 0.
		assertFalse(Host.call(HttpInterface.TASK_SYS_ALIOPAY__STRING, uid, "u", "2", null).isErr());
		assertFalse(Host.call(HttpInterface.TASK_SYS_ALIOPAY2__STRING, uid, "u", "2", null, null, null).isErr());
		assertNotNull(GlobeSet.getInstance(context).readAlipayToken().getAccess_token());
		// The TenPay reply carries the order key, which indexes host.server.orders.
		String tenpay = ((QQBean.TenPay) Host.call(HttpInterface.TASK_GET_TENPAY_ORDER_STRING, uid, "u", "2", null)).getOrder();
		assertTrue(tenpay, host.server.orders.get(tenpay).startsWith("unpaid"));
		assertFalse(Host.call(HttpInterface.TASK_SMS_PRE_ORDER_STRING, uid, "u", "5").isErr());
		assertFalse(Host.call(HttpInterface.TASK_SYS_EFT_SNS_ORE_ORDER_STRING, uid, "u", "5", null).isErr());
		assertEquals(5, host.server.orders.size());
		for (String order : host.server.orders.values()) {
			assertTrue(order.startsWith("unpaid " + uid));
		}
		assertEquals(0, host.server.users.get(uid).coin);
	}

	@Test
	public void anUnreachableServerGivesATimeoutAndAnUnknownTaskIsRefused() throws Exception {
		// With the server stopped, the login fails with CODE_TIMEOUT rather than throwing.
		host.server.stop();
		assertEquals(BeanParent.CODE_TIMEOUT, Host.call(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "secret").getErr_code());
		HttpInterfaceTask task = new HttpInterfaceTask(context);
		// Called directly, doInBackground throws RuntimeException for the name 12345 and
		// IllegalArgumentException for login.
		assertThrows(RuntimeException.class, () -> task.doInBackground("12345"));
		assertThrows(IllegalArgumentException.class, () -> task.doInBackground("login"));
		// A new server replaces the stopped one on host.server.
		host.server = Host.startServer();
	}
}
