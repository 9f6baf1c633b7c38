/*
 * Exercises DataCenterProvider through the application's ContentResolver. Unlike the other tests,
 * it uses no Host rule and relies only on the rows it writes itself. One test runs insert, query,
 * update and delete on six tables; another reaches User and Session rows by an id appended to the
 * URI; a third checks that unknown paths throw. The last builds databases at versions 1 to 3 by
 * hand and checks that the provider then stores and reads columns those old schemas lack.
 */
package cn.xs8.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	Context context = RuntimeEnvironment.getApplication();
	ContentResolver resolver = context.getContentResolver();

	/**
	 * Pairs consecutive arguments as key and value, so values("a", "b", "c", "d") gives a=b and
	 * c=d; an odd count would index past the end of the array.
	 */
	private static ContentValues values(String... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		return v;
	}

	/**
	 * Counts the rows whose column equals value, binding the value as a selection argument rather
	 * than placing it in the SQL text.
	 */
	private int count(Uri uri, String column, String value) {
		Cursor c = resolver.query(uri, new String[] { column }, column + " = ?", new String[] { value }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void everyTableTakesInsertQueryUpdateAndDelete() {
		Object[][] tables = { { DataCenter.User.CONTENT_URI, "username" }, { DataCenter.Session.CONTENT_URI, "ssid" },
				{ DataCenter.Chapter.CONTENT_URI, "title" }, { DataCenter.Book.CONTENT_URI, "name" },
				{ DataCenter.UserBooks.CONTENT_URI, "title_name" }, { DataCenter.DownLoad.CONTENT_URI, "title" } };
		for (Object[] table : tables) {
			Uri uri = (Uri) table[0];
			String column = (String) table[1];
			// Two rows per table let each step show it touched only the matching row: after the
			// update and the delete, row b is still found exactly once.
			resolver.insert(uri, values(column, "a"));
			resolver.insert(uri, values(column, "b"));
			assertEquals(uri.toString(), 1, count(uri, column, "a"));
			assertEquals(1, resolver.update(uri, values(column, "c"), column + " = ?", new String[] { "a" }));
			assertEquals(1, count(uri, column, "c"));
			assertEquals(1, resolver.delete(uri, column + " = ?", new String[] { "c" }));
			assertEquals(0, count(uri, column, "c"));
			assertEquals(1, count(uri, column, "b"));
		}
	}

	@Test
	public void usersAndSessionsAreReachedByRowId() {
		for (Object[] table : new Object[][] { { DataCenter.User.CONTENT_URI, "username" },
				{ DataCenter.Session.CONTENT_URI, "ssid" } }) {
			Uri base = (Uri) table[0];
			String column = (String) table[1];
			// The explicit id becomes the row's id, so insert returns the base URI with /42
			// appended.
			Uri row = resolver.insert(base, values("id", "42", column, "a"));
			resolver.insert(base, values("id", "43", column, "b"));
			assertEquals(base + "/42", row.toString());
			// With the id in the URI no selection is passed, yet only row 42 changes and the query
			// on it returns exactly one row.
			assertEquals(1, resolver.update(row, values(column, "c"), null, null));
			Cursor c = resolver.query(row, new String[] { column }, null, null, null);
			c.moveToFirst();
			assertEquals("c", c.getString(0));
			assertEquals(1, c.getCount());
			c.close();
			assertEquals(1, resolver.delete(row, null, null));
			assertEquals(1, count(base, column, "b"));
		}
	}

	@Test
	public void anUnknownUriIsRefused() {
		Uri unknown = Uri.parse("content://" + DataCenter.AUTHORITY + "/shelves");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values("a", "b")));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("a", "b"), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		// an id URI takes no insert
		assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(Uri.withAppendedPath(DataCenter.User.CONTENT_URI, "5"), values("username", "x")));
	}

	@Test
	public void versionOneTwoAndThreeDatabasesAreUpgraded() {
		String oldBook = "CREATE TABLE book (_id INTEGER PRIMARY KEY, id TEXT, name TEXT, is_update INTEGER,"
				+ " downloaded INTEGER, path TEXT, coverpath TEXT, author TEXT, intro TEXT, vipbook INTEGER,"
				+ " readedbook INTEGER, lastread TEXT, readtext TEXT, pubtime TEXT)";
		String oldUser = "CREATE TABLE user (id INTEGER PRIMARY KEY, username TEXT, user_coin TEXT,"
				+ " client_auth TEXT, vip_level TEXT)";
		// Each pass deletes the file and rebuilds an older schema: version 1 with the old book
		// table, versions 2 and 3 with the current book table, and version 3 with the download
		// table as well; in every pass the user table lacks a password column.
		for (int version = 1; version <= 3; version++) {
			File file = context.getDatabasePath("datacenter.db");
			file.getParentFile().mkdirs();
			file.delete();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
			db.execSQL(oldUser);
			db.execSQL(version == 1 ? oldBook : DataCenter.Book.getCreateTableSql());
			if (version == 3) {
				db.execSQL(DataCenter.DownLoad.getCreateTableSql());
			}
			// The stamped version is what the provider's database helper compares against when it
			// next opens the file.
			db.setVersion(version);
			db.close();

			DataCenterProvider provider = Robolectric.setupContentProvider(DataCenterProvider.class);
			// These inserts name columns such as password that the hand-made user table lacks, and
			// the version 1 and 2 files have no download table at all, so each insert depends on
			// the upgrade.
			provider.insert(DataCenter.Book.CONTENT_URI, values("id", "1", "downloadvip", "1", "punchbook", "1"));
			provider.insert(DataCenter.User.CONTENT_URI, values("id", "7", "password", "p"));
			provider.insert(DataCenter.DownLoad.CONTENT_URI, values("bid", "1", "other", "0"));
			Cursor c = provider.query(DataCenter.User.CONTENT_URI, new String[] { "password" }, null, null, null);
			c.moveToFirst();
			// Reading the password back shows that the user table gained that column whatever
			// version the pass started from.
			assertEquals("version " + version, "p", c.getString(0));
			c.close();
		}
	}
}
