package cn.xs8.app.content;

/**
 * Telecom SMS order: the number to send to and the text to send.
 */
public class Pay_Eft_Bean extends BeanParent {
	private String channel;
	private String content;

	public String getChannel() {
		return channel;
	}

	public String getContent() {
		return content;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
