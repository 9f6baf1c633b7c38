/*
 * Plain data holder for one favourite book: the bid, title, time, category and tid, each kept as
 * text.
 */
package cn.xs8.app.content;

/**
 * A favourite book, as user.favorite.get lists it and the user_books table keeps it.
 */
public class FavoriteBooks {
	private String bid;
	private String title_name;
	private String date_time;
	/**
	 * Category number as text; saveUserFavorite copies it unchanged into the category column.
	 */
	private String category;
	/**
	 * Written to the tid column of user_books next to the bid.
	 */
	private String tid;

	public String getBid() {
		return bid;
	}

	public String getTitle_name() {
		return title_name;
	}

	public String getDate_time() {
		return date_time;
	}

	public String getCategory() {
		return category;
	}

	public String getTid() {
		return tid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
