/*
 * Abstract base for the page-turn animations of ReaderBookView. It holds the view's three page
 * bitmaps, a Scroller and an antialiased Paint, and it forwards size queries, redraw requests and
 * page-change requests to the view. Subclasses keep their state in mFlag, where the low three bits
 * name the target page and bits 0x30 the motion state.
 */
package cn.xs8.app.reader.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * @function 翻页器 左右 上下 仿书
 */
public abstract class ReaderBookPageControl {
	// 翻页状态标志，指示翻页到哪一页
	static int FLAG_PREPAGE = 0x0001;
	static int FLAG_NEXTPAGE = 0x0002;
	static int FLAG_CURPAGE = 0x0004;
	static int FLAG_TOPAGE_MASK = 0x0007;
	// 移动状态标志，指示该页一正在移动还是静止
	static int FLAG_MOVING = 0x0010;
	static int FLAG_NOMOVING = 0x0020;
	static int FLAG_MOVE_MASK = 0x0030;
	// 初始化标志位
	int mFlag = 0;
	// 当前页图形对象
	Bitmap mCurrentPage;
	// 前一页图形对象
	Bitmap mPrePage;
	// 后一页图形对象
	Bitmap mNextPage;
	// 控制的view
	ReaderBookView mControlView;
	// 滚动器
	Scroller mScroller;

	Paint mPagePaint;

	public ReaderBookPageControl(Bitmap currentPage, Bitmap prePage,
			Bitmap nextPage, ReaderBookView controlview) {
		mCurrentPage = currentPage;
		mPrePage = prePage;
		mNextPage = nextPage;
		mControlView = controlview;
		mScroller = new Scroller(mControlView.getContext());
		mPagePaint = new Paint();
		mPagePaint.setAntiAlias(true);
	}

	public abstract void computeScroll();

	public abstract void drawPage(Canvas canvas);

	public int getPageHeight() {
		return mControlView.getPageHeight();
	}

	public int getPageWidth() {
		return mControlView.getPageWidth();
	}

	public void postInvalidate() {
		mControlView.postInvalidate();
	}

	public void requestNextPage() {
		mControlView.nextPage();
	}

	public void requestPrePage() {
		mControlView.prePage();
	}

	/**
	 * bits selects which flag bits change and mask supplies their new values. Example: mFlag 0x14
	 * (MOVING|CURPAGE) with setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK) gives 0x10 | 0x02 = 0x12.
	 */
	public void setFlags(int mask, int bits) {
		mFlag = (mFlag & ~bits) | (mask & bits);
	}

	// 处理触屏事件
	public abstract void touchEvent(MotionEvent event, boolean song,
			long threshold);

}
