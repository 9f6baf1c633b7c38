/*
 * Maps the provider's book, user and user_books rows to and from the Book, User and FavoriteBooks
 * beans, through the content resolver of the context each call is given. Book rows are found by
 * their id column, which holds the bid, and user rows by appending the numeric uid to the user
 * base URI. addBook and addUser look for an existing row first, so a repeat call skips or updates
 * instead of adding a copy. Each query closes its cursor after reading.
 */
package cn.xs8.app.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.xs8.app.content.Book;
import cn.xs8.app.content.FavoriteBooks;
import cn.xs8.app.content.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes books, users and favourites through DataCenterProvider.
 */
public class DataCenterHelper {
	private static final String BOOK_BY_ID = "id = ?";

	public static Book getBook(Context context, String bid) {
		// An empty result gives null; when a bid has more than one row, the first row returned
		// wins.
		ArrayList<Book> books = queryBooks(context, BOOK_BY_ID, new String[] { bid });
		return books.isEmpty() ? null : books.get(0);
	}

	public static ArrayList<Book> getAllBook(Context context) {
		return queryBooks(context, null, null);
	}

	/**
	 * The stored bids joined by ",".
	 */
	public static String getAllBookId(Context context) {
		StringBuilder sb = new StringBuilder();
		for (Book book : getAllBook(context)) {
			// A separator goes before each bid except the first: bids 12, 34 and 56 give
			// "12,34,56", and no books give an empty string.
			sb.append(sb.length() == 0 ? "" : ",").append(book.getBid());
		}
		return sb.toString();
	}

	private static ArrayList<Book> queryBooks(Context context, String selection, String[] args) {
		ArrayList<Book> books = new ArrayList<Book>();
		Cursor c = context.getContentResolver().query(DataCenter.Book.CONTENT_URI,
				new String[] { "id", "name", "author", "intro", "pubtime", "is_update", "readtext", "punchbook" },
				selection, args, null);
		while (c.moveToNext()) {
			Book book = new Book();
			book.setBid(c.getString(0));
			book.setTitle(c.getString(1));
			book.setAuthor(c.getString(2));
			book.setIntro(c.getString(3));
			book.setPubtime(c.getString(4));
			// Only a stored 1 counts as true; 0 or a null column reads as false.
			book.setmIsUpdate(c.getInt(5) == 1);
			book.setmReadText(c.getString(6));
			book.setPunchBook(c.getInt(7) == 1);
			books.add(book);
		}
		c.close();
		return books;
	}

	/**
	 * Adds a row for the bid unless one is stored.
	 */
	public static void addBook(Context context, String bid) {
		if (getBook(context, bid) == null) {
			// Title and author start as null and is_update as 0; updateBookInfo can fill them in.
			addBookInner(context, bid, null, null);
		}
	}

	public static void addBookInner(Context context, String bid, String title, String author) {
		ContentValues values = new ContentValues();
		values.put("id", bid);
		values.put("name", title);
		values.put("author", author);
		values.put("is_update", 0);
		context.getContentResolver().insert(DataCenter.Book.CONTENT_URI, values);
	}

	public static void updateBookInfo(Context context, String bid, Book book) {
		ContentValues values = new ContentValues();
		values.put("name", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("intro", book.getIntro());
		// Only name, author and intro change, and a null field in the bean is written as null.
		context.getContentResolver().update(DataCenter.Book.CONTENT_URI, values, BOOK_BY_ID, new String[] { bid });
	}

	/**
	 * Called once the book's new catalogue is saved: the book no longer waits for an update.
	 */
	public static void updateBook(Context context, Book book) {
		ContentValues values = new ContentValues();
		values.put("is_update", 0);
		context.getContentResolver().update(DataCenter.Book.CONTENT_URI, values, BOOK_BY_ID,
				new String[] { book.getBid() });
	}

	/**
	 * Stores the user, or updates the stored row of the same uid.
	 */
	public static void addUser(Context context, User user) {
		// getUserInfo returns null both for a missing row and for a non-numeric uid, and either
		// case leads to an insert.
		if (getUserInfo(context, user.getUid()) != null) {
			updateUser(context, user.getUid(), user);
			return;
		}
		ContentValues values = userValues(user);
		// The uid becomes the integer primary key, which updateUser and getUserInfo then address
		// through the id URI.
		values.put("id", user.getUid());
		context.getContentResolver().insert(DataCenter.User.CONTENT_URI, values);
	}

	/**
	 * Writes the fields the reply carries; the others keep their stored values.
	 */
	public static void updateUser(Context context, String uid, User user) {
		ContentValues values = userValues(user);
		// When every field is null there is nothing to write, so the update is skipped.
		if (values.size() > 0) {
			// Long.parseLong throws on a uid that is not a number; getUserInfo checks for this
			// first, and this method does not.
			context.getContentResolver().update(
					ContentUris.withAppendedId(DataCenter.User.CONTENT_ID_URI_BASE, Long.parseLong(uid)),
					values, null, null);
		}
	}

	private static ContentValues userValues(User user) {
		ContentValues values = new ContentValues();
		// The two arrays are parallel, so fields[i] goes to columns[i] and their order must match.
		String[] fields = { user.getUsername(), user.getPassword(), user.getUser_coin(),
				user.getClient_auth(), user.getVip_level() };
		String[] columns = { "username", "password", "user_coin", "client_auth", "vip_level" };
		for (int i = 0; i < columns.length; i++) {
			if (fields[i] != null) {
				values.put(columns[i], fields[i]);
			}
		}
		return values;
	}

	public static User getUserInfo(Context context, String uid) {
		// A null or non-digit uid, such as "" or "guest", returns null before Long.parseLong could
		// throw.
		if (uid == null || !uid.matches("\\d+")) {
			return null;
		}
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(DataCenter.User.CONTENT_ID_URI_BASE, Long.parseLong(uid)),
				new String[] { "id", "username", "password", "user_coin", "client_auth", "vip_level" },
				null, null, null);
		User user = null;
		if (c.moveToFirst()) {
			user = new User();
			user.setUid(c.getString(0));
			user.setUsername(c.getString(1));
			user.setPassword(c.getString(2));
			user.setUser_coin(c.getString(3));
			user.setClient_auth(c.getString(4));
			user.setVip_level(c.getString(5));
		}
		c.close();
		return user;
	}

	/**
	 * Replaces the user's stored rows of these books with the list.
	 */
	public static void saveUserFavorite(Context context, String uid, List<FavoriteBooks> list) {
		ContentResolver resolver = context.getContentResolver();
		for (FavoriteBooks book : list) {
			// Deleting by uid and bid before each insert keeps one row per book. The user's rows
			// for books missing from the list stay as they are.
			resolver.delete(DataCenter.UserBooks.CONTENT_URI, "uid = ? AND bid = ?",
					new String[] { uid, book.getBid() });
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("bid", book.getBid());
			values.put("title_name", book.getTitle_name());
			values.put("date_time", book.getDate_time());
			values.put("category", book.getCategory());
			values.put("tid", book.getTid());
			values.put("is_Sync", 1);
			resolver.insert(DataCenter.UserBooks.CONTENT_URI, values);
		}
	}
}
