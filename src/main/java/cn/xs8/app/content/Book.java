/*
 * Plain data holder for a book: its title, author, intro and publication time, plus local reading
 * state, which covers whether an update waits, the last chapter read and the punchbook flag.
 */
package cn.xs8.app.content;

/**
 * A book: the server's book.info reply, the bundled free_bookinfo.txt, and a row of the book
 * table.
 */
public class Book extends BeanParent {
	private String bid;
	private String title;
	private String author;
	private String intro;
	private String pubtime;
	/**
	 * True while the book waits for a catalogue update; DataCenterHelper sets it only when
	 * is_update is 1.
	 */
	private boolean mIsUpdate;
	/**
	 * The tid of the last chapter read, from the readtext column.
	 */
	private String mReadText;
	private boolean punchBook;

	public String getBid() {
		return bid;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getIntro() {
		return intro;
	}

	public String getPubtime() {
		return pubtime;
	}

	public boolean ismIsUpdate() {
		return mIsUpdate;
	}

	public String getmReadText() {
		return mReadText;
	}

	public boolean isPunchBook() {
		return punchBook;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public void setmIsUpdate(boolean mIsUpdate) {
		this.mIsUpdate = mIsUpdate;
	}

	public void setmReadText(String mReadText) {
		this.mReadText = mReadText;
	}

	public void setPunchBook(boolean punchBook) {
		this.punchBook = punchBook;
	}
}
