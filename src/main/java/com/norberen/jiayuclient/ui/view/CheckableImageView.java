/*
 * ImageView that flips a checked state on each click and, while checked, dims itself and draws a
 * check bitmap in its top-right corner. initialView installs the click toggle and loads the
 * bitmap. setChecked notifies the optional listener and then redraws, while
 * setCheckedWithoutNotify only redraws. onDraw reads mChecked to choose the alpha and the overlay.
 */
package com.norberen.jiayuclient.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norberen.jiayuclient.R;

public class CheckableImageView extends ImageView {

  protected Paint mPaint;
  protected Bitmap mBitmap;
  protected Path mPath;
  protected OnCheckedChangeListener mCheckedChangeListener;

  protected boolean mChecked = false;

  public CheckableImageView(Context context) {
    super(context);
    initialView(context, null);
  }

  public CheckableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialView(context, attrs);
  }

  public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialView(context, attrs);
  }

  protected void initialView(Context ctx, AttributeSet attrs) {
    setHorizontalScrollBarEnabled(false);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks go through setChecked, so the listener hears every user toggle.
        setChecked(!mChecked);
      }
    });

    mPaint = new Paint();
    mPaint.setAntiAlias(true);

    // The default check bitmap is decoded only when no bitmap is held yet.
    if (mBitmap == null) {
      mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_picking_photo);
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int viewSize = getWidth();
    // The margin is a twelfth of the width: for a width of 120, the bitmap's left edge is at 120 -
    // bitmapWidth - 10 and its top edge is at 10.
    int space = viewSize / 12;
    if (mChecked) {
      // An alpha of 200 out of 255 dims the checked image, and the unchecked branch restores full
      // opacity.
      setAlpha(200);
      canvas.drawBitmap(mBitmap, viewSize - mBitmap.getWidth() - space, space, mPaint);
    } else {
      setAlpha(255);
    }
  }

  public void setChecked(boolean checked) {
    mChecked = checked;
    // The listener fires on every call, even when the value is unchanged.
    if (mCheckedChangeListener != null) mCheckedChangeListener.onChange(mChecked);
    invalidate();
  }

  /**
   * Changes state and redraws without calling the listener, so code can sync the view without
   * setting off its own callback.
   */
  public void setCheckedWithoutNotify(boolean checked) {
    mChecked = checked;
    invalidate();
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    mCheckedChangeListener = listener;
  }

  public boolean getChecked() {
    return mChecked;
  }

  public interface OnCheckedChangeListener {
    void onChange(boolean checked);
  }
}
