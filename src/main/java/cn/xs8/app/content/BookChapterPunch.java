package cn.xs8.app.content;

/**
 * Reply to a point purchase: chapters is the JSON text of the chapters, keyed by tid.
 */
public class BookChapterPunch extends BeanParent {
	private String chapters;

	public String getChapters() {
		return chapters;
	}

	public void setChapters(String chapters) {
		this.chapters = chapters;
	}
}
