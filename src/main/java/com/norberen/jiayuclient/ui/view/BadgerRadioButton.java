/*
 * Draws a RadioButton with an optional red dot near its top-right corner, which can hold a white
 * number, at half the scale of BadgerImageView. showBadger and setBadgerNumber store state and
 * invalidate, and onDraw paints the badge over the button after the normal drawing.
 */
package com.norberen.jiayuclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.norberen.jiayuclient.R;

public class BadgerRadioButton extends RadioButton{

    private boolean mShowBadger = false;
    private Paint mPaint;
    private Paint mPaintText;
    private int mNum = 0;

    public BadgerRadioButton(Context context) {
        super(context);
        init();
    }

    public BadgerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.jy_red));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Copying the fill paint keeps anti-aliasing, and the copy then becomes a white stroke
        // paint for the digits.
        mPaintText = new Paint(mPaint);
        mPaintText.setStyle(Paint.Style.STROKE);
        mPaintText.setColor(getResources().getColor(R.color.jy_white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBadger) {
            // Badge geometry scales with the view width: for a width of 160, size is 20, so the
            // circle is centered at (140, 20) with radius 10 and the text size is 15.
            int size = getWidth() / 8;
            canvas.drawCircle(getWidth() - size, size, getWidth() / 16, mPaint);
            // A count of zero or less leaves only the dot.
            if (mNum > 0) {
                mPaintText.setTextSize(size * 0.75f);
                String txt = String.valueOf(mNum);
                Rect r = new Rect();
                mPaintText.getTextBounds(txt, 0, txt.length(), r);
                // Offsetting by half the measured text bounds centers the digits on the circle at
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
