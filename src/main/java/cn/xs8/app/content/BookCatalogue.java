/*
 * One catalogue entry: the chapter's tid and title, and the VIP flag the reader uses to pick the
 * fetch call and the decryption.
 */
package cn.xs8.app.content;

/**
 * One catalogue entry.
 */
public class BookCatalogue {
	private String tid;
	private String title;
	private boolean vip;

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVip() {
		return vip;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
