package cn.xs8.app.reader.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import app.comment.R;

import cn.xs8.app.activity.Xs8_BaseActivity;
import cn.xs8.app.activity.Xs8_BookChapterActivity;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.content.IntentChapterResultInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.ui.ReaderBookView;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.DesUtils;
import cn.xs8.app.utils.GeneralUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * The reader: shows one chapter of the book in ReaderBookView, turns pages on touch, moves along
 * the catalogue, fetches chapters not on storage and keeps the read position.
 */
public class BookReaderActivity extends Xs8_BaseActivity {
	private static final int REQUEST_CATALOGUE = 1;

	String mBid;
	List<BookCatalogue> mCatalogue;
	int mIndex;
	/** Until a chapter is shown, one that cannot be shown closes the reader. */
	boolean mShown;
	ReaderBookView mReaderView;

	@Override
	protected int getLayout() {
		return R.layout.xs8_reader;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentReadbookInfo info = IntentReadbookInfo.getInfo(getIntent());
		mBid = String.valueOf(info.getBid());
		mReaderView = (ReaderBookView) findViewById(R.id.book_reader_content);
		findViewById(R.id.reader_catalogue).setOnClickListener(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mReaderView.initPage(0, dm.widthPixels, dm.heightPixels);
		if (!readCatalogue()) {
			showText("加载目录失败");
			finish();
			return;
		}
		String tid = String.valueOf(info.getTid());
		// Integer.MAX_VALUE opens the saved read position.
		if (info.getTid() == Integer.MAX_VALUE) {
			Book book = DataCenterHelper.getBook(this, mBid);
			tid = book == null ? null : book.getmReadText();
		}
		openChapter(indexOf(tid));
	}

	/** Reads the stored catalogue (the catalogue screen may refresh it); false when it cannot. */
	private boolean readCatalogue() {
		try {
			mCatalogue = CatalogueAnalysis.analysisInfos(new File(PathUtils.getBookCataloguePath(mBid)));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The tid's place in the catalogue; the first chapter when it is not there. */
	private int indexOf(String tid) {
		for (int i = 0; i < mCatalogue.size(); i++) {
			if (mCatalogue.get(i).getTid().equals(tid)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Opens the chapter offset places from the current one; false when there is none.
	 */
	public boolean toChapter(int offset) {
		int index = mIndex + offset;
		if (index < 0 || index >= mCatalogue.size()) {
			return false;
		}
		openChapter(index);
		return true;
	}

	private void openChapter(final int index) {
		final BookCatalogue chapter = mCatalogue.get(index);
		final File file = new File(PathUtils.getSingleChapterPath(mBid, chapter.getTid()));
		if (!file.exists()) {
			new HttpInterfaceTask(this, new HttpInterfaceListener() {
				public void onResult(BeanParent parent) {
					if (parent.isErr()) {
						notShown(parent.getErr_code() == BeanParent.CODE_TIMEOUT ? "连接超时" : parent.getErr_msg());
					} else if (file.exists()) {
						openChapter(index);
					}
				}
			}).setMessage("正在加载章节...").execute(chapter.isVip() ? HttpInterface.TASK_BOOK_CHAPTER_GETVIP_STRING
					: HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, mBid, chapter.getTid(), GeneralUtil.getUid(this));
			return;
		}
		try {
			byte[] data = chapter.isVip() ? DesUtils.desDecrypFile(file, Constant.password)
					: Files.readAllBytes(file.toPath());
			JSONObject json = new JSONObject(new String(data, "UTF-8")).getJSONObject(chapter.getTid());
			mIndex = index;
			mReaderView.readPage(new ChapterInfo(chapter.getTid(), json.getString("title"), json.getString("content")));
			mShown = true;
			ContentValues values = new ContentValues();
			values.put("readtext", chapter.getTid());
			getContentResolver().update(DataCenter.Book.CONTENT_URI, values, "id = ?", new String[] { mBid });
		} catch (Exception e) {
			e.printStackTrace();
			notShown("章节读取失败");
		}
	}

	/**
	 * A chapter that cannot be shown: the message, and a later chapter opens at its first page;
	 * with none shown yet, the reader closes.
	 */
	private void notShown(String message) {
		showText(message);
		mReaderView.mToLastPage = false;
		if (!mShown) {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The press time decides between a tap and a drag.
		mReaderView.touchEvent(event, false, event.getEventTime() - event.getDownTime());
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.reader_catalogue) {
			Intent intent = new Intent(this, Xs8_BookChapterActivity.class);
			new IntentReadbookInfo(Integer.parseInt(mBid), Integer.parseInt(mCatalogue.get(mIndex).getTid()))
					.writeToIntent(intent);
			startActivityForResult(intent, REQUEST_CATALOGUE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int tid = IntentChapterResultInfo.getInfo(data).getTid();
		if (requestCode == REQUEST_CATALOGUE && tid != Integer.MAX_VALUE) {
			readCatalogue();
			openChapter(indexOf(String.valueOf(tid)));
		}
	}
}
