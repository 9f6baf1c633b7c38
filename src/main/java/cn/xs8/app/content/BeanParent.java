/*
 * Base class for result beans. It stores an integer err_code and a message, and isErr reports
 * failure whenever the code is anything other than CODE_SUCCESS. The CODE_ constants mix local
 * conditions (timeout -1, missing SD card -2) with negative server codes, and the MSG_ constants
 * hold the matching user-facing text. The class never pairs a code with its message, so callers
 * must set both. Three constructors fix the starting state, and the nested Outsite class lists the
 * string keys for the outside login methods.
 */
package cn.xs8.app.content;

public class BeanParent {

	public static final int CODE_SUCCESS = 0;
	public static final int CODE_PASSWORD_ERR = -1004;
	public static final int CODE_PASSWORD_NULL = -1003;
	public static final int CODE_USERNAME_NULL = -1002;
	public static final int CODE_USER_NULL_ONSER = -1005;// 用户不存在
	public static final int CODE_USER_NULL_ONSER_HX = -105; // 用户不存在
	public static final int CODE_TIMEOUT = -1; // 超时
	public static final int CODE_SDCARD_NULL = -2; // sd卡不存在

	public static final int CODE_TIMEOUT_ONSER = -2000; // 超时
	public static final int CODE_DEVICE_HAS_PUNCH = -7071; // 以前已经提交过

	public static final int CODE_COIN_LESS = -1021; // 小说币不足
	public static final int CODE_COIN_DEDUCT_FAIL = -1022; // 扣除小说币失败

	public static final int CODE_USER_NOT_VIP = -1040; // 用户非vip用户
	public static final int CODE_USER_NOT_VIP2 = -1041; // 用户非vip用户

	public static final String MSG_SDCARD_NULL = "sd卡不存在";
	public static final String MSG_DEVICE_TIME_OUT = "链接超时，请重试";
	public static final String MSG_PASSWORD_ERR = "密码错误";
	public static final String MSG_PASSWORD_NULL = "密码不能为空";
	public static final String MSG_USERNAME_NULL = "用户名不能为空";
	public static final String MSG_USER_NULL_ONSER = "用户不存在";
	public static final String MSG_COIN_LESS = "小说币不足";
	public static final String MSG_TIMEOUT = "连接超时";

	public static final String MSG_COIN_DEDUCT_FAIL = "扣除小说币失败";
	public static final String MSG_DEVICE_HAS_PUNCH = "很抱歉，今天已签到，明天再来吧";
	public static final String MSG_NET_NULL = "服务器离家出走了，暂时联系不上！";
	public static final String MSG_BOOK_NULL = "没有小说更新";
	public static final String MSG_USER_BOOK_NULL = "没有收藏小说";
	public static final String MSG_USER_NOT_VIP = "用户不是ＶＩＰ用户，不能下载ＶＩＰ章节。";

	private int err_code;
	/**
	 * The empty-string default keeps getErr_msg non-null unless a caller passes null, including
	 * through the (boolean, String) constructor.
	 */
	private String err_msg = "";

	public int getErr_code() {
		return err_code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public boolean isErr() {
		// Any nonzero code counts as an error, positive ones included; for example, err_code 5
		// gives true.
		return !(CODE_SUCCESS == this.err_code);
	}

	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	public BeanParent() {
		super();
		// This repeats the field initializer; err_code stays at the int default 0, so a bean built
		// this way reports success.
		this.err_msg = "";
	}

	public BeanParent(boolean err, String msg) {
		// A true flag maps to CODE_TIMEOUT rather than to any server code, so (true, msg) gives
		// err_code -1 and isErr true, while false gives 0.
		this.err_code = err ? CODE_TIMEOUT : CODE_SUCCESS;
		this.err_msg = msg;
	}

	public BeanParent(int code) {
		// Only the code is set; err_msg keeps its empty-string initializer.
		this.err_code = code;
	}

	/**
	 * @description 外部登录的信息集合 exam: outsite：方式（qq，alipay,sina,android）。
	 */
	public static class Outsite {
		/** @description android 保存session 的登录方式 */
		public static final String ANDROID = "android";
		/** @description 支付宝官方用户登录方式 */
		public static final String ALIPAY = "alipay";
		/** @description qq官方用户登录方式 */
		public static final String QQ = "qq";
		/** @description 新浪微博官方用户登录方式 */
		public static final String SINA = "sina";

	}
}
