/*
 * Tests the chapter catalogue for book 1201 after a normal launch: how it groups free and VIP
 * chapters, what a chapter tap does depending on whether a tid was passed in, and how it behaves
 * when its catalogue file is missing. open builds the activity with the given tid. groups reads
 * the group count straight from the list's adapter and returns 0 when there is no list or adapter,
 * so tests can poll it with idleUntil while the catalogue loads.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.Host;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentChapterResultInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Each test gets a running API server and a set-up device; a test that restarts the server
	 * stores the new one back here.
	 */
	@Rule
	public Host.Phone host = new Host.Phone();
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The launch's first-run copy leaves a catalogue file for book 1201, which the
		// missing-catalogue test deletes.
		Host.launch();
	}

	private Xs8_BookChapterActivity open(int tid) {
		Intent intent = new Intent(context, Xs8_BookChapterActivity.class);
		// A tid of Integer.MAX_VALUE opens the catalogue as from the front page; any other tid
		// opens it as from the reader at that chapter.
		new IntentReadbookInfo(1201, tid).writeToIntent(intent);
		return Robolectric.buildActivity(Xs8_BookChapterActivity.class, intent).setup().get();
	}

	private static ExpandableListView list(Activity catalogue) {
		return (ExpandableListView) catalogue.findViewById(R.id.reader_chapter_list);
	}

	private static int groups(Activity catalogue) {
		ExpandableListView list = list(catalogue);
		// The failure page has no list, and before loading the list may have no adapter, so both
		// cases count as 0 groups.
		return list == null || list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void refreshLoadsFreeAndVipGroupsWithTheReadChapterHighlighted() throws Exception {
		// Records tid 103 as book 1201's read chapter in the book table; the catalogue highlights
		// that chapter.
		ContentValues read = new ContentValues();
		read.put("readtext", "103");
		context.getContentResolver().update(DataCenter.Book.CONTENT_URI, read, "id = ?", new String[] { "1201" });
		Xs8_BookChapterActivity catalogue = open(Integer.MAX_VALUE);
		// Before the refresh the catalogue shows a single group.
		assertEquals(1, groups(catalogue));
		catalogue.findViewById(R.id.refresh).performClick();
		// Refresh fetches the full list; polling groups waits until both VIP groups arrive.
		assertTrue(Host.idleUntil(() -> groups(catalogue) == 3, 10000));

		ExpandableListView list = list(catalogue);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The groups hold 4, 30 and 35 chapters, which makes chapter numbers 1-4, 5-34 (4+30) and
		// 35-69 (34+35).
		assertEquals(4, adapter.getChildrenCount(0));
		assertEquals(30, adapter.getChildrenCount(1));
		assertEquals(35, adapter.getChildrenCount(2));
		View free = adapter.getGroupView(0, false, null, list);
		assertEquals("1-4章", text(free, R.id.chapter_num));
		// A free group has an empty buy label; a VIP group not yet bought shows the buy label.
		assertEquals("", text(free, R.id.is_chapter_buy));
		View vip = adapter.getGroupView(2, false, null, list);
		assertEquals("35-69章", text(vip, R.id.chapter_num));
		assertEquals("购买", text(vip, R.id.is_chapter_buy));
		// Child 2 of group 0 is tid 103, the read chapter, and takes the highlight colour; child 1
		// keeps the normal colour.
		TextView readChapter = (TextView) adapter.getChildView(0, 2, false, null, list)
				.findViewById(R.id.reader_chapter_list_item_title);
		assertEquals(0xFFFF6600, readChapter.getCurrentTextColor());
		TextView other = (TextView) adapter.getChildView(0, 1, false, null, list)
				.findViewById(R.id.reader_chapter_list_item_title);
		assertEquals(0xFF2F2F2F, other.getCurrentTextColor());
	}

	@Test
	public void aTapOpensTheReaderThereOrHandsTheTidBackToTheReader() throws Exception {
		Xs8_BookChapterActivity fromFront = open(Integer.MAX_VALUE);
		ExpandableListView list = list(fromFront);
		((ExpandableListView.OnChildClickListener) list.getExpandableListAdapter()).onChildClick(list, null, 0, 1, 1);
		// The adapter itself is the child-click listener. Opened with no tid, a tap on group 0's
		// child 1 starts the reader at that chapter, tid 102.
		Intent reader = shadowOf(fromFront).getNextStartedActivity();
		assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(102, IntentReadbookInfo.getInfo(reader).getTid());

		// Opened with tid 101, as the reader opens it, a tap starts no reader: the catalogue
		// finishes with RESULT_OK and hands back child 2's tid, 103, as its result.
		Xs8_BookChapterActivity fromReader = open(101);
		list = list(fromReader);
		((ExpandableListView.OnChildClickListener) list.getExpandableListAdapter()).onChildClick(list, null, 0, 2, 2);
		assertTrue(fromReader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fromReader).getResultCode());
		assertEquals(103, IntentChapterResultInfo.getInfo(shadowOf(fromReader).getResultIntent()).getTid());
	}

	@Test
	public void aMissingCatalogueIsFetchedAndOfflineTheFailurePageRetriesAndGoesBack() throws Exception {
		File file = new File(PathUtils.getBookCataloguePath("1201"));
		// delete returning true also proves the launch left the file in place.
		assertTrue(file.delete());
		Xs8_BookChapterActivity fetched = open(Integer.MAX_VALUE);
		// With the file gone and the network up, opening fetches the catalogue from the server.
		assertTrue(Host.idleUntil(() -> groups(fetched) == 3, 10000));

		assertTrue(file.delete());
		// Offline with no file, the catalogue shows its failure page at once instead of fetching.
		Host.online(false);
		Xs8_BookChapterActivity offline = open(Integer.MAX_VALUE);
		assertEquals("加载目录失败", text(offline.getWindow().getDecorView(), R.id.faied_deital_info));
		offline.findViewById(R.id.reader_init_faied_updata).performClick();
		// The retry button checks the network first and only toasts while offline; once online,
		// the same button loads all three groups.
		assertEquals("请联网再试", ShadowToast.getTextOfLatestToast());
		Host.online(true);
		offline.findViewById(R.id.reader_init_faied_updata).performClick();
		assertTrue(Host.idleUntil(() -> groups(offline) == 3, 10000));

		// online, with the server not answering: one try, then the failure page
		assertTrue(file.delete());
		// With the server stopped while online, the one fetch fails and the failure page appears;
		// idleUntil only waits, and the assertion below checks the page.
		host.server.stop();
		Xs8_BookChapterActivity refused = open(Integer.MAX_VALUE);
		Host.idleUntil(() -> refused.findViewById(R.id.faied_deital_info) != null, 10000);
		assertEquals("加载目录失败", text(refused.getWindow().getDecorView(), R.id.faied_deital_info));
		// The restarted server is stored back in host.server, so the rule's after stops this one.
		host.server = Host.startServer();

		Host.online(false);
		// The file is still gone from the refused step, so offline the failure page shows straight
		// away, and its back button finishes the activity.
		Xs8_BookChapterActivity back = open(Integer.MAX_VALUE);
		back.findViewById(R.id.reader_init_faied_back).performClick();
		assertTrue(back.isFinishing());
	}
}
