package cn.xs8.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.network.HttpDownloadM;

/**
 * The downloads table: one row per book, with its download config and state.
 */
public class DataCenterDowload {
	private static final String BY_BID = "bid = ?";

	private static Context context() {
		return Xs8_Application.getGlobeContext();
	}

	/**
	 * Stores the book with state 0, or resets the stored row of the same bid; a reload keeps the
	 * stored download mode, which the service resumes with.
	 */
	public static void addDownloadBook(DownloadBook book) {
		ContentValues values = new ContentValues();
		values.put("title", book.getTitle());
		values.put("other", String.valueOf(book.getDownloadConfig()));
		values.put("is_downloading", 0);
		values.put("download_time", String.valueOf(System.currentTimeMillis()));
		if (getBook(book.getBid()) == null) {
			values.put("bid", book.getBid());
			context().getContentResolver().insert(DataCenter.DownLoad.CONTENT_URI, values);
		} else {
			if (book.getDownloadConfig() == HttpDownloadM.Config.CONTENT_RELOAD) {
				values.remove("other");
			}
			context().getContentResolver().update(DataCenter.DownLoad.CONTENT_URI, values, BY_BID,
					new String[] { book.getBid() });
		}
	}

	/**
	 * A null title keeps the stored one.
	 */
	public static void updataDownloadBook(String bid, String title, int state) {
		ContentValues values = new ContentValues();
		if (title != null) {
			values.put("title", title);
		}
		values.put("is_downloading", state);
		context().getContentResolver().update(DataCenter.DownLoad.CONTENT_URI, values, BY_BID,
				new String[] { bid });
	}

	public static DownloadBook getBook(String bid) {
		Cursor c = context().getContentResolver().query(DataCenter.DownLoad.CONTENT_URI,
				new String[] { "bid", "title", "other" }, BY_BID, new String[] { bid }, null);
		DownloadBook book = null;
		if (c.moveToFirst()) {
			book = new DownloadBook();
			book.setBid(c.getString(0));
			book.setTitle(c.getString(1));
			book.setDownloadConfig(Integer.parseInt(c.getString(2)));
		}
		c.close();
		return book;
	}
}
