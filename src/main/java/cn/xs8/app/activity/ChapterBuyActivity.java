/*
 * Sells one chapter range (mGroup start to end) inside a dialog, then downloads it once the server
 * confirms the purchase. show() runs checkIsBuy, which queries purchase status when logged in, or
 * first performs a quick login whose success calls checkIsBuy again. The radio group sets
 * mSelectId, and the commit button routes through alipay() to an Alipay order, a telecom SMS order
 * or a mobile SMS SDK order. The Alipay and telecom paths end by calling checkIsBuy again, and a
 * successful check triggers the download, dismisses the dialog and notifies the BuyListener. All
 * paths share the single mProgress dialog, which is closed before a new one is shown.
 */
package cn.xs8.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.AliPayBean;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Pay_Eft_Bean;
import cn.xs8.app.content.SmsPayBean;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.content.ChapterGroup;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.app.utils.pay.BaseHelper;
import cn.xs8.app.utils.pay.MobileSecurePayHelper;
import cn.xs8.app.utils.pay.MobileSecurePayer;
import cn.xs8.app.utils.pay.ResultChecker;

import com.vsofo.vpaysmszf.IPayResultCallback;
import com.vsofo.vpaysmszf.SDKAPI;

/**
 * A Dialog, not an Activity, that acts as its own cancel, click and radio-change listener.
 */
