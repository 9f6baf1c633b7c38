/*
 * Turns pages horizontally: a drag either pulls the previous page in from the left or slides the
 * current page off to the left over the next one. On release, a short tap picks the direction by
 * screen half; otherwise the drag distance decides between finishing the turn and springing back.
 * touchEvent records the drag in mClickX and movedx, snapToPage or the animationTo methods set
 * mFlag and start the Scroller, computeScroll copies the scroller position into draw_x each frame,
 * and drawPage layers the bitmaps from mFlag, movedx and draw_x. When a turn finishes, the view is
 * asked to change page and animationEndReset restores the idle CURPAGE/NOMOVING state.
 */
package cn.xs8.app.reader.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.reader.comment.Constant;

public class ReaderBookPageControlLR extends ReaderBookPageControl {
	// 点击判定阈值（按屏幕密度换算）
	final int mTapThreshold;

	final int mMaximumTapVelocity;
	final int mMaximumMinorVelocity;
	final int mMaximumMajorVelocity;
	final int mMaximumAcceleration;
	private static final int TAP_THRESHOLD = 6;
	private final int mVelocityUnits;
	private static final float MAXIMUM_TAP_VELOCITY = 100.0f;
	private static final float MAXIMUM_MINOR_VELOCITY = 150.0f;
	private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;
	private static final float MAXIMUM_ACCELERATION = 2000.0f;
	private static final int VELOCITY_UNITS = 1000;
	private VelocityTracker mVelocityTracker;

	/**
	 * Scroller x offset that drawPage uses while an animation runs; zero when idle.
	 */
	int draw_x = 0;
	float mClickX = 0;
	/**
	 * Drag distance of the current gesture, positive when the finger moved right toward the
	 * previous page; its sign also chooses the spring-back branch in computeScroll and drawPage.
	 */
	float movedx = 0;
	/**
	 * Set when a touch begins while an animation runs, so that the rest of that gesture is
	 * ignored.
	 */
	boolean isAnimation = false;

	public ReaderBookPageControlLR(Bitmap currentPage, Bitmap prePage,
			Bitmap nextPage, ReaderBookView controlview) {
		super(currentPage, prePage, nextPage, controlview);
		setFlags(ReaderBookPageControl.FLAG_NOMOVING,
				ReaderBookPageControl.FLAG_MOVE_MASK);
		setFlags(ReaderBookPageControl.FLAG_CURPAGE,
				ReaderBookPageControl.FLAG_TOPAGE_MASK);
		float density = mControlView.getResources().getDisplayMetrics().density;
		// The constants are in dp and are scaled to pixels with rounding; at density 2.0,
		// TAP_THRESHOLD 6 becomes 12 and VELOCITY_UNITS 1000 becomes 2000.
		mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
		mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
		mMaximumMinorVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
		mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
		// Obtained once here and released by end(), which the view calls when it replaces this
		// controller.
		mVelocityTracker = VelocityTracker.obtain();
	}

	/**
	 * The invalidate posted after zeroing the offsets makes the next frame draw the current bitmap
	 * flat, and by then it holds the page chosen by requestNextPage or requestPrePage.
	 */
	private void animationEndReset() {
		setFlags(ReaderBookPageControl.FLAG_NOMOVING,
				ReaderBookPageControl.FLAG_MOVE_MASK);
		setFlags(ReaderBookPageControl.FLAG_CURPAGE,
				ReaderBookPageControl.FLAG_TOPAGE_MASK);
		mClickX = 0;
		movedx = 0;
		draw_x = 0;
		postInvalidate();
	}

