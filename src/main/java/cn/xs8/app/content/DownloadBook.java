/*
 * One book to download: its bid, its title and the download config, which DataCenterDowload stores
 * as text in the other column and parses back to an int.
 */
package cn.xs8.app.content;

/**
 * A row of the downloads table.
 */
public class DownloadBook {
	private String bid;
	private String title;
	private int downloadConfig;

	public String getBid() {
		return bid;
	}

	public String getTitle() {
		return title;
	}

	public int getDownloadConfig() {
		return downloadConfig;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDownloadConfig(int downloadConfig) {
		this.downloadConfig = downloadConfig;
	}
}