@SuppressLint("HandlerLeak") 
public class ChapterBuyActivity extends Dialog implements DialogInterface.OnCancelListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	
	BuyListener mBuyListener;
	ChapterGroup mGroup;
	/**
	 * mBuyTid is the group's start_tid; it is sent in the purchase query and handed to buySucess.
	 */
	String mBuyTid,mBid;
	/**
	 * Owner activity, used for alert dialogs, receiver registration, user lookup and the payment
	 * SDKs.
	 */
	Activity mActivity;
	
	/**
	 * group must be non-null, since start_tid is read here and start/end feed every price text;
	 * the layout is set before setupView because setupView looks up its views.
	 */
	public ChapterBuyActivity(Activity context,ChapterGroup group,String bid) {
		super(context,R.style.loging_float);
		setContentView(R.layout.single_chapter_buy);
		mGroup = group;
		mBuyTid = group.start_tid;	
		mBid = bid;
		mActivity = context;
		setupView();
	}
	
    public void setBuyListener(BuyListener listener){
		mBuyListener = listener;
	}

	private void setBuyDit(String dit){
		TextView moneyDit = (TextView)findViewById(R.id.inner_chapter_buy_money);
		moneyDit.setText(dit);
	}

	/**
	 * The initial text describes Alipay at 2, which matches the default mSelectId of
	 * comment_pay_commit.
	 */
	private void setupView(){
		TextView title = (TextView)findViewById(R.id.inner_top_title);
		title.setText("章节购买 ");
		setOnCancelListener(this);
		findViewById(R.id.inner_alipay_commit).setOnClickListener(this);
		setBuyDit("您将使用支付宝支付 2 元购买 " + mGroup.start + "-" + mGroup.end + "章 ");
		RadioGroup group = (RadioGroup)findViewById(R.id.comment_pay_sms_content);
		group.setOnCheckedChangeListener(this);
	}

	/**
	 * Login failure cancels the dialog, which reaches BuyListener.onCancle through onCancel;
	 * success reruns checkIsBuy, which now takes the logged-in branch.
	 */
	protected HttpInterfaceListener mLoging = new HttpInterfaceListener() {
		
		@Override
		public void onResult(BeanParent parent) {
			if(parent.isErr()){
				ToastUtil.showToast("网络连接超时，请重试");
				cancel();
			}
			else{
				checkIsBuy();
			}
		}
	};

	protected HttpInterfaceListener mLoginAndBuy = new HttpInterfaceListener() {
		
		@Override
		public void onResult(BeanParent parent) {
			if(parent.isErr()){
				ToastUtil.showToast("网络连接超时，请重试");
				cancel();
			}
			else{
				checkIsBuy();
			}
		}
	};

	    

	/**
	 * Error -1021 shows no toast, and with telecom SMS selected it offers a retry prompt instead;
	 * any other error code shows the server message.
	 */
	protected HttpInterfaceListener mGetIsBuy = new HttpInterfaceListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onResult(BeanParent parent) {
			if(parent.isErr()){
				if(parent.getErr_code() != -1021){
					ToastUtil.showToast(getContext(),parent.getErr_msg(),0);
				}
				else{
					if(mSelectId == R.id.comment_pay_dianxin)
						recheck();
				}
			}
			else{
				// Success order: toast, start downloading start_tid..end_tid, dismiss, then report
				// mBuyTid to the listener.
				ToastUtil.showToast("您已购买 " + mGroup.start + "-" + mGroup.end + " 章成功");
				HttpDownloadM.downLoadBookVol(mBid, mGroup.start_tid, mGroup.end_tid);
				dismiss();
				if(mBuyListener != null){
					mBuyListener.buySucess(mBuyTid);
				}
			}
		}
	};

	/**
	 * Holds the checked radio id and decides which branch alipay() takes.
	 */
	int mSelectId = R.id.comment_pay_commit; 
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.comment_pay_commit) {
			mSelectId = R.id.comment_pay_commit;
			setBuyDit("您将使用支付宝支付 2 元购买 " + mGroup.start + "-" + mGroup.end + "章节");
		} else if(checkedId == R.id.comment_pay_dianxin){
			mSelectId = R.id.comment_pay_dianxin;
			setBuyDit("您将使用电信短信支付 5 元购买 " + mGroup.start + "-" + mGroup.end + "章节，手机话费扣除5元");
		}else if (checkedId == R.id.comment_pay_yidong) {
			mSelectId = R.id.comment_pay_yidong;
			setBuyDit("您将使用移动卡支付 5 元购买 " + mGroup.start + "-" + mGroup.end + "章 ");
		}
	}
	@Override
	public void onClick(View v) {
		// The "2" amount is used only by the Alipay branch; both SMS branches send a fixed "5".
		if (v.getId() == R.id.inner_alipay_commit) {
			alipay("2");
		}
	}

	/**
	 * 判断此书此章是否已经购买
	 */
	public void checkIsBuy() {
		// When not logged in, login success calls back into this method, so the purchase query
		// runs on that second pass.
		if (GeneralUtil.isLogin(getContext())) {
			new HttpInterfaceTask(getContext(), mGetIsBuy).setMessage("正在获取购买信息，请稍后").execute(cn.xs8.app.network.HttpInterface.TASK_BOOK_CHAPTER_GETVIP_VOLUME_STRING, mBid, mBuyTid, GeneralUtil.getUid(getContext()));
		} else {
			logingAndBuy();
		}
	}

	/**
	 * Every show queries status, so an already bought range dismisses the dialog at once.
	 */
	public void show() {
		super.show();
		checkIsBuy();
	}

	@SuppressWarnings("deprecation")
	public void logingAndBuy() {
		if (Network.IsHaveInternet(getContext())) {
			// Quick login sends only the "android" platform value; without internet the dialog is
			// cancelled.
			new HttpInterfaceTask(getContext(), mLoging).execute(cn.xs8.app.network.HttpInterface.TASK_QUICK_LOGIN_STRING, null, "android", null, null, null, null);
		} else {
			ToastUtil.showToast("请打开网络重试");
			cancel();
		}
	}

	/**
	 * A result of -1 is shown as a network timeout; other errors show the server's message.
	 */
	protected HttpInterfaceListener mGetPayOrderListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent parent) {
			AliPayBean.PayOrder order = (AliPayBean.PayOrder) parent;
			if (order.isErr()) {
				if (order.getErr_code() == -1) {
					ToastUtil.showToast("网络连接超时，请重试");
				} else {
					ToastUtil.showToast(order.getErr_msg());
				}
			} else {
				getInfo(order);
			}
		}
	};

	/**
	 * Loads the stored user into the userInfo field for the username; if none is stored the dialog
	 * is cancelled before any order is requested.
	 */
	public void alipay(String eft) {

		String uid = GeneralUtil.getUid(mActivity);
		userInfo = DataCenterHelper.getUserInfo(mActivity, uid);
		if (userInfo == null) {
			ToastUtil.showToast("生成订单失败，请重试");
			cancel();
			return;
		}

		if (mSelectId == R.id.comment_pay_commit) {
			new HttpInterfaceTask(mActivity, mGetPayOrderListener).setMessage("正在生成订单，请稍后").execute(cn.xs8.app.network.HttpInterface.TASK_SYS_ALIOPAY__STRING, uid, userInfo.getUsername(), eft, null);
		} else if (mSelectId == R.id.comment_pay_dianxin) {
			new HttpInterfaceTask(mActivity, mGetSmsOrderListener).setMessage("正在生成订单，请稍后").execute(cn.xs8.app.network.HttpInterface.TASK_SYS_EFT_SNS_ORE_ORDER_STRING, uid, userInfo.getUsername(), "5", null);
		} else if (mSelectId == R.id.comment_pay_yidong) {
			smsPay("5");
		}
	}

	/**
	 * Telecom order result; success opens the confirm prompt with the returned channel and
	 * content.
	 */
	protected HttpInterfaceListener mGetSmsOrderListener = new HttpInterfaceListener() {
		@Override
		public void onResult(BeanParent parent) {
			Pay_Eft_Bean bean = (Pay_Eft_Bean) parent;
			if (bean.isErr()) {
				if (bean.getErr_code() == -1) {
					ToastUtil.showToast("网络连接超时，请重试");
				} else {
					ToastUtil.showToast(bean.getErr_msg());
				}
			} else {
				getInfo(bean);
			}
		}
	};

	/**
	 * Stores the bean in user, which mSmsOkListener reads for the SMS target and text, so this
	 * must run before OK is pressed.
	 */
	public void getInfo(Pay_Eft_Bean user) {
		this.user = user;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("温馨提示");
		builder.setMessage("您将使用电信卡支付 5 元购买 " + mGroup.start + "-" + mGroup.end + "章 ");
		builder.setPositiveButton("确定", mSmsOkListener);
		builder.setNegativeButton("取消", mSmsCancleListener);
		builder.setCancelable(true);
		builder.show();
	}

	public void getInfo(AliPayBean.PayOrder order) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(getContext());
		// Nothing happens unless detectMobile_sp returns true.
		if (mspHelper.detectMobile_sp()) {
			try {
				String orderInfo = order.getOrder();
				Xs8_Log.log_e("orderInfo:", orderInfo);
				MobileSecurePayer msp = new MobileSecurePayer();
				// The pay result comes back through mHandler as a message whose what is
				// AALIPAY_PLUGIN; the progress dialog appears only if the call started.
				boolean bRet = msp.pay(orderInfo, mHandler, ChapterBuyActivity.this.AALIPAY_PLUGIN, mActivity);
				if (bRet) {
					this.closeProgress();
					mProgress = BaseHelper.showProgress(getContext(), null, "正在支付", false, true);
				}
			} catch (Exception e) {
				ToastUtil.showToast(getContext().getString(R.string.remote_call_failed));
			}
		}
	}

	/**
	 * Nulling mProgress makes repeated calls no-ops; any exception from dismiss is printed and
	 * ignored.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProgressDialog mProgress = null;
	final static int AALIPAY_PLUGIN = 251662338;
	/**
	 * Handles two messages: MSG_CHECK_IS_BUY from the SMS receiver's delay thread, and the Alipay
	 * result string.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case MSG_CHECK_IS_BUY:
					checkIsBuy();
					break;
				case AALIPAY_PLUGIN: {
					closeProgress();
					Xs8_Log.log_e(this, strRet);
					try {
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// Example: for "resultStatus={9000};memo={}" the matching part is
						// "resultStatus={9000}", st is 0, and the substring runs from 14 up to the
						// "}" at 18, giving "9000". If several parts match, the last one wins.
						String strs[] = strRet.split(";");
						int len = strs.length;
						String dat = null;
						for (int i = 0; i < len; i++) {
							Xs8_Log.log_e(this, strs[i]);
							if (strs[i].contains("resultStatus")) {
								dat = strs[i];
							}
						}
						int st = dat.indexOf(tradeStatus);
						String strdat = dat.substring(tradeStatus.length() + st, dat.indexOf("}"));
						// 先验签通知，检查验签是否正确
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(mActivity, "温馨提示", getContext().getResources().getString(R.string.check_sign_failed), android.R.drawable.ic_dialog_alert);
						}
						// 验签成功，验签成功后再判断交易状态码
						else {
							if (strdat.equals("9000")) {
								ToastUtil.showToast("您已支付成功");
								checkIsBuy();
							} else
								ToastUtil.showToast("支付失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				default:
					
					break;
				}
				super.handleMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The action that ties the sent-SMS PendingIntent to mServiceReceiver.
	 */
	static private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	
	Pay_Eft_Bean user;
	/**
	 * Registered per send and unregistered after the first matching broadcast, whatever the result
	 * code.
	 */
	public class mServiceReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
				try {
					switch (this.getResultCode()) {
					case Activity.RESULT_OK:
						closeProgress();
						mProgress = BaseHelper.showProgress(getContext(), null, "正在支付", false, false);
						// Waits 6 seconds off the main thread, then posts MSG_CHECK_IS_BUY so
						// checkIsBuy runs on the handler's thread.
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(6000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								closeProgress();
								mHandler.sendEmptyMessage(MSG_CHECK_IS_BUY);
							}
						}).start();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						closeProgress();
						ToastUtil.showToast("支付失败");
						break;
					// Result codes other than OK and generic failure are ignored, leaving the
					// progress dialog shown.
					default:
						break;
					}
				} catch (Exception e) {
				}
				try {
					mActivity.unregisterReceiver(this);
				} catch (Exception e) {
				}
			}
		}
	}
	DialogInterface mSmsdialog;
	/**
	 * Must differ from AALIPAY_PLUGIN, since both arrive at mHandler.
	 */
	final static int MSG_CHECK_IS_BUY = 1;
	DialogInterface.OnClickListener mSmsOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			System.out.println("ChapterBuyActivity.mSmsOkListener.onClick()");
			try {
				// Sends the SMS to the order's channel; the broadcast fires once the message has
				// been sent.
				SmsManager.getDefault().sendTextMessage(user.getChannel(), 
					null, user.getContent(),
					PendingIntent.getBroadcast(mActivity, 0, new Intent(SMS_SEND_ACTIOIN), 0), 
					null);
				IntentFilter fi = new IntentFilter(SMS_SEND_ACTIOIN);
				mServiceReceiver mr = new mServiceReceiver();
				mSmsdialog = dialog;
				try {
					// The receiver is registered after the send call; if registration throws, the
					// prompt is cancelled and no confirmation follows.
					mActivity.registerReceiver(mr, fi);
					closeProgress();
					mProgress = BaseHelper.showProgress(getContext(), null, "正在获取支付信息", false, false);
				} catch (Exception ee) {
					dialog.cancel();
				}
			} catch (Exception e) {
				dialog.cancel();
				ToastUtil.showToast("支付失败，无法发送短信");
			}
		}
	};

	/**
	 * Mobile SMS order result; success hands the order to the SDK.
	 */
	protected HttpInterfaceListener mGetSmsPayOrderListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent parent) {
			SmsPayBean bean = (SmsPayBean) parent;
			if (bean.isErr()) {
				if (bean.getErr_code() == -1) {
					ToastUtil.showToast("网络连接超时，请重试");
				} else {
					ToastUtil.showToast(bean.getErr_msg());
				}
			} else {
				getSmsPayOrderInfo(bean);
			}
		}
	};

	/**
	 * Holds the SDK order string from the server until the pay callback clears it.
	 */
	public String spurl = "";
	void getSmsPayOrderInfo(SmsPayBean bean) {
		spurl = bean.getSms_on_order();
		String cpid = AppConfig.APP_NAME;
		// AppConfig.APP_NAME is passed as cpid. The callback never calls checkIsBuy; for 103 it
		// tells the user to reply to the SMS and buy again later.
		SDKAPI.startPay(mActivity, spurl, cpid, new IPayResultCallback() {
			
			@Override
			public void onPayResult(int statusCode, String desc, String orderId) {
				spurl = "";
				Xs8_Log.log_v("1--传入状态说明:", "100短信成功等待扣费中 ");
				Xs8_Log.log_v("2--说明数据是:", desc);
				Xs8_Log.log_v("3--商户唯一订单号:", orderId);
				// Codes 100 and 103 replace the SDK text with local wording; 101, 102 and 104 show
				// it as given; any other code shows nothing.
				if (100 == statusCode) {
					desc = "支付请求已提交，请返回账户查询余额。";
					ToastUtil.showToast(desc);
				}
				if (101 == statusCode)
					ToastUtil.showToast(desc);
				if (102 == statusCode)
					ToastUtil.showToast(desc);
				if (103 == statusCode) {
					desc = "请到收件箱接收短信，并回复确认支付。支付成功后返回软件点击需要购买章节的购买按钮，如果支付成功会自动购买该章节";
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("温馨提示");
					builder.setMessage(desc);
					builder.setNegativeButton("确定", mSmsCancleListener);
					builder.setCancelable(true);
					builder.show();
				}
				if (104 == statusCode)
					ToastUtil.showToast(desc);
				
			}
		});
	}

	/**
	 * Cancels only the alert it is attached to, not this purchase dialog.
	 */
	DialogInterface.OnClickListener mSmsCancleListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	DialogInterface.OnClickListener mRecheckListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			checkIsBuy();
		}
	};
	
	public void recheck(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("温馨提示");
		builder.setMessage("未获取到您的购买信息，你可以点击重试来重新获取购买信息");
		builder.setPositiveButton("重试", mRecheckListener);
		builder.setNegativeButton("取消", mSmsCancleListener);
		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * A null button label leaves that button out.
	 */
	public void showDialog(Activity act, String title, String msg, String ok, DialogInterface.OnClickListener oL, String cancel, DialogInterface.OnClickListener cL, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setMessage(msg);
		if (ok != null)
			builder.setPositiveButton(ok, oL);
		if (cancel != null)
			builder.setNegativeButton(cancel, cL);
		builder.setCancelable(cancelable);
		builder.show();
	}
	
	public void smsPay(String price) {
		String uid = GeneralUtil.getUid(mActivity);
		// An empty uid returns with no message.
		if (uid.equals(""))
			return;
		User userInfo = new User();
		userInfo = DataCenterHelper.getUserInfo(mActivity, uid);
		if (userInfo == null || userInfo.equals("")) {
			ToastUtil.showToast("获取信息失败，请重试");
			cancel();
			return;
		}

		if (Network.IsHaveInternet(mActivity)) {
			new HttpInterfaceTask(mActivity, mGetSmsPayOrderListener).setMessage("正在生成订单，请稍后").execute(cn.xs8.app.network.HttpInterface.TASK_SMS_PRE_ORDER_STRING, uid, userInfo.getUsername(), price);
		} else {
			ToastUtil.showToast("请联网获取订单！");
		}

	}
	
	/**
	 * buySucess receives mBuyTid; onCancle is raised from onCancel.
	 */
	public interface BuyListener{
		public void buySucess(String tid);
		public void onCancle();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mBuyListener != null){
			mBuyListener.onCancle();
		}
	}

	/**
	 * Replaced by alipay() with the stored user; smsPay uses its own local.
	 */
	User userInfo = new User();
}
