package cn.xs8.app.content;

/**
 * One book's entry in the book.checkupdate reply.
 */
public class BookUpdate extends BeanParent {
	private String dateline;

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}
