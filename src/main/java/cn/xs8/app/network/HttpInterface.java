/*
 * Shared base for the app's network calls. It defines request parameter names, remote method names
 * and numeric task codes, plus static helpers that subclasses use to save responses and to turn
 * raw JSON into result beans. Each task code is also published as a decimal string, so a caller
 * can pass it as the first argument of HttpInterfaceTask, which parses it back and dispatches on
 * the int. The save helpers write chapter text, catalogues and VIP chapter bytes under per-book
 * paths from PathUtils, and the favorites helper stores parsed favorites through DataCenterHelper.
 * The bean helpers read a response envelope and copy its error code and message onto a BeanParent,
 * using -1 for any local failure.
 */
package cn.xs8.app.network;

import android.content.Context;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.FavoriteBooks;
import cn.xs8.app.content.JsonData;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.util.FileUtils;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.DesUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpInterface {

	/**
	 * Parameter names that the subclasses put into requests.
	 */
	protected static final String KEY_ACCESS_TOKEN = "access_token";
	protected static final String KEY_REFRESH_TOKEN = "refresh_token";
	protected static final String KEY_MOBILE = "mobile";
	protected static final String KEY_MONEY = "money";
	protected static final String KEY_DEVICE_ID = "device_id";
	protected static final String KEY_EMAIL = "email";
	protected static final String KEY_USERNAME = "username";
	protected static final String KEY_BID = "bid";
	protected static final String KEY_BIDS = "bids";
	
	protected static final String KEY_TID = "tid";
	protected static final String KEY_TIDS = "tids";
	
	protected static final String KEY_CODE = "code";
	protected static final String KEY_OUTSITE = "outsite";
	protected static final String KEY_UID = "uid";
	protected static final String KEY_OUTSITE_UID = "outsite_uid";
	protected static final String KEY_OLD_PASSWORD = "oldpassword";
	protected static final String KEY_BANKCODE = "bankcode";
	protected static final String KEY_INVITE_UID = "invite_uid";
	protected static final String KEY_TP = "avatar";

	
	/** 联系方式 **/
	protected static final String KEY_COMMENT_CONTACT = "contact";
	/** 评论内容 **/
	protected static final String KEY_COMMENT_CONTENT = "content";
	/** 操作者 **/
	protected static final String KEY_OPERATOR = "operator";
	
	
	/** 新密码 **/
	protected static final String KEY_NEW_PASSWORD = "password";
	/** 密码 **/
	protected static final String KEY_PASSWORD = "password";
	
	protected static final String KEY_COST = "cost";

	/**
	 * Method names that tell the server which remote operation a request invokes.
	 */
	protected static final String METHOD_USER_LOGIN = "user.login";
	protected static final String METHOD_USER_SIGNUP = "user.signup";
	protected static final String METHOD_USER_QUICK_LOGIN = "user.quick_signup";
	protected static final String METHOD_USER_OUT_SITE_LOGING = "user.outsite_login";
	protected static final String METHOD_USER_BINDER_USER = "user.bind_user";
	/** 获取支付宝用户信息 **/
	protected static final String METHOD_USER_GET_ALIPAY_INFO = "user.get_alipay_user_info";
	/** 绑定手机 **/
	protected static final String METHOD_USER_BIND_MOBILE_ORDER = "user.bind_mobile";
	/** 修改密码 **/
	protected static final String METHOD_USER_CHANGE_PASS_ORDER = "user.change_pass";
	/** 上传头像 **/
	protected static final String METHOD_USER_UPLOAD_AVATAR_ORDER = "user.upload_avatar";
	/** 获取手机信息**/
	protected static final String METHOD_USER_GET_MOBILE_ORDER = "user.get_mobile";
	/** 获取支付宝订单信息**/
	protected static final String  METHOD_SYS_ALIOPAY_ORDER = "sys.alipay_pre_order";
	/** 获取支付宝订单信息**/
	protected static final String  METHOD_SYS_ALIOPAY_ORDER2 = "sys.alipay_pre_order2";
	/** 获取短信订单信息**/
	protected static final String  METHOD_SYS_EFT_SNS_ORE_ORDER = "sys.eft_sms_pre_order";
	/** 获取财付通订单信息**/
	protected static final String  METHOD_TEMPAY_ORDER = "sys.tenpay_pre_order";
	
	protected static final String METHOD_USER_FAVORITE_GET = "user.favorite.get";
	protected static final String METHOD_USER_FAVORITE_ADD = "user.favorite.add";
	protected static final String METHOD_USER_FAVORITE_DEL = "user.favorite.del";
	protected static final String METHOD_USER_FAVORITE_BATCHDEL = "user.favorite.batch_del";
	protected static final String METHOD_USER_COIN = "user.coin";
	protected static final String METHOD_USER_REWARD = "user.reward";
	protected static final String METHOD_USER_COMMENT = "user.comment";
	protected static final String METHOD_USER_COMMENT_H= "user.comment";
	protected static final String METHOD_USER_FEEDBACK = "user.feedback";
	protected static final String METHOD_USER_PUNCH = "user.punch";
	protected static final String METHOD_BOOK_INFO = "book.info";
	protected static final String METHOD_BOOK_CHECKUPDATE = "book.checkupdate";
	protected static final String METHOD_BOOK_CHAPTER_LIST = "book.chapter.list_v2";
	protected static final String METHOD_BOOK_CHAPTER_FREE = "book.chapter.free";
	protected static final String METHOD_BOOK_CHAPTER_GET = "book.chapter.get";
	protected static final String METHOD_BOOK_CHAPTER_GETVIP = "book.chapter.get.vip";
	protected static final String METHOD_BOOK_CHAPTER_GETVIP_H= "book.chapter.get.vip";
	protected static final String METHOD_BOOK_CHAPTER_GETVIP_VOLUME= "book.chapter.vip.order_volume";
	protected static final String METHOD_BOOK_POINTPURCHASE = "book.pointpurchase";
	protected static final String METHOD_SYS_POP = "sys.pop";
	protected static final String METHOD_SYS_VERSION = "sys.version";
	protected static final String METHOD_SMS_PRE_ORDER = "sys.sms_pre_order";
	protected static final String METHOD_SMS_PRICE = "sys.sms_price";


	/**
	 * Each code is 0xFF shifted into bits 16 to 23, ORed with a sequence number. The shift binds
	 * tighter than OR, so this one is 0xFF0000 | 1 = 16711681. The numbers stay far below 65536,
	 * so the codes stay distinct, and as compile-time constants they can serve as case labels in
	 * HttpInterfaceTask's switch.
	 */
	protected final static int TASK_USER_LOGING = 0xFF << 16 | 1;	//登陆
	protected final static int TASK_USER_SIGNUP = 0xFF << 16 | 2;	//注册
	protected final static int TASK_USER_FAVORITE_GET = 0xFF << 16 | 3;	//获取收藏列表
	protected final static int TASK_USER_FAVORITE_ADD = 0xFF << 16 | 4;	//添加收藏
	protected final static int TASK_USER_FAVORITE_DEL = 0xFF << 16 | 5;	//删除收藏
	protected final static int TASK_USER_FAVORITE_BATCHDEL = 0xFF << 16 | 6;	//批量删除收藏
	protected final static int TASK_USER_COIN = 0xFF << 16 | 7;	//火星豆明细
	protected final static int TASK_USER_REWARD = 0xFF << 16 | 8;	//打赏
	protected final static int TASK_USER_COMMENT = 0xFF << 16 | 9;	//用户评论
	protected final static int TASK_USER_FEEDBACK = 0xFF << 16 | 10;	//用户反馈
	protected final static int TASK_USER_PUNCH = 0xFF << 16 | 11;	//用户打卡
	protected final static int TASK_BOOK_INFO = 0xFF << 16 | 12;	//书籍信息
	protected final static int TASK_BOOK_CHECKUPDATE = 0xFF << 16 | 13;	//检查书籍更新
	protected final static int TASK_BOOK_CHAPTER_LIST = 0xFF << 16 | 14;	//获取章节列表
	protected final static int TASK_BOOK_CHAPTER_FREE = 0xFF << 16 | 15;	//获取免费章节
	protected final static int TASK_BOOK_CHAPTER_GET = 0xFF << 16 | 16;	//获取章节内容
	protected final static int TASK_BOOK_CHAPTER_GETVIP = 0xFF << 16 | 17;	//获取vip章节内容
	protected final static int TASK_BOOK_POINTPURCHASE = 0xFF << 16 | 18;
	protected final static int TASK_SYS_VERSION = 0xFF << 16 | 19;	//版本更新
	protected final static int TASK_SYS_POP = 0xFF << 16 | 20; 	//获取升级推广信息
	protected final static int TASK_QUICK_LOGIN = 0xFF << 16 | 21; 	//账号注册
	protected final static int TASK_SYS_ALIOPAY_ORDER = 0xFF << 16 | 22; 	//生成alipay订单
	protected final static int TASK_USER_BIND_MOBILE_ORDER = 0xFF << 16 | 23; 	//绑定手机
	protected final static int TASK_USER_CHANGE_PASS_ORDER = 0xFF << 16 | 24; 	//更换密码
	protected final static int TASK_USER_UPLOAD_AVATAR_ORDER = 0xFF << 16 | 25;	//上传头像
	protected final static int TASK_USER_GET_MOBILE_ORDER = 0xFF << 16 | 26;	//获取手机号
	/** 获取微信订单信息**/
	protected final static int TASK_GET_TENPAY_ORDER = 0xFF << 16 | 27;
	protected final static int TASK_USER_OUT_SITE_LOGING = 0xFF << 16 | 28;	//第三方登陆
	protected final static int TASK_USER_BINDER_USER = 0xFF << 16 | 29;	//第三方绑定现有用户
	protected final static int TASK_USER_GET_ALIPAY_INFO = 0xFF << 16 | 30;	//获取支付宝账号信息
	
	protected final static int TASK_SYS_ALIOPAY_ORDER2 = 0xFF << 16 | 31; 	//生成alipay订单
	protected final static int TASK_SMS_PRE = 0xFF << 16 | 32; 	//获取短信订单
	protected final static int TASK_SMS_PRICE = 0xFF << 16 | 33; 	//获取短信价格
	protected final static int TASK_BOOK_CHAPTER_GETVIP_VOLUME = 0xFF << 16 | 34;	//按卷订阅vip章节

	
	
	protected static final int TASK_SYS_EFT_SNS_ORE_ORDER = 0xFF << 16 | 35;
	
	
	/**
	 * Decimal-string forms of the task codes, such as "16711681" for login, meant as the first
	 * String argument to HttpInterfaceTask.execute, which reads it back with Integer.parseInt.
	 */
	public static final String TASK_USER_LOGING_STRING = String.valueOf(TASK_USER_LOGING);
	public static final String TASK_USER_SIGNUP_STRING = String.valueOf(TASK_USER_SIGNUP);
	public static final String TASK_USER_FAVORITE_GET_STRING = String.valueOf(TASK_USER_FAVORITE_GET);
	public static final String TASK_USER_FAVORITE_ADD_STRING = String.valueOf(TASK_USER_FAVORITE_ADD);
	public static final String TASK_USER_FAVORITE_DEL_STRING = String.valueOf(TASK_USER_FAVORITE_DEL);
	public static final String TASK_USER_FAVORITE_BATCHDEL_STRING = String.valueOf(TASK_USER_FAVORITE_BATCHDEL);
	public static final String TASK_USER_COIN_STRING = String.valueOf(TASK_USER_COIN);
	public static final String TASK_USER_REWARD_STRING = String.valueOf(TASK_USER_REWARD);
	public static final String TASK_USER_COMMENT_STRING = String.valueOf(TASK_USER_COMMENT);
	public static final String TASK_USER_FEEDBACK_STRING = String.valueOf(TASK_USER_FEEDBACK);
	public static final String TASK_USER_PUNCH_STRING = String.valueOf(TASK_USER_PUNCH);
	public static final String TASK_BOOK_INFO_STRING = String.valueOf(TASK_BOOK_INFO);
	public static final String TASK_BOOK_CHECKUPDATE_STRING = String.valueOf(TASK_BOOK_CHECKUPDATE);
	public static final String TASK_BOOK_CHAPTER_LIST_STRING = String.valueOf(TASK_BOOK_CHAPTER_LIST);
	public static final String TASK_BOOK_CHAPTER_FREE_STRING = String.valueOf(TASK_BOOK_CHAPTER_FREE);
	public static final String TASK_BOOK_CHAPTER_GET_STRING = String.valueOf(TASK_BOOK_CHAPTER_GET);
	public static final String TASK_BOOK_CHAPTER_GETVIP_STRING = String.valueOf(TASK_BOOK_CHAPTER_GETVIP);
	public static final String TASK_BOOK_POINTPURCHASE_STRING = String.valueOf(TASK_BOOK_POINTPURCHASE);
	public static final String TASK_SYS_VERSION_STRING = String.valueOf(TASK_SYS_VERSION);
	public static final String TASK_SYS_POP_STRING = String.valueOf(TASK_SYS_POP); 
	public static final String TASK_QUICK_LOGIN_STRING = String.valueOf(TASK_QUICK_LOGIN); 
	public static final String TASK_SYS_ALIOPAY__STRING = String.valueOf(TASK_SYS_ALIOPAY_ORDER); 
	public static final String TASK_USER_BIND_MOBILE = String.valueOf(TASK_USER_BIND_MOBILE_ORDER);
	public static final String TASK_USER_CHANGE_PASS = String.valueOf(TASK_USER_CHANGE_PASS_ORDER);
	public static final String TASK_USER_UPLOAD_AVATAR = String.valueOf(TASK_USER_UPLOAD_AVATAR_ORDER);
	public static final String TASK_USER_GET_MOBILE = String.valueOf(TASK_USER_GET_MOBILE_ORDER);
	public static final String TASK_GET_TENPAY_ORDER_STRING = String.valueOf(TASK_GET_TENPAY_ORDER);
	public static final String TASK_USER_OUT_SITE_LOGING_STRING = String.valueOf(TASK_USER_OUT_SITE_LOGING);
	public static final String TASK_USER_BINDER_USER_STRING = String.valueOf(TASK_USER_BINDER_USER);
	public static final String TASK_USER_GET_ALIPAY_INFO_STRING = String.valueOf(TASK_USER_GET_ALIPAY_INFO);
	public static final String TASK_SYS_ALIOPAY2__STRING = String.valueOf(TASK_SYS_ALIOPAY_ORDER2); 
	public static final String TASK_SMS_PRE_ORDER_STRING  = String.valueOf(TASK_SMS_PRE); 
	public static final String TASK_SMS_PRICE_STRING = String.valueOf(TASK_SMS_PRICE); 
	public static final String TASK_BOOK_CHAPTER_GETVIP_VOLUME_STRING = String.valueOf(TASK_BOOK_CHAPTER_GETVIP_VOLUME);
	public static final String TASK_SYS_EFT_SNS_ORE_ORDER_STRING = String.valueOf(TASK_SYS_EFT_SNS_ORE_ORDER);

	
	
	/**
	 * Application-wide context, so static helpers such as saveUserfavorite can reach the data
	 * layer without a Context from the caller.
	 */
	protected static Context getContext() {
		return Xs8_Application.getGlobeContext();

	}

	/**
	 * Writes one chapter's JSON text to its file inside the book's chapter directory. Returns true
	 * only when FileUtils.write finishes without an IOException; that exception is printed and
	 * swallowed, not thrown. getBytes encodes with the platform default charset.
	 */
	protected static boolean saveChapter(String bookId, String chapterId,
			String chapterJsonData) {
		boolean success = false;
		try {
			FileUtils.write(PathUtils.getChapterPath(bookId), PathUtils
					.getSingleChapterPath(bookId, chapterId),
					chapterJsonData.getBytes());
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * Parses each array element, read as a string, into a FavoriteBooks, then stores the whole
	 * list for uid through DataCenterHelper and returns it. A null array still stores and returns
	 * an empty list. A JSONException while reading an element propagates before the save, so
	 * nothing is stored.
	 */
	protected static ArrayList<FavoriteBooks> saveUserfavorite(JSONArray array,String uid, String md5) throws JSONException {
		FavoriteBooks bean;
		ArrayList<FavoriteBooks> lists  = new ArrayList<FavoriteBooks>();
		if (array != null) {
			int length = array.length();
			for (int i=0;i<length;i++) {
					bean = FastJsonHelper.getObject(array.getString(i), FavoriteBooks.class);
					lists.add(bean);
			}
		}
		DataCenterHelper.saveUserFavorite(getContext(), uid, lists);
		return lists;
	}
	
	

	/**
	 * Works like saveChapter but writes the catalogue JSON to the book's catalogue path in the
	 * same directory; returns false on IOException.
	 */
	protected static boolean saveCatalogues(String bookId,
			String chapterCataloguesJsonData) {
		boolean success = false;
		try {
			FileUtils.write(PathUtils.getChapterPath(bookId), PathUtils
					.getBookCataloguePath(bookId),
					chapterCataloguesJsonData.getBytes());
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	protected static boolean saveVipChapter(String bookId, String chapterId,
			byte[] des) {
		boolean success = false;
		// Null data returns false without touching the disk.
		if (des != null) {
			File bookDirectory = new File(PathUtils.getChapterPath(bookId));
			if (!bookDirectory.exists()) {
				// mkdir creates only the last path level, so the parent of the book directory must
				// already exist.
				bookDirectory.mkdir();
			}
			File chapterFile = new File(PathUtils.getVipChapterPath(bookId,
					chapterId));

			// The existing chapter file is deleted first, so a failed write leaves no earlier copy
			// behind.
			if (chapterFile.exists()) {
				chapterFile.delete();
			}
			// The result depends only on what desCrypFile reports after writing des into the
			// chapter file with Constant.password.
			if (DesUtils.desCrypFile(des, chapterFile, Constant.password)) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Returns null for null input or for text that JSONObject rejects; encoding and JSON
	 * exceptions are printed and swallowed. When prase is true, the string is encoded to UTF-8 and
	 * decoded straight back. In either case it is then encoded to UTF-8 and decoded with the
	 * platform default charset before parsing.
	 */
	protected static JSONObject getJsonObject(String jsonString, boolean prase) {
		JSONObject jsonObject = null;
		if (jsonString != null) {
			try {
				String decoded = null;
				if (prase) {
					decoded = new String(jsonString.getBytes("UTF-8"), "UTF-8");
				} else {
					decoded = jsonString;
				}

				String utf8Format = new String(decoded.getBytes("UTF-8"));
				jsonObject = new JSONObject(utf8Format);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Network state comes from the application object; this method and isWifi only forward to it.
	 */
	public static boolean hasNetwork() {
		return Xs8_Application.isHaveInternet();
	}

	public static boolean isWifi() {
		return Xs8_Application.isWifi();
	}

	/**
	 * Unwraps a response envelope into a bean of clazz, and the caller must use the return value.
	 * On success it returns a new bean parsed from the envelope's response payload, with err_code
	 * 0, not t. Otherwise it returns t carrying -1 when json is null, the envelope doesn't parse,
	 * or the payload doesn't parse. Because t receives the code in those paths, it must not be
	 * null.
	 */
	protected static<T extends BeanParent> T nomalBean(T t, String json, Class<T> clazz) {
		if (json != null) {
			JsonData.Response object = FastJsonHelper.getObject(json,
					JsonData.Response.class);
			if (object != null) {
				if (object.getErr_code() == 0) {
					T bean = FastJsonHelper.getObject(
							object.getResponse(), clazz);
					if (bean != null) {
						bean.setErr_code(0);
						t = bean;
					}else {
						t.setErr_code(-1);
					}
				} else {
					// For an envelope whose error code is 3, t gets code 3 and the envelope's
					// message, and the payload is never read.
					t.setErr_code(object.getErr_code());
					t.setErr_msg(object.getErr_msg());
				}
			}else{
				t.setErr_code(-1);
			}
		}else{
			t.setErr_code(-1);
		}
		return t;
	}

	/**
	 * Checks only the envelope's error status, on a fresh BeanParent, for calls whose payload is
	 * not needed.
	 */
	protected static BeanParent nomealBeanDispatch(String json) {
		return nomalBeanDispatch(new BeanParent(), json);
	}
	
	/**
	 * Like nomalBean but never reads the payload. It sets code 0 on success, the envelope's code
	 * and message on a server error, and -1 for null or unparseable json. A null t is replaced
	 * with a new BeanParent, so the result is never null.
	 */
	protected static BeanParent nomalBeanDispatch(BeanParent t, String json) {
		if(t == null) t = new BeanParent();
		if (json != null) {
			JsonData.Response object = FastJsonHelper.getObject(json,
					JsonData.Response.class);
			if (object != null) {
				if (object.getErr_code() == 0) {
					t.setErr_code(0);
				} else {
					t.setErr_code(object.getErr_code());
					t.setErr_msg(object.getErr_msg());
				}
			}else{
				t.setErr_code(-1);
			}
		}else{
			t.setErr_code(-1);
		}
		return t;
	}


	
	
}
