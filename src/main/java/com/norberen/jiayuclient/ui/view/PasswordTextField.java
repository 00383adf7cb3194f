/*
 * EditText that draws itself as a row of six cells split by gray lines, with one asterisk for each
 * typed character in successive cells. onLayout sets up the paints and measures the mask, and
 * onDraw draws the cells. Because onDraw does not call super, EditText's own text drawing is
 * skipped, so the real characters never appear.
 */
package com.norberen.jiayuclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入Field效果（暂不支持对样式的设置）
 */
public class PasswordTextField extends EditText {

    Paint paintBG = new Paint();
    /**
     * This paint is copied before any configuration, so it starts as a default paint; onLayout
     * sets its text size.
     */
    Paint paintText = new Paint(paintBG);
    Rect rectTextBound = new Rect();
    int length = 6;
    String pattern = "*";


    public PasswordTextField(Context context) {
        super(context);
    }

    public PasswordTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        paintBG.setStrokeWidth(4f);
        paintBG.setColor(Color.parseColor("#eaeaea"));

        paintText.setTextSize(48f);
        // The bounds of the mask at 48px are measured once here and reused to center every
        // asterisk.
        paintText.getTextBounds(pattern, 0, 1, rectTextBound);

        setLongClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With a width of 600, each cell is 100 wide, divider lines fall at x = 100 through 500,
        // and the first asterisk starts at 50 - maskWidth/2, centered in cell one.
        int width = getWidth() / length;

        for (int i = 1; i < length; i++) {
            canvas.drawLine(i * width, 0, i * width, getHeight(), paintBG);
        }
        for (int i = 0; i < getEditableText().length(); i++) {
            // The baseline at half the height plus half the glyph height centers the asterisk
            // vertically.
            canvas.drawText(pattern, (i + 1) * width - rectTextBound.width() / 2 - width / 2, getHeight() / 2 + rectTextBound.height() / 2, paintText);
        }
    }

}
