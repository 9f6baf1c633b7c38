package cn.xs8.app.content;

/**
 * Reply bean of user.get_mobile: the bound mobile number.
 */
public class UserMobile extends BeanParent {
	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
