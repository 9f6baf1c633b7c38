/*
 * Drives the catalogue's chapter-purchase flow against the test server. setUp launches the app as
 * a phone would, fetches book 1201's chapter list through the app's own request task, and opens
 * the catalogue with no chapter given. Each test taps a group's buy button through buy, which
 * waits out the purchase check. It then pays by coins, Alipay or SMS and checks the toast, the
 * group's label and the bought-chapter file, and for coins the download service the app starts.
 * Group views are rebuilt from the adapter each time, so their labels show the current state.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.Host;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.IntentHttpDownloadInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.ChapterBuy;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.stubs.AlipayService;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	/**
	 * Starts the API server and sets up the device before each test, and stops the server after,
	 * so a test can change host.server's users and read its orders.
	 */
	@Rule
	public Host.Phone host = new Host.Phone();
	Context context = RuntimeEnvironment.getApplication();
	Xs8_BookChapterActivity catalogue;
	ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		Host.launch();
		// Fetches book 1201's full chapter list before the catalogue opens, so the tests find VIP
		// groups 1 and 2 to buy.
		Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201");
		Intent intent = new Intent(context, Xs8_BookChapterActivity.class);
		// Integer.MAX_VALUE as tid opens the catalogue with no current chapter given.
		new IntentReadbookInfo(1201, Integer.MAX_VALUE).writeToIntent(intent);
		catalogue = Robolectric.buildActivity(Xs8_BookChapterActivity.class, intent).setup().get();
		list = (ExpandableListView) catalogue.findViewById(R.id.reader_chapter_list);
	}

	/**
	 * Builds a fresh group view from the adapter on each call, so the label reflects the bought
	 * state now, not the state when the list was first drawn.
	 */
	private String buyLabel(int group) {
		return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list)
				.findViewById(R.id.is_chapter_buy)).getText().toString();
	}

	/** Taps the group's buy button and waits for the purchase check; returns the buy dialog. */
	private Dialog buy(int group) throws InterruptedException {
		// The click goes to a freshly built view that is not attached to the list, so the button's
		// listener must come from the adapter's getGroupView.
		list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.is_chapter_buy).performClick();
		// Several dialogs may have been shown by this point; reduce keeps the last
		// ChapterBuyActivity shown, and get throws if there is none.
		Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChapterBuyActivity)
				.reduce((a, b) -> b).get();
		// Waits for the purchase check started by the tap before any assertion on the dialog.
		awaitProgress();
		return dialog;
	}

	private static void awaitProgress() throws InterruptedException {
		// Captures whichever dialog is latest at call time, so this must run right after the step
		// that shows the progress. idleUntil's false on timeout is ignored, which leaves any
		// failure to the caller's assertions.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !progress.isShowing(), 10000);
	}

	@Test
	public void withNoCoinsTheDialogStaysAndAlipayAnswersUnpaid() throws Exception {
		// With no coins set for the user on the server, the check does not finish the purchase,
		// and the buy dialog stays open for another way to pay.
		Dialog dialog = buy(1);
		assertTrue(dialog.isShowing());
		// Alipay is installed only now, so the payer's bind reaches the recording service, whose
		// orders list gets each order string sent.
		AlipayService alipay = Host.installAlipay();
		dialog.findViewById(R.id.inner_alipay_commit).performClick();
		assertTrue(Host.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, alipay.orders.size());
		// The order string carries the server's order id A1, which the server still records as
		// unpaid, so the group stays unbought and nothing is saved.
		assertTrue(alipay.orders.get(0).contains("A1"));
		assertTrue(host.server.orders.get("A1").startsWith("unpaid"));
		assertEquals("购买", buyLabel(1));
		assertTrue(ChapterBuy.getBuyChapter().isEmpty());
	}

	@Test
	public void withCoinsTheGroupIsBoughtAndItsChaptersDownload() throws Exception {
		// Gives the logged-in user's server account 1000 coins, enough for the coin path to finish
		// without a payment dialog.
		host.server.users.get(GeneralUtil.getUid(context)).coin = 1000;
		// the last group, which takes the 5 chapters left over
		Dialog dialog = buy(2);
		// Success closes the dialog, and the toast reports the group's chapter range, 35 to 69.
		assertEquals("您已购买 35-69 章成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals("已购买", buyLabel(2));
		assertEquals("购买", buyLabel(1));
		// The group's first tid, 231, is now in the bought-chapter file.
		assertTrue(ChapterBuy.getBuyChapter().containsKey("231"));

		// peek leaves the started intent queued, so runStartedService below can still take it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		IntentHttpDownloadInfo info = IntentHttpDownloadInfo.getInfo(started);
		assertEquals(HttpDownloadM.Todo.DOWNLOAD_VOL, info.getTodo());
		// The volume download covers tids 231 to 265, 35 tids, matching chapter numbers 35 to 69.
		assertEquals("231", info.getTid_start());
		assertEquals("265", info.getTid_end());
		Host.runStartedService();
		assertTrue(Host.idleUntil(() -> new File(PathUtils.getSingleChapterPath("1201", "265")).exists(), 20000));
		// Tid 230 lies outside the bought range, so it is not downloaded.
		assertFalse(new File(PathUtils.getSingleChapterPath("1201", "230")).exists());
	}

	@Test
	public void withNoLoginItLogsInFirst() throws Exception {
		// Keeps the current uid, then clears it, which GeneralUtil treats as logged out.
		String uid = GeneralUtil.getUid(context);
		GeneralUtil.saveUid(context, "");
		Dialog dialog = buy(1);
		// The tap logs in first; once a uid is back, the purchase check runs, and its progress is
		// awaited.
		Host.idleUntil(() -> GeneralUtil.isLogin(context), 10000);
		awaitProgress();
		// The login restores the same uid for this device.
		assertEquals(uid, GeneralUtil.getUid(context));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void theSmsChoicesSendTheServersOrderOrReachTheSdk() throws Exception {
		// With comment_pay_dianxin chosen, commit requests an order and then shows a confirmation
		// alert; only its positive button sends the SMS whose number and text are checked below.
		Dialog dialog = buy(1);
		((RadioGroup) dialog.findViewById(R.id.comment_pay_sms_content)).check(R.id.comment_pay_dianxin);
		dialog.findViewById(R.id.inner_alipay_commit).performClick();
		awaitProgress();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10659000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("XS8#E1#5", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		((RadioGroup) dialog.findViewById(R.id.comment_pay_sms_content)).check(R.id.comment_pay_yidong);
		// With comment_pay_yidong chosen, no SMS is checked; the flow ends in the toast below, the
		// server's order S2 stays unpaid and the group stays unbought.
		dialog.findViewById(R.id.inner_alipay_commit).performClick();
		assertTrue(Host.idleUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(host.server.orders.get("S2").startsWith("unpaid"));
		assertEquals("购买", buyLabel(1));
	}
}
