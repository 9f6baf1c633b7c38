/*
 * Shows a chapter as pages inside a custom View. initPage allocates three page bitmaps (previous,
 * current and next) and a left-right page controller. readPage breaks the chapter into lines, and
 * drawPages renders the pages around mPageIndex into the bitmaps. Drawing, scrolling and touches
 * go to the controller once isInit() holds, and the controller calls nextPage or prePage when a
 * turn finishes, which either moves the index or asks the hosting BookReaderActivity for an
 * adjacent chapter. initPage must run before readPage.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.content.PageInfo;

import java.util.Vector;

/**
 * @function 阅读器控件
 */
public class ReaderBookView extends View {

	// 阅读器风格
	public static final int PAGE_STYLE_LR = 0x0001;
	public static final int PAGE_STYLE_TB = 0x0002;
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

	/**
	 * Lines currently painted on each bitmap; drawPage refills them on every redraw.
	 */
	Vector<String> mCurrentPageStrings = new Vector<String>();
	Vector<String> mPrePageStrings = new Vector<String>();
	Vector<String> mNextPageStrings = new Vector<String>();
	Vector<String> mTempStrings = new Vector<String>();

	boolean isInit = false;

	// 当前章节的排版：mTempStrings 存放全章的行
	PageInfo mPageInfo;
	String mChapterTitle;
	int mPageIndex = 0;
	/**
	 * Set by preChapter so that the next readPage opens at the chapter's last page; readPage
	 * clears it after use.
	 */
	public boolean mToLastPage = false;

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

