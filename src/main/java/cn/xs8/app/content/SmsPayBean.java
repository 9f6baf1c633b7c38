/*
 * Result bean for an SMS top-up that adds a money string and an sms_on_order string to the status
 * inherited from BeanParent. The nested SmsPirce pairs a channel string with an integer scale and
 * returns the three carrier keys from static methods as fixed short codes.
 */
package cn.xs8.app.content;

public class SmsPayBean extends BeanParent {
	private String money;
	private String sms_on_order;

	public String getMoney() {
		return money;
	}

	public String getSms_on_order() {
		return sms_on_order;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setSms_on_order(String sms_on_order) {
		this.sms_on_order = sms_on_order;
	}

	/**
	 * 短信充值信息
	 */
	public static final class SmsPirce {

		/** 中国移动 */
		public static final String key_cm() {
			return "cm";
		}

		/** 中国电信 */
		public static final String key_ct() {
			return "ct";
		}

		/** 中国联通 */
		public static final String key_cu() {
			return "cu";
		}

		private String channel;
		private int scale;

		public String getChannel() {
			return channel;
		}

		public int getScale() {
			return scale;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public void setScale(int scale) {
			this.scale = scale;
		}

	}
}
