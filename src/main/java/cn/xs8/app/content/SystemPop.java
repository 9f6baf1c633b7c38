package cn.xs8.app.content;

/**
 * The sys.pop reply, kept in the pop file as it came.
 */
public class SystemPop extends BeanParent {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
