/*
 * Abstract base activity that gives its subclasses a shared screen setup, lifecycle tracking and a
 * way to open the book reader. onCreate initialises the shared image loader, locks the
 * orientation, hides the title bar, inflates the layout from getLayout and wires the top back
 * button. The pause, resume and destroy hooks keep the isResume flag and report pause and resume
 * to the analytics agent. intentToReader opens the reader straight away unless the network is up
 * and the stored book is flagged for update. In that case it first downloads the chapter list, and
 * the listener saves the book and calls intentToReader again with the ids kept in fields.
 */
package cn.xs8.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class Xs8_BaseActivity extends Activity implements
		View.OnClickListener {

	DisplayImageOptions options = GlobalValues.options;
	protected ImageLoader imageLoader;

	protected abstract int getLayout();

    ArrayList<Activity> activities = new ArrayList<Activity>();

	public void showDialog(final Activity mActivity, String title,
			String message, String OK, DialogInterface.OnClickListener mListener) {
		// Delegates with no negative button and a dialog that the back key can dismiss.
		showDialog(mActivity, title, message, OK, mListener, null,
				null, true);
	}

	/**
	 * 
	 * @param mActivity
	 * @param title
	 *            If is null,no title
	 * @param message
	 *            if is null,no message
	 * @param OK
	 * @param mListener
	 * @param Cancle
	 * @param CancleListener
	 * @param canCancle
	 *            是否可按返回键取消显示
	 */
	public void showDialog(final Activity mActivity, String title,
			String message, String OK, DialogInterface.OnClickListener mListener,
			String Cancle, DialogInterface.OnClickListener CancleListener,
			boolean canCancle) {
		// Title and message are passed even when null. Each button is added only when its label is
		// non-null, so with both labels null the dialog has no buttons.
		AlertDialog.Builder tBuilder = new AlertDialog.Builder(mActivity);
		tBuilder.setTitle(title);
		tBuilder.setMessage(message);
		if (OK != null)
			tBuilder.setPositiveButton(OK, mListener);
		if (Cancle != null)
			tBuilder.setNegativeButton(Cancle, CancleListener);
		tBuilder.setCancelable(canCancle);
		tBuilder.show();
	}

	public void showText(String toast) {
		Xs8_Application.showText(toast);
	}

    public void setNavTitle(String navTitle){
        // The left-name view and the centre title get the same text, and each is skipped when the
        // current layout lacks it.
        if (findViewById(R.id.nav_top_leftname) != null) {
            ((TextView) findViewById(R.id.nav_top_leftname)).setText(navTitle);
        }

        if (findViewById(R.id.nav_top_title) != null) {
            ((TextView) findViewById(R.id.nav_top_title)).setText(navTitle);
        }
    }
	/**
	 * 点击back
	 */
	@Override
	public void onClick(View v) {
		// Only nav_top_back is acted on here. Clicks routed to this listener by showTopNavRef or
		// showTopNavBack do nothing unless a subclass overrides onClick.
		if (v.getId() == R.id.nav_top_back) {
			finish();
            ActivityAnimation.defaultAnimation(Xs8_BaseActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init must run before the loader is used; the configuration comes from the application
		// class.
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(Xs8_Application.getImageDownloadConfig()); // 初始化单例
															// ，不初始化imageLoader不能用

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // requestWindowFeature has to come before setContentView, because the framework throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		
		// Runs after setContentView because it looks up nav_top_back in the inflated layout.
		wf_init();
	}

    protected void showTopNavRef(boolean isRight) {
        // Makes the refresh view visible and routes its clicks to onClick, only when the layout
        // contains it.
        if (findViewById(R.id.refresh) != null) {
            findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.refresh).setOnClickListener(this);
        }
    }

    protected void showTopNavBack(boolean isRight) {
        if (findViewById(R.id.nav_bottom_back) != null) {
            findViewById(R.id.nav_bottom_back).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_bottom_back).setOnClickListener(this);
        }
    }

	void wf_init() {

        if (findViewById(R.id.nav_top_back) != null) {
            findViewById(R.id.nav_top_back).setOnClickListener(this);
        }
	}

	@Override
	public void onPause() {
		isResume = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		isResume = false;
		super.onDestroy();
	}

	private boolean isResume = false;

	@Override
	protected void onResume() {
		// Each resume clears the double-click flag and appends this activity to the activities
		// list again.
		isDoubleCilck = false;
		activities.add(this);
		isResume = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public boolean isResume() {
		return isResume;
	}

    /**
	 * 是否登录
	 * 
	 * @return
	 */
	protected boolean isLogined() {
		// Logged in means the stored uid is neither null nor empty.
		String uid = GeneralUtil.getUid(getApplicationContext());
		Xs8_Log.log_v(this, "MainActivity.isLogined()");
		if (uid == null || uid.equals("")) {
			return false;
		}
		return true;
	}

	/** 双击机制的判断 */
	boolean isDoubleCilck = false;
	Handler mBaseHandler = new Handler();

	/**
	 * Returns true only when the network is up and the stored book is flagged for update, which
	 * makes intentToReader download first.
	 */
	private boolean checkBookList(String bookid) {
		Book book = DataCenterHelper.getBook(getApplicationContext(), bookid);
		if (Network.IsHaveInternet()) {
			if (book.ismIsUpdate()) {
				// // 书本未下载
				return true;
			}
		}
		return false;
	}

	String bookid;
	String booktid;

	protected void intentToReader(String bookid, String booktid) {
		// The ids are kept in fields so that the download listener can call intentToReader again
		// with them.
		this.bookid = bookid;
		this.booktid = booktid;

		if (checkBookList(bookid)) {
			// // 从服务器下载下来
			new HttpInterfaceTask(getApplicationContext(),
					getBookBookDirectoryListener).execute(
					HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, bookid);
		} else {
			// // 读取本地数据
			if (booktid == null || booktid.equals("")
					|| booktid.equals("0")) {
				// // tid为空或为0时使用Integer.MAX_VALUE
				booktid = String.valueOf(Integer.MAX_VALUE);
			}
			// Both ids must be numeric strings, or Integer.valueOf throws NumberFormatException.
			// For example, bookid "123" with tid "0" opens the reader with 123 and
			// Integer.MAX_VALUE.
			IntentReadbookInfo info = new IntentReadbookInfo(
					Integer.valueOf(bookid), Integer.valueOf(booktid));
			Intent intent = new Intent(getApplicationContext(),
					BookReaderActivity.class);
			info.writeToIntent(intent);
			startActivity(intent);
			ActivityAnimation.animation_RoReader(this);
		}
	}

	/**
	 * Receives the chapter-list download started by intentToReader.
	 */
	HttpInterfaceListener getBookBookDirectoryListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent parent) {
			if (parent.isErr()) {
				// err
				switch (parent.getErr_code()) {
				// The two timeout codes share one toast. Of the other codes, only the
				// missing-SD-card code shows a message; the rest show nothing.
				case BeanParent.CODE_TIMEOUT:
				case BeanParent.CODE_TIMEOUT_ONSER:
					showText("连接超时");
					break;

				default:
					if (parent.getErr_code() == BeanParent.CODE_SDCARD_NULL) {
						showText("sd卡不存在");
					}
					break;
				}

			} else {
				// ok
				Book book = new Book();
				// Only bid is set on the new Book before it is stored, and then the saved ids are
				// used for a second intentToReader call.
				book.setBid(bookid);
				DataCenterHelper.updateBook(getApplicationContext(), book);
				intentToReader(bookid, booktid);
			}
		}
	};

}
