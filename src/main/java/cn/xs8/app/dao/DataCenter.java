/*
 * Gives the content URIs and CREATE TABLE statements of the provider's six tables, so callers and
 * the provider agree on names. Each table has a collection URI and a base URI ending in a slash,
 * to which a row id can be appended. The CREATE statements are returned as plain SQL strings.
 */
package cn.xs8.app.dao;

import android.net.Uri;

/**
 * The URIs and tables of DataCenterProvider.
 */
public class DataCenter {
	public static final String AUTHORITY = "cn.xs8.app.datacenter";

	private static Uri uri(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + path);
	}

	public static final class User {
		public static final Uri CONTENT_URI = uri("users");
		/**
		 * DataCenterHelper appends the numeric uid to this base to reach one user row.
		 */
		public static final Uri CONTENT_ID_URI_BASE = uri("users/");

		public static String getCreateTableSql() {
			return "CREATE TABLE user (id INTEGER PRIMARY KEY, username TEXT, password TEXT,"
					+ " user_coin TEXT, client_auth TEXT, vip_level TEXT)";
		}
	}

	public static final class Session {
		public static final Uri CONTENT_URI = uri("sessions");
		public static final Uri CONTENT_ID_URI_BASE = uri("sessions/");

		public static String getCreateTableSql() {
			return "CREATE TABLE session (id INTEGER PRIMARY KEY, ssid TEXT, sskey TEXT, time TEXT)";
		}
	}

	public static final class Chapter {
		public static final Uri CONTENT_URI = uri("chapters");
		public static final Uri CONTENT_ID_URI_BASE = uri("chapters/");

		public static String getCreateTableSql() {
			return "CREATE TABLE chapter (_id INTEGER PRIMARY KEY, tid TEXT, bid TEXT, title TEXT,"
					+ " datetime TEXT, is_readed INTEGER, is_VIP INTEGER, path TEXT)";
		}
	}

	public static final class Book {
		public static final Uri CONTENT_URI = uri("books");
		public static final Uri CONTENT_ID_URI_BASE = uri("books/");

		/** id holds the bid. */
		public static String getCreateTableSql() {
			// Flags such as is_update and punchbook are stored as integers, and DataCenterHelper
			// reads them as true only when they equal 1.
			return "CREATE TABLE book (_id INTEGER PRIMARY KEY, id TEXT, name TEXT, is_update INTEGER,"
					+ " downloaded INTEGER, path TEXT, coverpath TEXT, author TEXT, intro TEXT,"
					+ " vipbook INTEGER, readedbook INTEGER, lastread TEXT, readtext TEXT, pubtime TEXT,"
					+ " downloadvip INTEGER, punchbook INTEGER)";
		}
	}

	public static final class UserBooks {
		public static final Uri CONTENT_URI = uri("user_books");
		public static final Uri CONTENT_ID_URI_BASE = uri("user_books/");

		public static String getCreateTableSql() {
			// is_Sync marks rows written from the server list; saveUserFavorite sets it to 1.
			return "CREATE TABLE user_books (_id INTEGER PRIMARY KEY, uid TEXT, bid TEXT,"
					+ " title_name TEXT, date_time TEXT, category TEXT, is_Sync INTEGER, tid TEXT)";
		}
	}

	public static final class DownLoad {
		public static final Uri CONTENT_URI = uri("downloads");
		public static final Uri CONTENT_ID_URI_BASE = uri("downloads/");

		/** other holds the download config, is_downloading the state. */
		public static String getCreateTableSql() {
			return "CREATE TABLE downloads (_id INTEGER PRIMARY KEY, bid TEXT, tid TEXT, title TEXT,"
					+ " author TEXT, download_time TEXT, is_downloading INTEGER, other TEXT)";
		}
	}
}
