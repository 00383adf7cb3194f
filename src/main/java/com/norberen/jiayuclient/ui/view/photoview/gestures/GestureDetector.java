/*
 * Touch recognizer contract: it takes MotionEvents, reports scale or drag state and notifies an
 * OnGestureListener.
 */
package com.norberen.jiayuclient.ui.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
