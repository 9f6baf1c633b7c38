/*
 * Runs one network request off the UI thread, chosen by a numeric task code passed as the first
 * string argument, and hands the resulting BeanParent to a listener on the UI thread. onPreExecute
 * may show a progress dialog. doInBackground validates the code and calls the matching
 * HttpInterfaceWrap method, passing the remaining strings as its arguments. onPostExecute closes
 * the dialog and calls the listener. setMessage and setListener return this for chaining;
 * setMessage must come before execute, since onPreExecute is where the message is read.
 */
package cn.xs8.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.log.Xs8_Log;

/**
 * <h4>接口访问类</h4>
 */
public class HttpInterfaceTask extends AsyncTask<String, Void, BeanParent>{
	
	/**
	 * Receives the result in onPostExecute; when null, the result is dropped.
	 */
	HttpInterfaceListener mListener;
	Context mContext;
	/**
	 * Created only in onPreExecute when a message is set, so it stays null otherwise.
	 */
	protected ProgressDialog mProgress;
	
	/**
	 * Passing true through the constructor alone shows nothing; a non-empty message from
	 * setMessage is also needed.
	 */
	protected boolean mShowProgress = false;
	private String message = null;
	
 	public HttpInterfaceTask(Context context) {
 		this(context,null);
	}
 	
 	public HttpInterfaceTask(Context context,HttpInterfaceListener listener) {
 		this(context,listener,false);
	}
 	
 	public HttpInterfaceTask(Context context,HttpInterfaceListener listener,boolean mShowProgress) {
 		this.mContext = context;
 		this.mListener = listener;
 		this.mShowProgress = mShowProgress;
	}
 	
 	public HttpInterfaceTask setListener(HttpInterfaceListener listener) {
 		this.mListener = listener;
 		return this;
	}

	@Override
	protected void onPostExecute(BeanParent result) {
		// A failure while cancelling the dialog is logged and doesn't stop the listener from being
		// called.
		try {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.cancel();
			}
		} catch (IllegalArgumentException e) {
			Xs8_Log.log_e(this, e);
		}
	