	// 滑动page动作结束或取消的动作，该函数不做对外服务
	private void snapToPage() {
		// A drag to the right past a third of the width completes the turn back. Otherwise the
		// previous page slides back out from -W+movedx to -W. Example W 720: movedx 200 is under
		// 240, so it scrolls from -520 by -200 to -720.
		if (movedx > 0) {
			if (movedx > getPageWidth() / 3) {
				animationToPre();
			} else {
				setFlags(ReaderBookPageControl.FLAG_MOVING,
						ReaderBookPageControl.FLAG_MOVE_MASK);
				setFlags(ReaderBookPageControl.FLAG_CURPAGE,
						ReaderBookPageControl.FLAG_TOPAGE_MASK);
				mScroller.startScroll(-getPageWidth() + (int) movedx, 0,
						-(int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
				postInvalidate();
			}
		}
		// A drag to the left past a third turns forward; otherwise the current page returns from
		// movedx to 0. A movedx of exactly 0 matches neither branch and starts nothing.
		if (movedx < 0) {
			if (-movedx > getPageWidth() / 3) {
				animationToNext();
			} else {
				setFlags(ReaderBookPageControl.FLAG_MOVING,
						ReaderBookPageControl.FLAG_MOVE_MASK);
				setFlags(ReaderBookPageControl.FLAG_CURPAGE,
						ReaderBookPageControl.FLAG_TOPAGE_MASK);
				mScroller.startScroll((int) movedx, 0, -(int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
				postInvalidate();
			}
		}
	}

	/**
	 * Moves the current page from its dragged offset to -W, so it leaves on the left and uncovers
	 * the next page. Example W 720, movedx -300: start -300, distance -420, end -720.
	 */
	public void animationToNext() {
		setFlags(ReaderBookPageControl.FLAG_MOVING,
				ReaderBookPageControl.FLAG_MOVE_MASK);
		setFlags(ReaderBookPageControl.FLAG_NEXTPAGE,
				ReaderBookPageControl.FLAG_TOPAGE_MASK);
		mScroller.startScroll((int) movedx, 0, -getPageWidth() - (int) movedx,
				0, Constant.PAGE_ANIMATION_TIME);
		postInvalidate();
	}

	/**
	 * Moves the previous page from -W+movedx to 0, so it covers the current page from the left.
	 * Example W 720, movedx 300: start -420, distance 420, end 0.
	 */
	public void animationToPre() {
		setFlags(ReaderBookPageControl.FLAG_MOVING,
				ReaderBookPageControl.FLAG_MOVE_MASK);
		setFlags(ReaderBookPageControl.FLAG_PREPAGE,
				ReaderBookPageControl.FLAG_TOPAGE_MASK);
		mScroller.startScroll(-getPageWidth() + (int) movedx, 0, getPageWidth()
				- (int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
		postInvalidate();

	}

	@Override
	public void computeScroll() {
		// Each moving state advances the scroller into draw_x. When the scroller finishes, a turn
		// to the previous or next page is handed to the view, and animationEndReset returns the
		// state to CURPAGE/NOMOVING and zeroes the offsets. For
		// CURPAGE, the sign of movedx picks the matching spring-back, so only one branch runs.
		if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_PREPAGE) {
			if (mScroller.computeScrollOffset()) {
				draw_x = mScroller.getCurrX();
				postInvalidate();
			} else {
				// The view moves its index and redraws all three bitmaps before the reset posts
				// the frame that shows them.
				requestPrePage();
				animationEndReset();
			}
		} else if ((movedx > 0)
				&& (mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_CURPAGE) {
			if (mScroller.computeScrollOffset()) {
				draw_x = mScroller.getCurrX();
				postInvalidate();
			} else
				animationEndReset();
		} else if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_NEXTPAGE) {
			if (mScroller.computeScrollOffset()) {
				draw_x = mScroller.getCurrX();
				postInvalidate();
			} else {
				requestNextPage();
				animationEndReset();
			}
		}

		// Kept apart from the chain above; after a branch there has reset, movedx is zero, so this
		// block does not also run.
		if ((movedx < 0)
				&& (mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_CURPAGE) {
			if (mScroller.computeScrollOffset()) {
				draw_x = mScroller.getCurrX();
				postInvalidate();
			} else
				animationEndReset();
		}
	}

	@Override
	public void drawPage(Canvas canvas) {
		// The current page is painted first as the base layer, and each state below paints over
		// it.
		canvas.drawBitmap(mCurrentPage, 0, 0, mPagePaint);
		if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_NOMOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_CURPAGE) {

			canvas.drawBitmap(mCurrentPage, 0, 0, mPagePaint);
			if (movedx != 0) {
				if (movedx > 0) {
					// The previous page's right edge follows the finger: with movedx 200 and W 720
					// it is drawn at x -520.
					canvas.drawBitmap(mPrePage, -mControlView.getPageWidth()
							+ movedx, 0, mPagePaint);
					Xs8_Log.log_e(ReaderBookPageControlLR.this,
							"FLAG_NOMOVE FLAG_CURPAGE draw to pre page ; $movedx = "
									+ movedx);
				}
				if (movedx < 0) {
					// The next page lies underneath at 0, and the current page is shifted left by
					// the drag on top of it.
					canvas.drawBitmap(mNextPage, 0, 0, mPagePaint);
					canvas.drawBitmap(mCurrentPage, movedx, 0, mPagePaint);
					Xs8_Log.log_e(ReaderBookPageControlLR.this,
							"FLAG_NOMOVE FLAG_CURPAGE draw to next page ; $movedx = "
									+ movedx);
				}
			}
		} else if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_PREPAGE) {
			canvas.drawBitmap(mCurrentPage, 0, 0, mPagePaint);
			canvas.drawBitmap(mPrePage, draw_x, 0, mPagePaint);
		} else if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_NEXTPAGE) {
			canvas.drawBitmap(mNextPage, 0, 0, mPagePaint);
			canvas.drawBitmap(mCurrentPage, draw_x, 0, mPagePaint);
		} else if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING
				&& (mFlag & ReaderBookPageControl.FLAG_TOPAGE_MASK) == ReaderBookPageControl.FLAG_CURPAGE) {
			// During spring-back, draw_x from snapToPage moves the previous page back out or the
			// current page back to 0; the sign that movedx still holds picks which.
			if (movedx > 0) {
				canvas.drawBitmap(mPrePage, draw_x, 0, mPagePaint);
			}
			if (movedx < 0) {
				canvas.drawBitmap(mNextPage, 0, 0, mPagePaint);
				canvas.drawBitmap(mCurrentPage, draw_x, 0, mPagePaint);
			}
		}
	}

	/**
	 * After this the controller must receive no further touch events.
	 */
	public void end() {
		mVelocityTracker.recycle();

	}

	@Override
	public void touchEvent(MotionEvent event, boolean song, long threshold) {
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation neither restarts nor cancels it; the gesture is only
			// marked to be ignored.
			if ((mFlag & ReaderBookPageControl.FLAG_MOVE_MASK) == ReaderBookPageControl.FLAG_MOVING) {
				isAnimation = true;
				break;
			}
			mClickX = event.getX();
			setFlags(ReaderBookPageControl.FLAG_NOMOVING,
					ReaderBookPageControl.FLAG_MOVE_MASK);
			Xs8_Log.log_e(ReaderBookPageControlLR.this,
					"C_BookPageInsert.touchEvent()-->mClickX" + mClickX);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isAnimation) {
				float temp = movedx;
				movedx = event.getX() - mClickX;
				// Redraws only when the drag exceeds half a pixel and has changed by at least 0.4
				// px since the last event. For example, a change from 10.0 to 10.3 stores the
				// value without a redraw.
				if (Math.abs(movedx) > 0.5f && !(Math.abs(temp - movedx) < 0.4f)) {
					postInvalidate();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A gesture that began during an animation only clears the mark here and starts no new
			// animation.
			if (isAnimation) {
				isAnimation = false;
				break;
			}
			// With song false and threshold under 200, the half of the screen that was touched
			// picks the direction (W 720: x < 360 turns back). Otherwise the drag distance decides.
			if (!song && threshold < Constant.CLICK_TIME_MAX) {
				if (mClickX < getPageWidth() / 2) {
					animationToPre();
				} else {
					animationToNext();
				}
			} else
				snapToPage();
			// Compute the final velocity...
			// The velocity only feeds the log below. Clearing the tracker afterwards gives the
			// next gesture a fresh start.
			mVelocityTracker.computeCurrentVelocity(mVelocityUnits);

			final float yVelocity = mVelocityTracker.getYVelocity();
			final float xVelocity = mVelocityTracker.getXVelocity();

			// Combined speed over both axes; at density 2.0 the units are 2000, so the value is
			// pixels per two seconds.
			float velocity = (float) Math.hypot(xVelocity, yVelocity);

			Xs8_Log.log_w(
					ReaderBookPageControlLR.this,
					"velocity"
							+ velocity
							+ ";mMaximumTapVelocity:"
							+ mMaximumTapVelocity
							+ ";mMaximumMajorVelocity:"
							+ mMaximumMajorVelocity);
			mVelocityTracker.clear();
			break;
		}

	}
}