	public void initPage(int statueHeight, int pageWidth, int pageHeight) {
		mStatuBarHeihgt = statueHeight;
		mPageHeihgt = pageHeight;
		mPageWidth = pageWidth;

		// RGB_565 uses two bytes per pixel and has no alpha channel, so each page bitmap is
		// opaque.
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

		 // A new controller is needed because the old one holds the previous bitmaps; the old
		 // left-right controller first releases its tracker. This installs the left-right style
		 // whatever was chosen before.
		 if (mPageControl instanceof ReaderBookPageControlLR) {
			 ((ReaderBookPageControlLR) mPageControl).end();
		 }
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

	public boolean isInit() {
		// Until initPage has run, onDraw, computeScroll and touchEvent do nothing.
		return (mPageHeihgt != 0) && (mPageWidth != 0) && isInit
				&& mPageControl != null;
	}

	/**
	 * Asks the reader for the next chapter in the catalogue.
	 */
	public void nextChapter() {
		((BookReaderActivity) getContext()).toChapter(1);
	}

	public void nextPage() {
		// Before any readPage there is no layout, so the request is ignored. On the last page
		// (index 4 of 5) it asks for the next chapter.
		if (mPageInfo == null) {
			return;
		}
		if (mPageIndex + 1 < getPageCount()) {
			mPageIndex++;
			drawPages();
		} else {
			nextChapter();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInit()) {
			mPageControl.drawPage(canvas);
		}
	}

	/**
	 * Asks the reader for the previous chapter, which opens at its last page.
	 */
	public void preChapter() {
		// Set before the call so that a readPage for the loaded chapter opens at its last page;
		// cleared again when toChapter returns false.
		mToLastPage = true;
		if (!((BookReaderActivity) getContext()).toChapter(-1)) {
			mToLastPage = false;
		}
	}

	public void prePage() {
		if (mPageInfo == null) {
			return;
		}
		if (mPageIndex > 0) {
			mPageIndex--;
			drawPages();
		} else {
			preChapter();
		}
	}

	public int getPageCount() {
		// Ceiling division of the chapter's lines by lines per page, never below 1. Example: 45
		// lines at 20 per page gives (45+19)/20 = 3. It needs mPageInfo, so it is only valid after
		// readPage.
		int lines = mPageInfo.getLineCount();
		return Math.max(1, (mTempStrings.size() + lines - 1) / lines);
	}

	/**
	 * Lays the chapter out in lines at the default style and shows its first page (its last
	 * page after preChapter).
	 */
	public void readPage(ChapterInfo chapterInfo) {
		mPageInfo = new PageInfo(mPageWidth, mPageHeihgt, Constant.FONT_SIZE_DEFAULT,
				Constant.COOLOR_MODE_SET[Constant.COLOR_MODE_DAY_POSITION][Constant.COLOR_TEXT_PAINT_POSITION]);
		mPageInfo.setPadding(Constant.BOOK_PAGE_PADDING_LEFT, Constant.BOOK_PAGE_PADDING_RIGHT,
				Constant.BOOK_PAGE_PADDING_TOP, Constant.BOOK_PAGE_PADDING_BOTTOM);
		mPageInfo.setmPageLinePadding(Constant.LINE_PADDING_DEFAULT);
		mPageInfo.setmPageTitleTop(Constant.BOOK_PAGE_TOPSIZE);
		mPageInfo.setmPageBottomSize(Constant.BOOK_PAGE_BOTTOMSIZE);
		mPageInfo.setBackground(getResources().getDrawable(
				Constant.BACKGROUND_ID_GROUP[Constant.BACKGROUND_DEFAULT]));
		mChapterTitle = chapterInfo.getTitle();
		mTempStrings.clear();
		Paint paint = mPageInfo.getPaint();
		// split drops trailing empty strings, while empty paragraphs in between stay and each
		// becomes one blank line.
		for (String paragraph : chapterInfo.getText().split("\n")) {
			do {
				// breakText counts the characters that fit the text width. Forcing at least 1
				// keeps the loop moving when even one character is too wide; the min then clamps
				// the count, so an empty paragraph adds one empty line and ends the loop.
				int count = Math.max(1, paint.breakText(paragraph, true, mPageInfo.getMaxWidth(), null));
				count = Math.min(count, paragraph.length());
				mTempStrings.add(paragraph.substring(0, count));
				paragraph = paragraph.substring(count);
			} while (paragraph.length() > 0);
		}
		mPageIndex = mToLastPage ? getPageCount() - 1 : 0;
		mToLastPage = false;
		drawPages();
	}

	private void drawPages() {
		drawPage(mPrePageCanvas, mPrePageStrings, mPageIndex - 1);
		drawPage(mCurrentPageCanvas, mCurrentPageStrings, mPageIndex);
		drawPage(mNextPageCanvas, mNextPageStrings, mPageIndex + 1);
		this.postInvalidate();
	}

	private void drawPage(Canvas canvas, Vector<String> strings, int page) {
		strings.clear();
		// The background replaces the old content first. A page before the first or after the last
		// keeps only the background, with no title or number.
		mPageInfo.getBackground().draw(canvas);
		if (page < 0 || page >= getPageCount()) {
			return;
		}
		int lines = mPageInfo.getLineCount();
		strings.addAll(mTempStrings.subList(page * lines, Math.min(mTempStrings.size(), (page + 1) * lines)));
		Paint paint = mPageInfo.getPaint();
		float y = mPageInfo.getPaddingTop() + mPageInfo.getmPageTitleTop();
		// y grows before each line, so the first baseline lies one line height below the top of
		// the text area.
		for (String line : strings) {
			y += mPageInfo.getLineH();
			canvas.drawText(line, mPageInfo.getPaddingLeft(), y, paint);
		}
		// A copy, so that the body paint stays unchanged for the next page.
		Paint info = new Paint(paint);
		info.setColor(Constant.COOLOR_MODE_SET[Constant.COLOR_MODE_DAY_POSITION][Constant.COLOR_BOOK_CHAPTER_INFO_POSITION]);
		info.setTextSize(Constant.FONT_SIZE_SMALLEST);
		canvas.drawText(mChapterTitle, mPageInfo.getPaddingLeft(), mPageInfo.getmPageTitleTop() - 6, info);
		canvas.drawText((page + 1) + "/" + getPageCount(), mPageInfo.getPaddingLeft(),
				mPageHeihgt - mPageInfo.getPaddingBottom() - mPageInfo.getmPageBottomSize() / 2, info);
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

	public void setPageReaderStyle(int styleFlag) {
		// Does nothing before initPage. An unknown flag keeps the current controller, and a new
		// controller starts idle, which drops any running animation.
		if (isInit()) {
			ReaderBookPageControl old = mPageControl;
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
			if (old != mPageControl && old instanceof ReaderBookPageControlLR) {
				((ReaderBookPageControlLR) old).end();
			}
		}
	}

	public void touchEvent(MotionEvent event, boolean song, long threshold) {
		// song and threshold pass through unchanged; the left-right controller uses them on
		// release to tell a tap from a drag.
		if (isInit()) {
			mPageControl.touchEvent(event, song, threshold);
		}
	}
}