		if (mListener != null) {
			// A null result from the request is reported as a BeanParent with CODE_TIMEOUT, so the
			// listener always receives a non-null bean.
			if (result == null) {
				mListener.onResult(new BeanParent(BeanParent.CODE_TIMEOUT));
			}else{
				mListener.onResult(result);
			}
		}
	}

	@Override
	protected BeanParent doInBackground(String... params) {
		// Validation runs first, so an empty or non-numeric code fails with an
		// IllegalArgumentException before httpRequest parses it.
		check(params);//检查参数
		return  httpRequest(params);//进行网络请求
	}
	
	
	@Override
	protected void onPreExecute() {
		if (mShowProgress && message != null && !message.equals("")) {
			mProgress = new ProgressDialog(mContext);
			mProgress.setMessage(message);
			if (!mProgress.isShowing()) {
				mProgress.setCanceledOnTouchOutside(false);
				try {
					mProgress.show();
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	/**
	 * params[0] is the task code and params[1] onward are passed by position. The number needed
	 * differs by task, from none for sys_price to seven for user_bind_user, and a missing entry
	 * throws ArrayIndexOutOfBoundsException here.
	 */
	private BeanParent httpRequest(String... params){
		BeanParent beanParent = null;
		switch (Integer.parseInt(params[0])) {
			case HttpInterface.TASK_BOOK_CHAPTER_GET://获取章节内容
				beanParent = HttpInterfaceWrap.book_chapter_get(params[1], params[2]);
				break;
			case HttpInterface.TASK_BOOK_POINTPURCHASE:
				beanParent = HttpInterfaceWrap.book_punch(params[1], params[2]);
				break;
			case HttpInterface.TASK_BOOK_CHAPTER_GETVIP_VOLUME://按卷订阅vip章节
				beanParent = HttpInterfaceWrap.book_Get_Vip_Volume(params[1], params[2], params[3]);
				break;
			case HttpInterface.TASK_SYS_EFT_SNS_ORE_ORDER://请求短信订单
				beanParent = HttpInterfaceWrap.sys_eft_sms_Order(params[1], params[2], params[3],params[4]);
				break;
				
			case HttpInterface.TASK_BOOK_CHAPTER_GETVIP://获取书籍vip章节
				// A book flagged as a punch book goes through book_punch with the first two
				// arguments and params[3] is ignored; other books use book_Get_Vip with three.
				if (DataCenterHelper.getBook(mContext, params[1]).isPunchBook()) {
					beanParent = HttpInterfaceWrap.book_punch(params[1], params[2]);
				}else {
					beanParent = HttpInterfaceWrap.book_Get_Vip(params[1], params[2], params[3]);
				}
				break;
			case HttpInterface.TASK_BOOK_INFO://获取书籍信息
				beanParent = HttpInterfaceWrap.book_info(params[1]);
				break;
			case HttpInterface.TASK_BOOK_CHAPTER_LIST://获取书籍章节列表
				beanParent = HttpInterfaceWrap.book_chapter_list(params[1]);
				break;
			case HttpInterface.TASK_SMS_PRICE://获取短信价格
				beanParent = HttpInterfaceWrap.sys_price();
				break;
			case HttpInterface.TASK_BOOK_CHECKUPDATE://判断书籍更新
				beanParent = HttpInterfaceWrap.book_check_updata(params[1]);
				break;
			case HttpInterface.TASK_SYS_POP://请求推广信息
				beanParent = HttpInterfaceWrap.sys_Pop();
				break;
			case HttpInterface.TASK_SYS_VERSION://请求升级信息
				beanParent = HttpInterfaceWrap.sys_Version();
				break;
			// ORDER2 needs six arguments and ORDER needs four; both go to overloads of
			// sys_Alipy_Order.
			case HttpInterface.TASK_SYS_ALIOPAY_ORDER2://请求支付宝订单
				beanParent = HttpInterfaceWrap.sys_Alipy_Order(params[1],params[2],params[3],params[4],params[5],params[6]);
				break;
			case HttpInterface.TASK_SYS_ALIOPAY_ORDER://请求支付宝订单
				beanParent = HttpInterfaceWrap.sys_Alipy_Order(params[1],params[2],params[3],params[4]);
				break;
			case HttpInterface.TASK_GET_TENPAY_ORDER://请求财付通订单
				beanParent = HttpInterfaceWrap.sys_Tenpay_Order(params[1],params[2],params[3],params[4]);
				break;
			case HttpInterface.TASK_SMS_PRE://请求手机订单
				beanParent = HttpInterfaceWrap.sys_Sms_Order(params[1],params[2],params[3]);
				break;
			case HttpInterface.TASK_QUICK_LOGIN:
				beanParent = HttpInterfaceWrap.user_Quick_Login(params[1],params[2],params[3],params[4],params[5],params[6]);
				break;
			case HttpInterface.TASK_USER_COIN://火星豆明细
				beanParent = HttpInterfaceWrap.user_Coin(params[1]);
				break;
			case HttpInterface.TASK_USER_GET_ALIPAY_INFO://获取支付宝账号信息
				beanParent = HttpInterfaceWrap.user_get_alipay_info(params[1]);
				break;
			case HttpInterface.TASK_USER_FEEDBACK://用户反馈
				beanParent = HttpInterfaceWrap.user_Feedback(params[1],params[2],params[3]);
				break;
			case HttpInterface.TASK_USER_PUNCH://用户打卡
				beanParent = HttpInterfaceWrap.user_Punch(params[1]);
				break;
			case HttpInterface.TASK_USER_OUT_SITE_LOGING://第三方登录
				beanParent = HttpInterfaceWrap.user_outsite_login(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_BINDER_USER://第三方绑定用户
				beanParent = HttpInterfaceWrap.user_bind_user(params[1],params[2],params[3],params[4],params[5],params[6],params[7]);
				break;
			case HttpInterface.TASK_USER_BIND_MOBILE_ORDER://绑定手机
				beanParent = HttpInterfaceWrap.user_BindMobile(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_CHANGE_PASS_ORDER://用户更换密码
				beanParent = HttpInterfaceWrap.user_ChangePass(params[1],params[2],params[3]);
				break;
			case HttpInterface.TASK_USER_GET_MOBILE_ORDER://获取手机号
				beanParent = HttpInterfaceWrap.user_getMobile(params[1]);
				break;
			case HttpInterface.TASK_USER_UPLOAD_AVATAR_ORDER://用户更换头像
				beanParent = HttpInterfaceWrap.user_UploadAvatar(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_COMMENT://用户评论
				beanParent = HttpInterfaceWrap.user_Comment(params[1],params[2],params[3]);
				break;
			case HttpInterface.TASK_USER_FAVORITE_GET://获取收藏列表
				beanParent = HttpInterfaceWrap.user_Facorite_Get(params[1]);
				break;
			case HttpInterface.TASK_USER_FAVORITE_ADD://添加收藏
				beanParent = HttpInterfaceWrap.user_Favorite_Add(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_FAVORITE_DEL://移除收藏
				beanParent = HttpInterfaceWrap.user_Favorite_Del(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_FAVORITE_BATCHDEL://移除收藏
				beanParent = HttpInterfaceWrap.user_Favorite_Batchdel(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_LOGING://用户登录
				beanParent = HttpInterfaceWrap.user_Login(params[1],params[2]);
				break;
			case HttpInterface.TASK_USER_REWARD://进行打赏
				beanParent = HttpInterfaceWrap.user_Reward(params[1],params[2],params[3]);
				break;
			case HttpInterface.TASK_USER_SIGNUP://用户注册
				beanParent = HttpInterfaceWrap.user_Signup(params[1],params[2]);
				break;
			// A code with no case here throws on the background thread.
			default:
				throw new RuntimeException("请求的ID不存在,请检查程序");
		}
		return beanParent;
	}
	
	/**
	 * 检查参数是否合理
	 * @param params
	 */
	private void check(String... params){
		// Checks only that a code is present and numeric; it doesn't check whether enough
		// arguments follow.
		if(params.length ==0) throw  new IllegalArgumentException("第一个参数必须是code ，且至少需要一个参数");
		try {
			Integer.parseInt(params[0]);
		} catch (NumberFormatException e) {
			throw  new IllegalArgumentException("第一个参数必须是 HttpInterface指定的参数，且至少需要两个参数");
		}
	}


	/** 设置进度提示信息,并在请求时显示进度框 **/
	public HttpInterfaceTask setMessage(String msg) {
		// Turns the dialog on and stores its text; this works only when called before execute.
		mShowProgress = true;
		message = msg;
		return this;
	}
	
	
}
