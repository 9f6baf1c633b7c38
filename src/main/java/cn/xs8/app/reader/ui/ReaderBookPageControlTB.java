/*
 * Page controller chosen by PAGE_STYLE_TB; its scroll, draw and touch callbacks do nothing, so
 * while it is active the view draws no page and touches have no effect.
 */
package cn.xs8.app.reader.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class ReaderBookPageControlTB extends ReaderBookPageControl {

	public ReaderBookPageControlTB(Bitmap currentPage, Bitmap prePage,
			Bitmap nextPage, ReaderBookView controlview) {
		super(currentPage, prePage, nextPage, controlview);
	}

	@Override
	public void computeScroll() {
	}

	@Override
	public void drawPage(Canvas canvas) {
	}

	@Override
	public void touchEvent(MotionEvent event, boolean song, long threshold) {
	}

}
