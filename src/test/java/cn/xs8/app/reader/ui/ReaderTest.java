/*
 * Drives the book reader end to end under Robolectric against the host's local API server. Each
 * test opens BookReaderActivity on book 1201 at a chapter, feeds it touches or activity results,
 * and then reads back the shown page, the page index and the chapter saved as the book's read
 * position. Chapters 101 to 103 are free and 201 is a VIP chapter the server charges for. Fetch,
 * purchase and failure paths are reached by deleting chapter files, setting a user's coins or
 * stopping the server.
 */
package cn.xs8.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.comment.R;

import cn.xs8.app.Host;
import cn.xs8.app.activity.SingleAnzhi_MainActivity;
import cn.xs8.app.activity.Xs8_BookChapterActivity;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentChapterResultInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.stubs.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: pages are laid out by real text measurement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	@Rule
	public Host.Phone host = new Host.Phone();
	Context context = RuntimeEnvironment.getApplication();
	Intent front;

	@Before
	public void setUp() throws Exception {
		front = Host.launch();
	}

	/**
	 * Starts the reader straight on one chapter of book 1201 through the same intent extras the
	 * app writes.
	 */
	private BookReaderActivity open(int tid) {
		Intent intent = new Intent(context, BookReaderActivity.class);
		new IntentReadbookInfo(1201, tid).writeToIntent(intent);
		return Robolectric.buildActivity(BookReaderActivity.class, intent).setup().get();
	}

	private static ReaderBookView view(Activity reader) {
		return (ReaderBookView) reader.findViewById(R.id.book_reader_content);
	}

	/**
	 * Joins the lines the view holds for its current page, so assertions compare the whole page
	 * text.
	 */
	private static String page(Activity reader) {
		return String.join("", view(reader).mCurrentPageStrings);
	}

	/**
	 * The chapter tid stored as the book's read position, which shows the chapter the reader last
	 * saved.
	 */
	private String readText() {
		return DataCenterHelper.getBook(context, "1201").getmReadText();
	}

	/** A touch from x0 to x1 held for the given time, then the turn's animation run out. */
	private static void touch(Activity reader, float x0, float x1, long held) {
		long down = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(down, down + held / 2, MotionEvent.ACTION_MOVE, x1, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(down, down + held, MotionEvent.ACTION_UP, x1, 200, 0));
		// Lets queued main-thread work and 400 ms of animation time pass. computeScroll is then
		// called by hand, because no frames are drawn here to call it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		view(reader).computeScroll();
		view(reader).computeScroll();
	}

	@Test
	public void readFromTheFrontPageShowsTheFirstChapterAndSavesThePosition() throws Exception {
		SingleAnzhi_MainActivity main = Robolectric.buildActivity(SingleAnzhi_MainActivity.class, front).setup().get();
		main.findViewById(R.id.inner_to_reader).performClick();
		Activity reader = Robolectric.buildActivity(BookReaderActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertTrue(page(reader), page(reader).startsWith("阿澈十五岁那年的秋天"));
		// Showing the first chapter is enough to save 101 as the read position.
		assertEquals("101", readText());
	}

	@Test
	public void tapsTurnPagesAndCrossIntoTheNextAndPreviousChapters() throws Exception {
		BookReaderActivity reader = open(101);
		ReaderBookView view = view(reader);
		int pages = view.getPageCount();
		assertTrue(pages >= 2);
		String first = page(reader);
		// x=240 is a forward tap and x=60 a backward one; 50 ms with no travel counts as a tap,
		// not a drag.
		touch(reader, 240, 240, 50);
		assertEquals(1, view.mPageIndex);
		assertNotEquals(first, page(reader));
		touch(reader, 60, 60, 50);
		assertEquals(first, page(reader));
		// From page 0, pages-1 taps reach the last page and one more crosses into 102. With 3
		// pages, for example, the third tap opens 102 at its first page.
		for (int i = 0; i < pages; i++) {
			touch(reader, 240, 240, 50);
		}
		assertEquals("102", readText());
		assertTrue(page(reader).startsWith("第三天夜里"));
		// Turning back from 102's first page lands on 101's last page, index pages-1, not on its
		// start.
		touch(reader, 60, 60, 50);
		assertEquals("101", readText());
		assertEquals(pages - 1, view.mPageIndex);

		// a turn back that cannot be shown leaves the next chapter opening at its first page
		touch(reader, 240, 240, 50);
		// With 101 neither on storage nor fetchable, the coming backward turn must fail.
		assertTrue(new File(PathUtils.getSingleChapterPath("1201", "101")).delete());
		host.server.stop();
		touch(reader, 60, 60, 50);
		// The failure shows as a connection-timeout toast; idleUntil waits up to 10 s for it.
		assertTrue(Host.idleUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// 102 is still open at page 0, so this many forward taps must end exactly on 103's first
		// page.
		for (int i = view.getPageCount(); i > 0; i--) {
			touch(reader, 240, 240, 50);
		}
		assertEquals("103", readText());
		assertEquals(0, view.mPageIndex);
		// Starts a fresh server in place of the stopped one.
		host.server = Host.startServer();
	}

	@Test
	public void aLongDragTurnsByItsDistanceAndAShortOneSpringsBack() throws Exception {
		BookReaderActivity reader = open(101);
		// A 50 px drag held 500 ms springs back. A 250 px leftward drag turns forward, and a 280
		// px rightward one turns back.
		touch(reader, 300, 250, 500);
		assertEquals(0, view(reader).mPageIndex);
		touch(reader, 300, 50, 500);
		assertEquals(1, view(reader).mPageIndex);
		touch(reader, 20, 300, 500);
		assertEquals(0, view(reader).mPageIndex);

		// with song set, a quick drag is settled by its distance as well
		ReaderBookView view = view(reader);
		long down = SystemClock.uptimeMillis();
		// Calls touchEvent directly with song set true. The last argument is the elapsed time in
		// ms (0, 25, 50), which makes this a quick drag.
		view.touchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0), true, 0);
		view.touchEvent(MotionEvent.obtain(down, down + 25, MotionEvent.ACTION_MOVE, 50, 200, 0), true, 25);
		view.touchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 200, 0), true, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		view.computeScroll();
		view.computeScroll();
		assertEquals(1, view.mPageIndex);
		// After settling, the page control's drag offset is back to zero.
		assertEquals(0, ((ReaderBookPageControlLR) view.mPageControl).movedx, 0);
	}

	@Test
	public void theCatalogueOpensForAResultAndTheChosenChapterIsShown() throws Exception {
		// Integer.MAX_VALUE names no chapter. The reader opens on 101 here, and the catalogue
		// request carries that tid.
		BookReaderActivity reader = open(Integer.MAX_VALUE);
		reader.findViewById(R.id.reader_catalogue).performClick();
		Intent catalogue = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(Xs8_BookChapterActivity.class.getName(), catalogue.getComponent().getClassName());
		assertEquals(101, IntentReadbookInfo.getInfo(catalogue).getTid());

		String before = page(reader);
		// An OK result that names no chapter leaves the page as it was.
		shadowOf(reader).receiveResult(catalogue, Activity.RESULT_OK, new Intent());
		assertEquals(before, page(reader));
		Intent result = new Intent();
		new IntentChapterResultInfo(103).writeToIntent(result);
		shadowOf(reader).receiveResult(catalogue, Activity.RESULT_OK, result);
		assertTrue(page(reader).startsWith("整理灯室的时候"));
		assertEquals("103", readText());
		// the saved position is where the reader opens next
		assertTrue(page(open(Integer.MAX_VALUE)).startsWith("整理灯室的时候"));

		// a chapter picked after the catalogue was refreshed there
		assertFalse(Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201").isErr());
		// The refreshed catalogue makes 201 known, and one chapter's price in coins is enough to
		// buy it.
		host.server.users.get(GeneralUtil.getUid(context)).coin = ApiServer.CHAPTER_PRICE;
		new IntentChapterResultInfo(201).writeToIntent(result);
		shadowOf(reader).receiveResult(catalogue, Activity.RESULT_OK, result);
		assertTrue(Host.idleUntil(() -> "201".equals(readText()), 10000));
	}

	@Test
	public void aChapterNotOnStorageIsFetched() throws Exception {
		// The delete must succeed, so 102 is already on storage after launch.
		File chapter = new File(PathUtils.getSingleChapterPath("1201", "102"));
		assertTrue(chapter.delete());
		BookReaderActivity reader = open(102);
		assertTrue(Host.idleUntil(() -> page(reader).startsWith("第三天夜里"), 10000));
		assertTrue(chapter.exists());
	}

	@Test
	public void aVipChapterIsRefusedWithoutCoinsAndReadsBackDecryptedOnceBought() throws Exception {
		// Fetches the catalogue first so that VIP chapter 201 is known to the app.
		assertFalse(Host.call(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "1201").isErr());
		BookReaderActivity refused = open(201);
		// With no coins, the server refuses with a not-enough-coins toast. No chapter file is
		// written and the reader closes.
		assertTrue(Host.idleUntil(() -> "小说币不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(new File(PathUtils.getSingleChapterPath("1201", "201")).exists());
		assertTrue(refused.isFinishing());

		// Exactly one chapter's price, so the purchase leaves 0 coins, as checked at the end.
		host.server.users.get(GeneralUtil.getUid(context)).coin = ApiServer.CHAPTER_PRICE;
		BookReaderActivity reader = open(201);
		assertTrue(Host.idleUntil(() -> "201".equals(readText()), 10000));
		String stored = new String(Files.readAllBytes(new File(PathUtils.getSingleChapterPath("1201", "201")).toPath()), "UTF-8");
		// The stored file lacks the chapter's own tid, so it is not the plain text. The page still
		// shows over 20 characters, so the text is turned back into readable form when read.
		assertFalse(stored.contains("201"));
		assertTrue(page(reader), page(reader).length() > 20);
		assertEquals(0, host.server.users.get(GeneralUtil.getUid(context)).coin);
	}
}
