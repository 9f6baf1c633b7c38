package cn.xs8.app.content;

/**
 * Tenpay reply beans.
 */
public class QQBean {
	/**
	 * Payment order reply: money has only a setter, and order is the one value with a getter.
	 */
	public static class TenPay extends BeanParent {
		private String money;
		private String order;

		public String getOrder() {
			return order;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public void setOrder(String order) {
			this.order = order;
		}
	}
}
