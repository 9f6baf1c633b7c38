package cn.xs8.app.content;

/**
 * A user as the server replies with it and as the user table keeps it (uid is the table's id).
 */
public class User extends BeanParent {
	private String uid;
	private String username;
	private String password;
	private String user_coin;
	private String vip_level;
	private String client_auth;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getUser_coin() {
		return user_coin;
	}

	public String getVip_level() {
		return vip_level;
	}

	public String getClient_auth() {
		return client_auth;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUser_coin(String user_coin) {
		this.user_coin = user_coin;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public void setClient_auth(String client_auth) {
		this.client_auth = client_auth;
	}
}
