/*
 * Chapter catalogue screen for the book named by the IntentReadbookInfo in the launching intent.
 * onCreate builds the list from the stored catalogue, or downloads it when the stored book is
 * flagged for update. The download listener posts INIT through MyHandler so that init rebuilds the
 * screen, or shows the failure page when no catalogue file exists. init parses the catalogue file,
 * loads purchased chapter ids, and has the adapter split the chapters into one free group and VIP
 * groups of GROUP_COUNT. Tapping a chapter either returns its tid to the caller or opens the
 * reader. A group's buy button opens ChapterBuyActivity, whose buySucess callback refreshes
 * purchase flags through Chapter_Globe_Cont.
 */
package cn.xs8.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.ChapterGroup;
import cn.xs8.app.reader.content.IntentChapterResultInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.ChapterBuy;
import cn.xs8.app.reader.util.PathUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Xs8_BookChapterActivity extends Activity implements
		View.OnClickListener,ChapterBuyActivity.BuyListener {

	final int updata = 1;
	private MyExpandableListAdapter adapter;

	ExpandableListView mListView;	// 章节列表View
	/**
	 * Message code that MyHandler turns into a call to init.
	 */
	private static final int INIT = -252706815;

	String key;

	/**
	 * Stays at its previous value when parsing throws; a null list sends init to the failure page.
	 */
	List<BookCatalogue> list = null;		// 原始数据
    IntentReadbookInfo mIntentReadbookInfo;
	/**
	 * When true, init skips reading the catalogue file and building the adapter.
	 */
	private boolean Debug = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			mIntentReadbookInfo = IntentReadbookInfo.getInfo(getIntent());
			// A bid of Integer.MAX_VALUE is treated as no book and leads straight to the failure
			// page.
			if (mIntentReadbookInfo.getBid() != Integer.MAX_VALUE) {
				init();
				// 获取数据
				book = DataCenterHelper.getBook(this, String.valueOf(mIntentReadbookInfo.getBid()));
				// tid holds the last-read chapter id so that getChildView can highlight it; null,
				// empty or "0" clears it.
				if(book.getmReadText()!=null && !book.getmReadText().equals("") && !book.getmReadText().equals("0")){
					tid = book.getmReadText();
				}else{
					tid = "";
				}
				// A book flagged for update downloads the catalogue; otherwise the list is built
				// from the stored file.
				if (book.ismIsUpdate()) {
					// // 网络加载
					 loadCatalogue();
				} else {
					init();
				}
			}else{
				initLoadingFaild("加载目录失败");
			}
		}
	}

	/**
	 * Replaces the whole content view. Retry runs loadCatalogue and back finishes; result, when
	 * non-null, becomes the detail text.
	 */
	private void initLoadingFaild(String result){
		setContentView(R.layout.xs8_reader_loading_failed);
		findViewById(R.id.reader_init_faied_updata).setOnClickListener(this);
		findViewById(R.id.reader_init_faied_back).setOnClickListener(this);
		if (result != null) {
			((TextView)findViewById(R.id.faied_deital_info)).setText(result);
		}
	}
	
	/** 是否resum */
	private boolean isResume = false;
	@Override
	protected void onPause() {
		isResume = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 书籍对象 */
	Book book;
	String tid = "";

	/**
	 * Holds the activity so that the download callback can run init through a posted message.
	 */
	static class MyHandler extends Handler {

		Xs8_BookChapterActivity mActivity;

		MyHandler(Xs8_BookChapterActivity mActivity) {
			this.mActivity = mActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				mActivity.init();
				break;
			default:
				break;
			}
		}
	}
	/** 每组章节数 */
	private static final int GROUP_COUNT = 30;
	/**
	 * Shared by loadCatalogue and the refresh button.
	 */
	protected HttpInterfaceListener mGetBookDirectoryListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent parent) {
			if (parent.isErr()) {
				// err
				switch (parent.getErr_code()) {
				// Both timeout codes share one toast; among other codes only the missing-SD-card
				// code shows a message.
				case BeanParent.CODE_TIMEOUT:
				case BeanParent.CODE_TIMEOUT_ONSER:
					ToastUtil.showToast(Xs8_BookChapterActivity.this.getBaseContext(), "连接超时", Toast.LENGTH_LONG);
					break;

				default:
					if (parent.getErr_code() == BeanParent.CODE_SDCARD_NULL) {
						ToastUtil.showToast(Xs8_BookChapterActivity.this.getBaseContext(), "sd卡不存在", Toast.LENGTH_LONG);
					}
					break;
				}
				// A stored catalogue is shown again; with none, the failure page offers a retry.
				if (new File(PathUtils.getBookCataloguePath(Integer.toString(mIntentReadbookInfo.getBid()))).exists()) {
					mHandler.sendEmptyMessage(INIT);
				} else {
					initLoadingFaild("加载目录失败");
				}
			} else {
				// ok
				mHandler.sendEmptyMessage(INIT);
				// init is queued on the handler rather than called, so updateBook runs first and
				// init runs on a later pass of the main looper.
				DataCenterHelper.updateBook(Xs8_BookChapterActivity.this, book);
			}
		}
	};

	MyHandler mHandler = new MyHandler(this);
	
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if(v_id == R.id.nav_bottom_back){
			// Closes with RESULT_OK and an intent that carries no chapter id.
			setResult(RESULT_OK, new Intent());
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
		}else if(v_id == R.id.reader_init_faied_updata){
			 if (Network.IsHaveInternet()) {
				 loadCatalogue();
			 }else{
				 ToastUtil.showToast(this, "请联网再试", Toast.LENGTH_LONG);
			 }
		}else if(v_id == R.id.reader_init_faied_back){
			this.finish();
			ActivityAnimation.animation_ChapterFinash(this);
		}else if (v_id == R.id.refresh) {
			// 点击刷新
			if (Network.IsHaveInternet()) {
				// Refresh downloads again even when a catalogue is stored, and the same listener
				// rebuilds the list.
				new HttpInterfaceTask(this, mGetBookDirectoryListener)
						.setMessage("正在重新加载，请稍后!")
						.execute(
								HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING,
								Integer.toString(mIntentReadbookInfo.getBid()));

			} else {
				ToastUtil.showToast( this, "请联网再试", Toast.LENGTH_LONG);
			}
		}else if (v_id == R.id.nav_bottom_back) {
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
		}else if (v_id == R.id.is_chapter_buy) {
			// The tag is the group set in getGroupView, so the buy dialog receives the chapters
			// behind the tapped button.
			if(v.getTag() instanceof ChapterGroup){
				ChapterGroup tag = (ChapterGroup) v.getTag();
				// 购买某章节
				ChapterBuyActivity mChapterBuyActivity = new ChapterBuyActivity(this,tag,String.valueOf(mIntentReadbookInfo.getBid()));
				mChapterBuyActivity.show();
				mChapterBuyActivity.setBuyListener(Xs8_BookChapterActivity.this);
			}
		}
	}

	
	void init() {
		// Each call replaces the content view, so every view lookup and click listener is redone
		// here.
		setContentView(R.layout.xs8_single_chapter_list);
		mListView = (ExpandableListView) findViewById(R.id.reader_chapter_list);
		
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.nav_bottom_back).setOnClickListener(this);
		findViewById(R.id.nav_bottom_back).setVisibility(View.VISIBLE);
		if(!Debug){
			File file = new File(PathUtils.getBookCataloguePath(Integer.toString(mIntentReadbookInfo.getBid())));
			// With no catalogue file, loading starts, and on success init runs again through INIT.
			if(!file.exists()){
				// // 重新加载
				loadCatalogue();
				return ;
			}
			try {
				list = CatalogueAnalysis.analysisInfos(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list == null) {
				initLoadingFaild("加载目录失败");
				return ;
			}
			// Must be loaded before toGroup, which looks up each VIP tid in it.
			mHasBuy = ChapterBuy.getBuyChapter();
			// A new adapter starts with empty groups, so repeated init calls do not duplicate
			// groups.
			adapter = new MyExpandableListAdapter();
			adapter.toGroup(list);
			mListView.setAdapter(adapter);
			mListView.setOnChildClickListener(adapter);
		}
		findViewById(R.id.nav_bottom_back).setOnClickListener(this);
		if (findViewById(R.id.nav_top_title) != null) {
			((TextView) findViewById(R.id.nav_top_title)).setText("目录");
		}
	}
	
	HashMap<String,String> mHasBuy;
	Chapter_Globe_Cont mChapters;
	
	@Override
	protected void onRestart() {
		// Coming back from another screen re-reads the last-read tid and recomputes purchase
		// flags. The list is then invalidated so the highlight and the buy buttons redraw.
		book = DataCenterHelper.getBook(this, String.valueOf(mIntentReadbookInfo.getBid()));
		if(book.getmReadText()!=null && !book.getmReadText().equals("") && !book.getmReadText().equals("0")){
			tid = book.getmReadText();
		}else{
			tid = "";
		}
		if (adapter != null) {
			mChapters = Chapter_Globe_Cont.getInstance(list);	// 刷新购买状态
			mChapters.reflashIsBuy(adapter.getGroup());
			adapter.notifyDataSetInvalidated();
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		
		isResume = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public class MyExpandableListAdapter extends BaseExpandableListAdapter
			implements ExpandableListView.OnChildClickListener {

		ArrayList<ChapterGroup> mInfos = new ArrayList<ChapterGroup>();

		public void clear() {
			mInfos.clear();
		}

		public Object getChild(int groupPosition, int childPosition) {
			return mInfos.get(groupPosition).infos.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.xs8_reader_bookchapter_list_item, null);
			}
			TextView view = (TextView) convertView
					.findViewById(R.id.reader_chapter_list_item_title);
			view.setText(mInfos.get(groupPosition).infos.get(childPosition)
					.getTitle());
			// Compared as strings, so an empty tid highlights only a chapter whose tid is also
			// empty.
			if (tid.equals(mInfos.get(groupPosition).infos.get(childPosition)
					.getTid())) {
				view.setTextColor(0xFFFF6600);
			} else {
				view.setTextColor(0xFF2F2F2F);
			}
			if (mInfos.get(groupPosition).infos.get(childPosition).isVip()) {
				convertView.findViewById(R.id.reader_chapter_list_item_is_vip)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.reader_chapter_list_item_is_vip)
						.setVisibility(View.GONE);
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return mInfos.get(groupPosition).infos.size();
		}

		public Object getGroup(int groupPosition) {
			return mInfos.get(groupPosition);
		}

		public ArrayList<ChapterGroup> getGroup() {
			return mInfos;
		}

		public int getGroupCount() {
			return mInfos.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.xs8_single_chapter_group_title, null);
			}
			// Overwritten for every group drawn, so it is valid only during this call; the tag set
			// below keeps the right group per button.
			mShownGroup = mInfos.get(groupPosition);
			((TextView) convertView.findViewById(R.id.chapter_num))
					.setText(mInfos.get(groupPosition).start + "-"+mInfos.get(groupPosition).end+"章");
			
			TextView is_chapter_buy = (TextView) convertView.findViewById(R.id.is_chapter_buy);
			is_chapter_buy.setOnClickListener(Xs8_BookChapterActivity.this);
			// The free group shows no button, a bought VIP group a disabled label, and an unbought
			// VIP group a clickable buy button.
			if (!mShownGroup.is_vip) {
				// 免费
				is_chapter_buy.setText("");
				is_chapter_buy.setBackgroundDrawable(null);
			}else if(mInfos.get(groupPosition).is_buy){
				//购买
				is_chapter_buy.setText("已购买");
				is_chapter_buy.setBackgroundResource(R.drawable.btn_chapter_buy);
				is_chapter_buy.setClickable(false);
				is_chapter_buy.setEnabled(false);
				is_chapter_buy.setTextColor(0xFF8CC63C);
			}else if(!mInfos.get(groupPosition).is_buy){
				is_chapter_buy.setText("购买");
				is_chapter_buy.setTextColor(0xFFFF3333);
				is_chapter_buy.setBackgroundResource(R.drawable.btn_chapter_buy);
				is_chapter_buy.setClickable(true);
				is_chapter_buy.setEnabled(true);
			}
			
			if (!isExpanded) {
				convertView.findViewById(R.id.innner_left_arraw)
						.setBackgroundResource(
								R.drawable.bg_single_chapter_group_nomal);
			} else {
				convertView
						.findViewById(R.id.innner_left_arraw)
						.setBackgroundResource(
								R.drawable.bg_single_chapter_group_selected);
			}
			is_chapter_buy.setTag(mShownGroup);
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, final long id) {
			// The chapter tid must be numeric, or parseInt throws NumberFormatException.
			IntentChapterResultInfo result = new IntentChapterResultInfo(
					Integer.parseInt(mInfos.get(groupPosition).infos
							.get(childPosition).getTid()));
			final Intent intent = new Intent();
			result.writeToIntent(intent);

			// When the launching info carries a tid other than Integer.MAX_VALUE, the choice goes
			// back through setResult and the screen closes. Otherwise the reader starts at the
			// chosen tid and this screen stays open.
			if (mIntentReadbookInfo.getTid() != Integer.MAX_VALUE) {
				setResult(RESULT_OK, intent);
				finish();
				ActivityAnimation.animation_SlideInLeft(Xs8_BookChapterActivity.this);
			}else{
				Intent readIntent = new Intent(getApplicationContext(),BookReaderActivity.class);
				mIntentReadbookInfo.setTid(result.getTid());
				mIntentReadbookInfo.writeToIntent(readIntent);
				startActivity(readIntent);
				ActivityAnimation.animation_RoReader(Xs8_BookChapterActivity.this);
			}
			// The reset means a later tap on this still-open screen also takes the start-reader
			// path.
			mIntentReadbookInfo.setTid(Integer.MAX_VALUE);
			return false;
		}

		ChapterGroup mShownGroup;
		
		// 将 list 分组

		/**
		 * 按每30章一组进行分组
		 * @param list
		 */
		public void toGroup(List<BookCatalogue> list) {
			// 免费部分
			ChapterGroup freeGroup = new ChapterGroup();
			// VIP部分
			ChapterGroup vipGroup = new ChapterGroup();
			mInfos.add(freeGroup);
			
			// start and end are 1-based positions in the whole list, not counts among VIP
			// chapters. With 10 free chapters first, the first VIP group spans 11-40.
			for (int i = 0; i < list.size(); i++) {
				BookCatalogue info = list.get(i);
				if (info.isVip()) {
					
					vipGroup.is_vip = true;
					if (vipGroup.infos.size() == 0) {
						vipGroup.start = (i+1);
						vipGroup.start_tid = info.getTid();
					}if(vipGroup.infos.size() == (GROUP_COUNT-1)){
						vipGroup.end = (i+1);
						vipGroup.end_tid = info.getTid();
					}
					vipGroup.infos.add(info);
					
					// One purchased chapter is enough to mark the whole group as bought.
					if (mHasBuy.containsKey(info.getTid())) {
						// // 已经购买的
						vipGroup.is_buy = true;
					}
					
					// A group is added only once it holds GROUP_COUNT chapters; a partial group is
					// handled after the loop.
					if (vipGroup.infos.size() == GROUP_COUNT) {
						mInfos.add(vipGroup);
						vipGroup = new ChapterGroup();
					}
				}else{
					freeGroup.infos.add(info);
				}
			}
			// 加入
			if(vipGroup.infos.size() != 0){
				// Pending chapters are merged into the last group instead of forming a short
				// group, so 41-70 becomes 41-75 and ends at the last one's tid. With no full VIP
				// group, they land in group 0.
				if(vipGroup.infos.size() < GROUP_COUNT){
					// // 最后一组VIP不满30章
					ChapterGroup lastGroup = mInfos.get(mInfos.size()-1);
					for(BookCatalogue info: vipGroup.infos){
						lastGroup.infos.add(info);
					}
					lastGroup.end += vipGroup.infos.size();
					lastGroup.end_tid = lastGroup.infos.get(lastGroup.infos.size() - 1).getTid();
				}
			}
			// 免费章节
			freeGroup.start = 1;
			// Set last, so group 0's end counts every chapter in it, including VIP leftovers
			// merged in when no VIP group filled.
			freeGroup.end = freeGroup.infos.size();
		}
	}

	@Override
	public void onCancle() {
	}
	@Override
	public void buySucess(String tid) {
		// Flags in the adapter's groups are updated through the instance built from the catalogue,
		// then the list redraws.
		mChapters = Chapter_Globe_Cont.getInstance(list);
		mChapters.buy(tid,adapter.getGroup());
		adapter.notifyDataSetInvalidated();
		Xs8_Log.log_e(this, "buySucess:"+adapter.getGroup().get(1).is_buy);
	}
	
	protected void loadCatalogue(){
		// Without a network, the failure page replaces the screen and a toast asks the user to
		// turn the network on.
		if(Network.IsHaveInternet(this)){
			new HttpInterfaceTask(this, mGetBookDirectoryListener)
			.setMessage("正在加载目录中...")
			.execute(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING,
					Integer.toString(mIntentReadbookInfo.getBid()));
		}else{
			initLoadingFaild("加载目录失败");		
			ToastUtil.showToast(this, getString(R.string.toast_please_opennet), Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without calling setResult, unlike the bottom back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
}
