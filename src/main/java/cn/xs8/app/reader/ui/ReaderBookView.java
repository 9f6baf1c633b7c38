package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.reader.content.ChapterInfo;

import java.util.Vector;

/**
 * @function 阅读器控件
 */
public class ReaderBookView extends View {

	// 阅读器风格
	public static final int PAGE_STYLE_LR = 0x0001;
	public static final int PAGE_STYLE_TB = 0x0002;
	/**
	 * These values are not bit flags (BOOK equals LR | TB), so compare them with equality.
	 */
	public static final int PAGE_STYLE_BOOK = 0x0003;

	public int mStatuBarHeihgt = 0;
	public int mPageHeihgt = 0;
	public int mPageWidth = 0;
	// 画布
	Bitmap mCurrentPage;
	Canvas mCurrentPageCanvas;
	Bitmap mPrePage;
	Canvas mPrePageCanvas;
	Bitmap mNextPage;
	Canvas mNextPageCanvas;
	Canvas mTempCanvas;

	Vector<String> mCurrentPageStrings = new Vector<String>();
	Vector<String> mPrePageStrings = new Vector<String>();
	Vector<String> mNextPageStrings = new Vector<String>();
	Vector<String> mTempStrings = new Vector<String>();

	boolean isInit = false;

	// 翻页控制类
	ReaderBookPageControl mPageControl;

	public ReaderBookView(Context context) {
		super(context);
	}

	public ReaderBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReaderBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addGunDongTime() {
	}

	@Override
	public void computeScroll() {
		if (isInit()) {
			mPageControl.computeScroll();
		}
	}

	public void delGundongTime() {
	}

	public void fanjian() {
	}

	public int getPageHeight() {
		return mPageHeihgt;
	}

	public int getPageWidth() {
		return mPageWidth;
	}

	public void gunping() {
	}

	public void initBookReader() {

	}

	/**
	 * Sizes must be non-zero: Bitmap.createBitmap rejects zero, and isInit stays false. Each
	 * RGB_565 page takes 2 bytes per pixel: 720x1280 is 1,843,200 bytes, about 5.5 MB for all
	 * three pages.
	 */
	public void initPage(int statueHeight, int pageWidth, int pageHeight) {
		mStatuBarHeihgt = statueHeight;
		mPageHeihgt = pageHeight;
		mPageWidth = pageWidth;

		mCurrentPage = Bitmap.createBitmap(mPageWidth, mPageHeihgt, Bitmap.Config.RGB_565);
		mPrePage = Bitmap.createBitmap(mPageWidth, mPageHeihgt, Bitmap.Config.RGB_565);
		mNextPage = Bitmap.createBitmap(mPageWidth, mPageHeihgt, Bitmap.Config.RGB_565);
		 Xs8_Log.log_v(ReaderBookView.this,
				 "page config width :"+mPageWidth+"; heihgt :"+mPageHeihgt);
		mCurrentPageCanvas = new Canvas(mCurrentPage);
		mPrePageCanvas = new Canvas(mPrePage);
		mNextPageCanvas = new Canvas(mNextPage);
		
		mPrePageCanvas.drawColor(Color.RED);
		mCurrentPageCanvas.drawColor(Color.GREEN);
		mNextPageCanvas.drawColor(Color.BLUE);

		 // Always installs the left/right controller, so calling this again discards any style set
		 // earlier.
		 this.mPageControl = new ReaderBookPageControlLR(mCurrentPage,
		 mPrePage, mNextPage, this);

		isInit = true;
	}

	public boolean isFontSizeLagest() {
		return false;
	}

	public boolean isFontSizeSmallest() {
		return false;
	}

	public boolean isGunping() {
		return false;
	}

	/**
	 * Until initPage has run with non-zero sizes, drawing, scrolling and touches are ignored.
	 */
	public boolean isInit() {
		return (mPageHeihgt != 0) && (mPageWidth != 0) && isInit
				&& mPageControl != null;
	}

	public void nextChapter() {
	}

	public void nextPage() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInit()) {
			mPageControl.drawPage(canvas);
		}
	}

	public void preChapter() {
	}

	public void prePage() {
	}

	public void readPage(ChapterInfo chapterInfo) {
		this.postInvalidate();
	}

	// 重置阅读器状态
	public void resetReader() {
	}

	public void setFontLager() {
	}

	public void setFontSmaller() {
	}

	public void setLinePaddingLarger() {
	}

	public void setLinePaddingSmaller() {
	}

	public void setPageBg(int bg) {
	}

	/**
	 * Ignored before initPage. An unknown flag keeps the current controller. A new controller
	 * starts at rest, so any drag or animation in progress is dropped.
	 */
	public void setPageReaderStyle(int styleFlag) {
		if (isInit()) {

			switch (styleFlag) {
			case PAGE_STYLE_LR:
				this.mPageControl = new ReaderBookPageControlLR(mCurrentPage,
						mPrePage, mNextPage, this);
				break;
			case PAGE_STYLE_TB:
				this.mPageControl = new ReaderBookPageControlTB(mCurrentPage,
						mPrePage, mNextPage, this);
				break;
			case PAGE_STYLE_BOOK:
				this.mPageControl = new ReaderBookPageControlBook(mCurrentPage,
						mPrePage, mNextPage, this);
				break;
			}
		}
	}

	public void touchEvent(MotionEvent event, boolean song, long threshold) {
		if (isInit()) {
			mPageControl.touchEvent(event, song, threshold);
		}
	}
}
