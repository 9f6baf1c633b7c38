package cn.xs8.app.content;

/**
 * Tenpay reply beans.
 */
public class QQBean {
	public static class TenPay extends BeanParent {
		private String money;

		public void setMoney(String money) {
			this.money = money;
		}
	}
}
