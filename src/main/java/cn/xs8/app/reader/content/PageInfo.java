/*
 * Holds the measurements of one reader page (size, paddings, title and bottom bands, extra line
 * spacing) together with the Paint used to draw its text. From these it derives how many lines fit
 * and how much leftover height goes between lines. The font size and color setters push their
 * values into the Paint, so measuring and drawing use the same settings. getLineCount and
 * getLinePadding read the Paint's current font metrics, so they give final results only after the
 * font size and all paddings have been set.
 */
package cn.xs8.app.reader.content;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cn.xs8.app.log.Xs8_Log;

public class PageInfo {
    public int level;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;

    private int mFontSize;
    private int mFontColor;
    private Drawable mBackground;

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    private int mPageLinePadding;
    private int mPageTitleTop;
    private int mPageBottomSize;

    private boolean DEBUG = false;

    /**
     * 构造函数，创建一个这个对象信息集合
     * 
     * @param size
     *            原始字体大小
     * @param color
     *            原始字体颜色
     */
    public PageInfo(int width, int height, int size, int color) {
        // The Paint gets its size and color here, and setFontSize stores the size in mFontSize.
        // mFontColor is not set, so getFontColor returns 0 until setFontColor is called.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setTextSize(size);
        setHeight(height);
        setWidth(width);
        setFontSize(size);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getFontSize() {
        return mFontSize;
    }

    /**
     * 
     * @return 高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Usable height is the page height minus top and bottom padding, title band and bottom band,
     * divided by the line height and floored. For example, height 800, paddings 0, title 25 and
     * bottom 32 give 743; with a 40 px line, 743 / 40 = 18.575, which gives 18 lines.
     */
    public int getLineCount() {
        float h = getLineH();
        int max_h = getHeight() - getPaddingTop() - getPaddingBottom() - getmPageTitleTop() - getmPageBottomSize();
        int line_count = (int) (Math.floor(max_h / h));
        Xs8_Log.log_v(this, "PageInfo.getLineCount()-->line count is:" + line_count);
        return line_count;

    }

    /**
     * The text height is taken from the Paint's font metrics (bottom minus top) and the extra line
     * padding is added before truncating to int. For example, top -21, bottom 5.5 and padding 12
     * give 38.5, which becomes 38.
     */
    public int getLineH() {
        Paint.FontMetrics fontMetric = mPaint.getFontMetrics();
        return (int) (fontMetric.bottom - fontMetric.top + getmPageLinePadding());
    }

    /**
     * 获取行与行之间的间隔
     */
    public float getLinePadding() {
        // The height left over after whole lines is shared evenly: with 743 px and 40 px lines, 18
        // lines use 720 px, and 23 / 18 ≈ 1.28 px is added per line. When line_count is 0, the
        // float division gives a non-finite value rather than an exception.
        float h = getLineH();
        float max_h = getHeight() - getPaddingTop() - getPaddingBottom() - getmPageTitleTop() - getmPageBottomSize();
        int line_count = (int) (Math.floor(max_h / h));
        return (max_h - h * line_count) / line_count;
    }

    /**
     * 
     * @return 最大宽度
     */
    public int getMaxWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    /**
     * 
     * @return 表内间距： 上
     */
    public int getPaddingTop() {
        return mPaddingTop;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * 
     * @return 宽度
     */
    public int getWidth() {
        return mWidth;
    }

    public int getmPageBottomSize() {
        return mPageBottomSize;
    }

    public int getmPageLinePadding() {
        return mPageLinePadding;
    }

    public int getmPageTitleTop() {
        return mPageTitleTop;
    }

    /**
     * 设置背景
     */
    public void setBackground(Drawable background) {
        // The bounds use the width and height at the time of the call, so set the size first;
        // later size changes do not resize the drawable. A null background throws here.
        background.setBounds(0, 0, getWidth(), getHeight());
        mBackground = background;
    }

    /**
     * 设置字体颜色
     */
    public void setFontColor(int fontColor) {
        this.mFontColor = fontColor;
        mPaint.setColor(mFontColor);
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
        this.mPaint.setTextSize(mFontSize);
    }

    /**
     * 设置高度
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * 设置表内间距
     */
    public void setPadding(int left, int right, int top, int bottom) {
        mPaddingLeft = left;
        mPaddingRight = right;
        mPaddingTop = top;
        mPaddingBottom = bottom;
    }

    /**
     * 设置画笔
     */
    public void setPaint(Paint paint) {
        // The new Paint replaces the old one, and mFontSize and mFontColor are not applied to it.
        mPaint = paint;
    }

    /**
     * 设置宽度
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setmPageBottomSize(int mPageBottomSize) {
        Xs8_Log.log_v(this, "PageInfo.setmPageBottomSize()-->" + mPageBottomSize);
        this.mPageBottomSize = mPageBottomSize;
    }

    public void setmPageLinePadding(int mPageLinePadding) {
        this.mPageLinePadding = mPageLinePadding;
    }

    public void setmPageTitleTop(int mPageTitleTop) {
        Xs8_Log.log_v(this, "PageInfo.setmPageTitleTop()-->" + mPageTitleTop);
        this.mPageTitleTop = mPageTitleTop;
    }

    /**
     * 当程序的信息被修改
     */
    interface OnInfoChangeListener {

        /**
         * Callback contract for changes to page size, padding, font size and color; no method in
         * this class calls it.
         */
        public void changeWidth(int width);

        public void changeHeight(int width);

        public void changePadding(int padding_left, int padding_right, int padding_top, int padding_bottom);

        public void changeFontsize(int fontsize);

        public void changeFontCole(int fontcolor);
    }

}
