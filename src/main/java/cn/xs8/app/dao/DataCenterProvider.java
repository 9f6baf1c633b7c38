/*
 * Serves a local SQLite database through a ContentProvider and routes each request by URI. The
 * static UriMatcher turns a path under DataCenter.AUTHORITY into a match code, and each operation
 * switches on that code to pick a table. Collection URIs act on the whole table with the caller's
 * selection, while the users/# and sessions/# forms put an id= clause taken from the last path
 * segment in front of it. onCreate must run before any other call because it builds the
 * DatabaseHelper that every operation uses; table creation and upgrades happen inside that helper
 * when the database is first opened. Writes notify observers, and queries register their cursor
 * for those notifications.
 */
package cn.xs8.app.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.xs8.app.global.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCenterProvider extends ContentProvider {

	private static final String TAG = "DataCenterProvider";

	private static final String DATABASE_NAME = "datacenter.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open;
	 * onUpgrade below acts only on old versions 1, 2 and 3.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * SQLiteQueryBuilder receives these maps in query. A null projection then selects every mapped
	 * column, and a requested name that is missing from the map makes the query throw
	 * IllegalArgumentException.
	 */
	private static HashMap<String, String> sUsersProjectionMap;
	private static HashMap<String, String> sChaptersProjectionMap;
	private static HashMap<String, String> sBooksProjectionMap;
	private static HashMap<String, String> sUserBooksProjectionMap;
	private static HashMap<String, String> sSessionProjectionMap;
	private static HashMap<String, String> sDownLoadProjectionMap;

	/**
	 * Match codes returned by sUriMatcher; they only need to be distinct, because every switch
	 * below dispatches on them.
	 */
	private static final int USERS = 1;
	private static final int USER_ID = 2;

	private static final int CHAPTER = 3;
	private static final int BOOKS = 5;
	private static final int USER_BOOKS = 8;
	private static final int DOWNLOAD = 6;

	private static final int SESSION = 9;
	private static final int SESSION_ID = 10;

	private static UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// 匹配session
		sUriMatcher.addURI(DataCenter.AUTHORITY, "sessions", SESSION);
		// The # wildcard matches a numeric segment only, so a path such as sessions/abc gives
		// NO_MATCH and every operation throws IllegalArgumentException.
		sUriMatcher.addURI(DataCenter.AUTHORITY, "sessions/#", SESSION_ID);
		// 用户
		sUriMatcher.addURI(DataCenter.AUTHORITY, "users", USERS);
		sUriMatcher.addURI(DataCenter.AUTHORITY, "users/#", USER_ID);
		// 章节、书籍、收藏、下载
		sUriMatcher.addURI(DataCenter.AUTHORITY, "chapters", CHAPTER);
		sUriMatcher.addURI(DataCenter.AUTHORITY, "books", BOOKS);
		sUriMatcher.addURI(DataCenter.AUTHORITY, "user_books", USER_BOOKS);
		sUriMatcher.addURI(DataCenter.AUTHORITY, "downloads", DOWNLOAD);

		// session
		sSessionProjectionMap = new HashMap<String, String>();
		// Each entry maps a column to itself; session and user rows are ordered and addressed by
		// id, the other tables are ordered by _id.
		sSessionProjectionMap.put("id", "id");
		sSessionProjectionMap.put("ssid", "ssid");
		sSessionProjectionMap.put("sskey", "sskey");
		sSessionProjectionMap.put("time", "time");

		// 用户信息
		sUsersProjectionMap = new HashMap<String, String>();
		sUsersProjectionMap.put("id", "id");
		sUsersProjectionMap.put("username", "username");
		sUsersProjectionMap.put("password", "password");
		sUsersProjectionMap.put("user_coin", "user_coin");
		sUsersProjectionMap.put("client_auth", "client_auth");
		sUsersProjectionMap.put("vip_level", "vip_level");

		// 章节信息
		sChaptersProjectionMap = new HashMap<String, String>();
		sChaptersProjectionMap.put("_id", "_id");
		sChaptersProjectionMap.put("tid", "tid");
		sChaptersProjectionMap.put("bid", "bid");
		sChaptersProjectionMap.put("title", "title");
		sChaptersProjectionMap.put("datetime",
				"datetime");
		sChaptersProjectionMap.put("is_readed",
				"is_readed");
		sChaptersProjectionMap
				.put("is_VIP", "is_VIP");
		sChaptersProjectionMap.put("path", "path");

		// 书籍信息
		sBooksProjectionMap = new HashMap<String, String>();

		sBooksProjectionMap.put("_id", "_id");
		sBooksProjectionMap.put("id", "id");
		sBooksProjectionMap.put("name", "name");
		sBooksProjectionMap.put("is_update", "is_update");
		sBooksProjectionMap.put("downloaded",
				"downloaded");
		sBooksProjectionMap.put("path", "path");
		sBooksProjectionMap.put("coverpath", "coverpath");
		sBooksProjectionMap.put("author", "author");
		sBooksProjectionMap.put("intro", "intro");
		sBooksProjectionMap.put("vipbook", "vipbook");
		sBooksProjectionMap.put("readedbook", "readedbook");
		sBooksProjectionMap.put("lastread", "lastread");
		sBooksProjectionMap.put("readtext", "readtext");
		sBooksProjectionMap.put("pubtime", "pubtime");
		sBooksProjectionMap.put("downloadvip",
				"downloadvip");
		sBooksProjectionMap.put("punchbook", "punchbook");
		// 用户收藏书籍
		sUserBooksProjectionMap = new HashMap<String, String>();

		sUserBooksProjectionMap.put("_id", "_id");
		sUserBooksProjectionMap.put("uid", "uid");
		sUserBooksProjectionMap.put("bid", "bid");
		sUserBooksProjectionMap.put("title_name",
				"title_name");
		sUserBooksProjectionMap.put("date_time",
				"date_time");
		sUserBooksProjectionMap.put("category",
				"category");
		sUserBooksProjectionMap.put("is_Sync",
				"is_Sync");
		sUserBooksProjectionMap.put("tid", "tid");

		sDownLoadProjectionMap = new HashMap<String, String>();
		sDownLoadProjectionMap.put("bid", "bid");
		sDownLoadProjectionMap.put("tid", "tid");
		sDownLoadProjectionMap.put("title",
				"title");
		sDownLoadProjectionMap.put("author",
				"author");
		sDownLoadProjectionMap.put("download_time",
				"download_time");
		sDownLoadProjectionMap.put("is_downloading",
				"is_downloading");
		sDownLoadProjectionMap.put("other",
				"other");

	}

	private DatabaseHelper mOpenHelper;

	/**
	 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
	 * version is lower than DATABASE_VERSION, both on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		private Context mContext;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;// 添加上下文
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			Log.d(TAG, "DatabaseHelper.onCreate >> ");
			// A fresh install builds all six tables from the statements in DataCenter, so it never
			// needs the ALTER steps. Existing databases only gain a new column through onUpgrade.
			db.execSQL(DataCenter.User.getCreateTableSql());
			db.execSQL(DataCenter.Session.getCreateTableSql());
			db.execSQL(DataCenter.Chapter.getCreateTableSql());
			db.execSQL(DataCenter.Book.getCreateTableSql());
			db.execSQL(DataCenter.UserBooks.getCreateTableSql());
			db.execSQL(DataCenter.DownLoad.getCreateTableSql());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Each branch takes one old version straight to the current one instead of chaining
			// through the versions between. For example, a version-2 database gets the user
			// password column and the downloads table in one pass.
			if (oldVersion == 1) {

				// These statements run only when AppConfig.TAG differs from the constant compared
				// here; otherwise the branch makes no schema change.
				if (AppConfig.TAG != 16711681) {
					db.execSQL(" ALTER TABLE book ADD downloadvip INTEGER ");
					db.execSQL(" ALTER TABLE book ADD punchbook INTEGER ");

					db.execSQL(" ALTER TABLE user ADD password INTEGER ");
					db.execSQL(DataCenter.DownLoad.getCreateTableSql());
				}

			} else if (oldVersion == 2) {

				if (AppConfig.TAG != 16711681) {
					db.execSQL(" ALTER TABLE user ADD password INTEGER ");
					db.execSQL(DataCenter.DownLoad.getCreateTableSql());
				}

			} else if (oldVersion == 3) {

				// A version-3 database only receives the user password column, and this branch
				// skips the AppConfig.TAG check the other two branches make.
				db.execSQL(" ALTER TABLE user ADD password INTEGER ");

			}

		}
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		// Wrapping super.applyBatch in one transaction makes the whole batch commit or roll back
		// together: if any operation throws, setTransactionSuccessful is skipped and
		// endTransaction rolls back. Each insert, update or delete gets the same cached writable
		// database from the helper on the same thread, so their writes join this transaction.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] result = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case USERS:
			count = db.delete("user", selection, selectionArgs);
			break;

		case USER_ID:
			// The row id from the URI goes first and any caller selection is ANDed after it. For
			// example, users/7 with selection vip_level=1 deletes where id=7 AND vip_level=1, and
			// selectionArgs bind only to placeholders in the caller's part.
			String userId = uri.getLastPathSegment();
			count = db.delete("user",
					"id=" + userId
							+ (selection != null ? " AND "
									+ selection : ""), selectionArgs);
			break;
		case CHAPTER:
			count = db.delete("chapter", selection, selectionArgs);
			break;
		case BOOKS:
			count = db.delete("book", selection, selectionArgs);
			break;
		case USER_BOOKS:
			count = db.delete("user_books", selection, selectionArgs);
			break;
		case DOWNLOAD:
			count = db.delete("downloads", selection, selectionArgs);
			break;
		case SESSION:
			count = db.delete("session", selection, selectionArgs);
			break;
		case SESSION_ID:
			// The id-prefix rule from USER_ID, applied to the session table.
			String sesionID = uri.getLastPathSegment();
			count = db.delete("session",
					"id=" + sesionID
							+ (selection != null ? " AND "
									+ selection : ""), selectionArgs);
			break;

		// An unmatched URI throws before any row changes or any notification is sent.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the request URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {

		String stype;
		switch (sUriMatcher.match(uri)) {

		case USERS:
			// A dir type describes a collection and an item type a single row; only users/# and
			// sessions/# return an item type.
			stype = "vnd.android.cursor.dir/vnd.xs8.user";
			break;
		case USER_ID:
			stype = "vnd.android.cursor.item/vnd.xs8.user";
			break;
		case CHAPTER:
			stype = "vnd.android.cursor.dir/vnd.xs8.chapter";
			break;
		case BOOKS:
			stype = "vnd.android.cursor.dir/vnd.xs8.book";
			break;
		case USER_BOOKS:
			stype = "vnd.android.cursor.dir/vnd.xs8.userbooks";
			break;
		case DOWNLOAD:
			stype = "vnd.android.cursor.dir/vnd.xs8.downloads";
			break;
		case SESSION:
			stype = "vnd.android.cursor.dir/vnd.xs8.session";
			break;
		case SESSION_ID:
			stype = "vnd.android.cursor.item/vnd.xs8.session";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return stype;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Only collection URIs are accepted; users/# or sessions/# reach the default branch and
		// throw.
		String table;
		Uri contentIdUri;
		switch (sUriMatcher.match(uri)) {
		case USERS:
			table = "user";
			contentIdUri = DataCenter.User.CONTENT_ID_URI_BASE;
			break;
		case BOOKS:
			table = "book";
			contentIdUri = DataCenter.Book.CONTENT_ID_URI_BASE;
			break;
		case CHAPTER:
			table = "chapter";
			contentIdUri = DataCenter.Chapter.CONTENT_ID_URI_BASE;
			break;
		case USER_BOOKS:
			table = "user_books";
			contentIdUri = DataCenter.UserBooks.CONTENT_ID_URI_BASE;
			break;
		case DOWNLOAD:
			table = "downloads";
			contentIdUri = DataCenter.DownLoad.CONTENT_ID_URI_BASE;
			break;
		case SESSION:
			table = "session";
			contentIdUri = DataCenter.Session.CONTENT_ID_URI_BASE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// With a null second argument, an empty values set makes the insert fail instead of adding
		// an all-null row.
		long rowId = db.insert(table, null, values);

		// insert returns -1 on failure, so only a positive id produces a row URI. For example, row
		// 12 in book gives Book.CONTENT_ID_URI_BASE with 12 appended, and the notification goes to
		// that row URI, not to the URI passed in.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(contentIdUri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// Failures surface as an exception rather than a null return, so callers of insert must
		// catch SQLException.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "onCreate");
		// Only the helper is built here; the database file is not opened or created until the
		// first query or write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Log.d(TAG, "query >>> uri: " + uri);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;

		switch (sUriMatcher.match(uri)) {

		case USERS:
			qb.setTables("user");
			qb.setProjectionMap(sUsersProjectionMap);
			orderBy = "id DESC";
			break;

		case USER_ID:
			qb.setTables("user");
			qb.setProjectionMap(sUsersProjectionMap);
			// 如果uri匹配 USER_ID，则为uri额外添加 ID=？的语句
			qb.appendWhere("id=" + uri.getLastPathSegment());
			orderBy = "id DESC";
			break;

		case CHAPTER:
			qb.setTables("chapter");
			qb.setProjectionMap(sChaptersProjectionMap);
			orderBy = "_id DESC";
			break;
		case BOOKS:
			qb.setTables("book");
			qb.setProjectionMap(sBooksProjectionMap);
			orderBy = "_id DESC";
			break;
		case USER_BOOKS:
			qb.setTables("user_books");
			qb.setProjectionMap(sUserBooksProjectionMap);
			orderBy = "_id DESC";
			break;
		case DOWNLOAD:
			qb.setTables("downloads");
			qb.setProjectionMap(sDownLoadProjectionMap);
			orderBy = "_id DESC";
			break;
		case SESSION:
			qb.setTables("session");
			qb.setProjectionMap(sSessionProjectionMap);
			orderBy = "id DESC";
			break;
		case SESSION_ID:
			// Calling appendWhere before setTables still works because both only store state until
			// qb.query builds the SQL.
			qb.appendWhere("id=" + uri.getLastPathSegment());
			qb.setTables("session");
			qb.setProjectionMap(sSessionProjectionMap);
			orderBy = "id DESC";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// 未指定排序时使用默认排序
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		// Opening the readable database also triggers onCreate or onUpgrade if this is the first
		// access.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The id clause from appendWhere is ANDed with the caller's selection, and no grouping or
		// having clause is applied.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// A later notifyChange on this URI, or on one beneath it, lets the cursor report the
		// change to its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;

		switch (sUriMatcher.match(uri)) {
		case USERS:
			count = db.update("user", values, selection, selectionArgs);
			break;
		case USER_ID:
			String userID = uri.getLastPathSegment();
			// Same rule as delete: the id from the URI comes first, and the caller's selection is
			// ANDed after it.
			count = db.update(
					"user",
					values,
					"id="
							+ userID
							+ (selection == null ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case CHAPTER:
			count = db
					.update("chapter", values, selection, selectionArgs);
			break;
		case BOOKS:
			count = db.update("book", values, selection, selectionArgs);
			break;
		case USER_BOOKS:
			count = db.update("user_books", values, selection,
					selectionArgs);
			break;
		case DOWNLOAD:
			count = db.update("downloads", values, selection, selectionArgs);
			break;
		case SESSION:
			count = db.update("session", values, selection, selectionArgs);
			break;
		case SESSION_ID:
			String sessionID = uri.getLastPathSegment();
			// The id-prefix rule from USER_ID, applied to session rows.
			count = db.update(
					"session",
					values,
					"id="
							+ sessionID
							+ (selection == null ? "" : " AND "
									+ selection), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers are notified whatever the count.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
