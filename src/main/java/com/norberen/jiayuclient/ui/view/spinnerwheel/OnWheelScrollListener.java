package com.norberen.jiayuclient.ui.view.spinnerwheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when any scrolling starts by touch or
 * by using TICKs
 * <p>
 * The onScrollingFinished() method is called when scrolling finished. It means that
 * wheel has been stopped and takes final position
 */
public interface OnWheelScrollListener
{
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(AbstractWheel wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(AbstractWheel wheel);
}
