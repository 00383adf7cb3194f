/*
 * Draws an ImageView with an optional red dot near its top-right corner, which can hold a white
 * number. showBadger and setBadgerNumber only store state and invalidate, and onDraw reads both
 * fields after the image is drawn, so the badge sits on top of the picture.
 */
package com.norberen.jiayuclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norberen.jiayuclient.R;

public class BadgerImageView extends ImageView {

    private boolean mShowBadger = false;
    private Paint mPaint;
    private Paint mPaintText;
    private int mNum = 0;

    public BadgerImageView(Context context) {
        super(context);
        init();
    }

    public BadgerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.jy_red));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // The text paint is copied from the fill paint so it keeps anti-aliasing, then switched to
        // stroke style and white.
        mPaintText = new Paint(mPaint);
        mPaintText.setStyle(Paint.Style.STROKE);
        mPaintText.setColor(getResources().getColor(R.color.jy_white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBadger) {
            // Badge geometry scales with the view width: for a width of 80, size is 20, so the
            // circle is centered at (60, 20) with radius 10 and the text size is 15.
            int size = getWidth() / 4;
            canvas.drawCircle(getWidth() - size, size, getWidth() / 8, mPaint);
            // A count of zero or less shows a plain dot with no number.
            if (mNum > 0) {
                mPaintText.setTextSize(size * 0.75f);
                String txt = String.valueOf(mNum);
                Rect r = new Rect();
                mPaintText.getTextBounds(txt, 0, txt.length(), r);
                // Subtracting half the text bounds centers the digits on the circle's center at
                // (width - size, size).
                canvas.drawText(txt, getWidth() - (r.width() / 2 + size), r.height() / 2 + size, mPaintText);
            }
        }
    }

    /**
     * 设置badger的显示情况
     * @param show
     */
    public void showBadger(boolean show) {
        mShowBadger = show;
        invalidate();
    }

    /**
     * 设置badger显示的数字
     * @param number
     */
    public void setBadgerNumber(int number) {
        mNum = number;
        invalidate();
    }
}
