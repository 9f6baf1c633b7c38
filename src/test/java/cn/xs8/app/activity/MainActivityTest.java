/*
 * Opens the front page with the intent returned by a full Host.launch(), so the book is already
 * installed, and then works its controls. The back key raises a quit dialog: the negative button
 * only dismisses it, while the positive button stops the service named by
 * AppConfig.SERVICE_ACTION_ID and kills the process, which ShadowProcess records instead of
 * carrying out. The read and catalogue buttons are checked through the intents they start. A book
 * whose row has is_update set must fetch its catalogue before the reader opens.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.Host;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public Host.Phone host = new Host.Phone();

	@Test
	public void frontPageShowsTheBookAndBackAsksToQuit() throws Exception {
		SingleAnzhi_MainActivity main = Robolectric.buildActivity(SingleAnzhi_MainActivity.class, Host.launch()).setup().get();
		// The title, author and intro views are filled from the book row that the launch stored.
		assertEquals("灯塔守夜人", ((TextView) main.findViewById(R.id.inner_book_title)).getText().toString());
		assertEquals("作者:林小舟", ((TextView) main.findViewById(R.id.inner_book_author)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.inner_book_info)).getText().toString().startsWith("海边小镇"));

		// The first back press is declined, so the process must survive until the second press.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the work posted by the click run before the dialog is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStoppedService returns the stop request that the shadow application recorded when
		// the positive button was clicked.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(AppConfig.SERVICE_ACTION_ID, stopped.getAction());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void readOpensTheReaderAtTheSavedPositionAndCatalogueOpensTheChapterList() throws Exception {
		SingleAnzhi_MainActivity main = Robolectric.buildActivity(SingleAnzhi_MainActivity.class, Host.launch()).setup().get();
		main.findViewById(R.id.inner_to_reader).performClick();
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1201, IntentReadbookInfo.getInfo(reader).getBid());
		// On a fresh install the reader intent's tid is Integer.MAX_VALUE, not the id of any
		// chapter in the book.
		assertEquals(Integer.MAX_VALUE, IntentReadbookInfo.getInfo(reader).getTid());

		main.findViewById(R.id.inner_to_cataloge).performClick();
		Intent catalogue = shadowOf(main).getNextStartedActivity();
		assertEquals(Xs8_BookChapterActivity.class.getName(), catalogue.getComponent().getClassName());
		assertEquals(1201, IntentReadbookInfo.getInfo(catalogue).getBid());
	}

	@Test
	public void readFetchesTheCatalogueFirstWhenTheBookIsFlaggedForUpdate() throws Exception {
		SingleAnzhi_MainActivity main = Robolectric.buildActivity(SingleAnzhi_MainActivity.class, Host.launch()).setup().get();
		ContentValues flag = new ContentValues();
		flag.put("is_update", 1);
		// The flag is written directly through the provider onto the row the launch created,
		// selected by the book's id column.
		main.getContentResolver().update(DataCenter.Book.CONTENT_URI, flag, "id = ?", new String[] { "1201" });
		main.findViewById(R.id.inner_to_reader).performClick();
		Intent[] reader = new Intent[1];
		// The reader starts only after the catalogue has been fetched, so the intent is polled for
		// up to 10000 ms; the array lets the lambda pass the intent out.
		assertTrue(Host.idleUntil(() -> (reader[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
		assertEquals(BookReaderActivity.class.getName(), reader[0].getComponent().getClassName());
		// Fetching the catalogue clears the flag and leaves a catalogue file that parses into 69
		// entries.
		assertFalse(DataCenterHelper.getBook(main, "1201").ismIsUpdate());
		assertEquals(69, CatalogueAnalysis.analysisInfos(new File(PathUtils.getBookCataloguePath("1201"))).size());
	}
}
