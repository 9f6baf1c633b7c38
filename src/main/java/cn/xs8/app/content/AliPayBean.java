/*
 * Holds two plain data carriers nested in an otherwise empty outer class. Both extend BeanParent,
 * so each also carries an err_code and err_msg result status. PayOrder groups an order string, the
 * maney amount, and an access/refresh token pair with the access token's expiry, all kept as
 * strings. UserInfo carries the same token fields plus email, mobile and an outsite/outsite_uid
 * pair, and gives callers two checks before they use the tokens: the isTimeOver flag and
 * isTokenOk. No setter validates or converts its input, so every getter returns exactly what was
 * last stored, or null if the field was never set.
 */
package cn.xs8.app.content;

public class AliPayBean {
	public static final class PayOrder extends BeanParent{
		String access_token;
		/**
		 * Kept as a string like the other fields; nothing here parses it, so its format is
		 * whatever the setter was given.
		 */
		String access_token_expires;
		String maney;
		String order;
		String refresh_token;
		public String getAccess_token() {
			return access_token;
		}
		public String getAccess_token_expires() {
			return access_token_expires;
		}
		public String getManey() {
			return maney;
		}
		public String getOrder() {
			return order;
		}
		public String getRefresh_token() {
			return refresh_token;
		}
		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}
		public void setAccess_token_expires(String access_token_expires) {
			this.access_token_expires = access_token_expires;
		}
		public void setManey(String maney) {
			this.maney = maney;
		}
		public void setOrder(String order) {
			this.order = order;
		}
		public void setRefresh_token(String refresh_token) {
			this.refresh_token = refresh_token;
		}
		
	}

	/**
	 * @description 支付宝 服务器端用户基本信息类
	 */
	public static class UserInfo extends BeanParent{
		String access_token;
		String access_token_expires;
		String email;
		String mobile;
		String outsite;
		String outsite_uid;
		String refresh_token;
		/**
		 * Starts false and changes only through setTimeOver; nothing in this class derives it from
		 * access_token_expires.
		 */
		boolean isTimeOver = false;
		
		public String getAccess_token() {
			return access_token;
		}

		public String getAccess_token_expires() {
			return access_token_expires;
		}

		public String getEmail() {
			return email;
		}

		public String getMobile() {
			return mobile;
		}

		public String getOutsite() {
			return outsite;
		}

		public String getOutsite_uid() {
			return outsite_uid;
		}

		public String getRefresh_token() {
			return refresh_token;
		}

		public boolean isTimeOver() {
			return isTimeOver;
		}
		
		//判断 access_token 与 refresh_token 是否都存在
		public boolean isTokenOk(){
			// Only null counts as missing and no length check is made, so any two non-null token
			// strings pass.
			return ! ((null == access_token) || (null == refresh_token));
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public void setAccess_token_expires(String access_token_expires) {
			this.access_token_expires = access_token_expires;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setOutsite(String outsite) {
			this.outsite = outsite;
		}

		public void setOutsite_uid(String outsite_uid) {
			this.outsite_uid = outsite_uid;
		}

		public void setRefresh_token(String refresh_token) {
			this.refresh_token = refresh_token;
		}

		public void setTimeOver(boolean isTimeOver) {
			this.isTimeOver = isTimeOver;
		}
		
	}
}
