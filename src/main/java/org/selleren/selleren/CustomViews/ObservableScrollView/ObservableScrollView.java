/*
 * Extends ScrollView to pass scroll offsets and touch phases to a single
 * ObservableScrollViewCallbacks listener. onTouchEvent marks where a drag starts and ends.
 * onScrollChanged reports each new offset with the drag flags and records its direction in
 * scrollState, which is reported when the touch ends. With no listener set, both overrides act
 * like a plain ScrollView.
 */
package org.selleren.selleren.CustomViews.ObservableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that reports its scroll position and the down, up or cancel motions to its callbacks. */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    private int prevScrollY;
    private boolean firstScroll, dragging;
    /**
     * STOP until the offset moves after a touch begins.
     */
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null) return;
        // firstScroll is true only for the first offset change after ACTION_DOWN; it is cleared
        // right after being reported.
        callbacks.onScrollChanged(t, firstScroll, dragging);
        firstScroll = false;
        // UP means the offset grew; for example, prevScrollY 100 and t 140 give UP. An equal
        // offset leaves the state as it was. prevScrollY only updates while a listener is set.
        if (t != prevScrollY) scrollState = t > prevScrollY ? ScrollState.UP : ScrollState.DOWN;
        prevScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    firstScroll = dragging = true;
                    // Every touch resets the direction, so a tap without scrolling reports STOP on
                    // release.
                    scrollState = ScrollState.STOP;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    firstScroll = dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
            }
        }
        // The event always reaches ScrollView afterwards, so scrolling behaves as usual and the
        // callbacks only observe it.
        return super.onTouchEvent(ev);
    }
}
