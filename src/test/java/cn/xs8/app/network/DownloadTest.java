/*
 * Runs HttpDownloadService against host.server after a full launch and follows each download
 * through the broadcasts the service sends and the is_downloading value it stores in the download
 * table. HttpDownloadM's request methods start the service by intent; Host.runStartedService runs
 * it, and later requests reach the same service when the next started intent is delivered through
 * startCommand. The service works on its own thread, so every check polls: awaitReport scans the
 * recorded broadcasts and awaitState rereads the stored state.
 */
package cn.xs8.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.xs8.app.Host;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public Host.Phone host = new Host.Phone();
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// After the launch has copied the book, chapters 102 and 103 are removed so that downloads
		// have files to fetch; each delete must succeed, which proves both were copied.
		Host.launch();
		for (String tid : new String[] { "102", "103" }) {
			assertTrue(new File(PathUtils.getSingleChapterPath("1201", tid)).delete());
		}
	}

	/**
	 * Returns the last broadcast that has the download action and this report code, or null if
	 * none arrives within 20000 ms.
	 */
	private HttpDownloadM.BroadCastWrap awaitReport(int report) throws InterruptedException {
		HttpDownloadM.BroadCastWrap[] found = new HttpDownloadM.BroadCastWrap[1];
		Host.idleUntil(() -> {
			List<Intent> sent;
			try {
				// the service broadcasts from its own thread
				sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
			} catch (ConcurrentModificationException e) {
				// A copy cut short by a concurrent broadcast is simply retried on the next poll.
				return false;
			}
			for (Intent intent : sent) {
				HttpDownloadM.BroadCastWrap w = HttpDownloadM.BroadCastWrap.getInfo(intent.getExtras());
				// Every recorded broadcast is scanned, so a report sent earlier in the test also
				// matches unless the list has been cleared.
				if (HttpDownloadM.BROADCAST_ACTION_ID.equals(intent.getAction()) && w.getReport() == report) {
					found[0] = w;
				}
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	private int storedState(String bid) {
		// Reads is_downloading from the first download row for the book.
		Cursor c = context.getContentResolver().query(DataCenter.DownLoad.CONTENT_URI,
				new String[] { "is_downloading" }, "bid = ?", new String[] { bid }, null);
		c.moveToFirst();
		int state = c.getInt(0);
		c.close();
		return state;
	}

	/** The service stores the state right after its broadcast, from its own thread. */
	private void awaitState(String bid, int state) throws InterruptedException {
		// Polls for up to 5000 ms and then asserts, so a timeout fails showing the expected and
		// the actual state.
		Host.idleUntil(() -> storedState(bid) == state, 5000);
		assertEquals(state, storedState(bid));
	}

	@Test
	public void aWholeFreeBookDownloadsToFullWithASuccessBroadcast() throws Exception {
		HttpDownloadM.downLoadBook("1201", HttpDownloadM.Config.ONLY_FREE);
		ServiceController<HttpDownloadService> controller = Host.runStartedService();
		assertEquals("1201", awaitReport(HttpDownloadM.BroadCastWrap.REPORT_SUCESS).getBid());
		assertEquals(100, awaitReport(HttpDownloadM.BroadCastWrap.REPORT_PROGRESS).getProcess());
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "103")).exists());
		// 16711696 is the state this test expects after a success, and 16711712 the state it
		// expects after each failure below.
		awaitState("1201", 16711696);

		// a later request that finds no network fails only itself, not the finished book
		Host.online(false);
		HttpDownloadM.downLoadBook("1202", HttpDownloadM.Config.ONLY_FREE);
		// The second request goes to the same service: the next started intent is delivered with
		// start id 2.
		controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		awaitState("1202", 16711712);
		assertEquals(16711696, storedState("1201"));
	}

	@Test
	public void aChapterRangeOfAPartlyCachedBookDownloadsWithASuccessBroadcast() throws Exception {
		// The catalogue is fetched first, as it is in each range and VIP test below.
		Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201");
		HttpDownloadM.downLoadBookVol("1201", "102", "103");
		Host.runStartedService();
		assertEquals("1201", awaitReport(HttpDownloadM.BroadCastWrap.REPORT_SUCESS).getBid());
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "103")).exists());
		// Only the range is fetched: chapter 201 lies outside it and gets no file.
		assertFalse(new File(PathUtils.getSingleChapterPath("1201", "201")).exists());
	}

	@Test
	public void aVipDownloadFailsWithoutALoginAndWithoutCoins() throws Exception {
		Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201");
		String uid = GeneralUtil.getUid(context);
		// With the uid cleared there is no login, so the VIP request fails with the not-logged-in
		// cause and stores the failed state.
		GeneralUtil.saveUid(context, "");
		HttpDownloadM.downLoadBook("1201", HttpDownloadM.Config.CONTENT_VIP);
		Host.runStartedService();
		assertEquals("您没有登录，不可以下载VIP章节", awaitReport(HttpDownloadM.BroadCastWrap.REPORT_FAIL).getFail_cause());
		awaitState("1201", 16711712);

		// Clearing the recorded broadcasts stops the first failure from satisfying the next wait.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		GeneralUtil.saveUid(context, uid);
		HttpDownloadM.downLoadBook("1201", HttpDownloadM.Config.CONTENT_VIP);
		HttpDownloadService service = Host.runStartedService().get();
		assertEquals("小说币不足", awaitReport(HttpDownloadM.BroadCastWrap.REPORT_FAIL).getFail_cause());
		// Chapter 103, deleted in setUp, is back on disk even though the request ended in failure.
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "103")).exists());
		// the book's other batches are dropped with it, not left for the next book
		assertTrue(service.tidsVip.isEmpty());
	}

	@Test
	public void aPauseMovesTheBookToThePausedListAndAResumeOnANewServiceFinishesIt() throws Exception {
		Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201");
		// 1000 coins on the logged-in user let the VIP chapters be bought.
		host.server.users.get(GeneralUtil.getUid(context)).coin = 1000;
		HttpDownloadM.downLoadBook("1201", HttpDownloadM.Config.CONTENT_VIP);
		ServiceController<HttpDownloadService> controller = Host.runStartedService();
		HttpDownloadService service = controller.get();
		// a batch a second, so that the pause comes while the book is downloading
		service.mTimeSleep = 1000;
		// Waiting for the first current-chapter report ensures the pause arrives while the book is
		// mid-download.
		awaitReport(HttpDownloadM.BroadCastWrap.REPORT_DOWNLOAD_CUR);
		HttpDownloadM.downLoadBookPause("1201");
		controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		assertEquals("1201", awaitReport(HttpDownloadM.BroadCastWrap.REPORT_PAUSE).getBid());
		// After the pause the book is the only entry in mPauseQueue, and the download queue and
		// both pending id lists are empty.
		assertEquals(1, service.mPauseQueue.size());
		assertTrue(service.mDownQueue.isEmpty());
		assertTrue(service.tids.isEmpty() && service.tidsVip.isEmpty());

		// the paused service stopped itself: a new one resumes in the book's stored mode
		HttpDownloadM.downLoadBook("1201", HttpDownloadM.Config.CONTENT_RELOAD);
		Host.runStartedService();
		// The success report, together with chapters 102 and 265 on disk, shows the resumed
		// download finished the book.
		assertEquals("1201", awaitReport(HttpDownloadM.BroadCastWrap.REPORT_SUCESS).getBid());
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "102")).exists());
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "265")).exists());
	}
}
