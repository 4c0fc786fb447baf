/*
 * Passes every touch to a GestureDetector and turns a clear horizontal fling into onSwipeLeft or
 * onSwipeRight. Both are empty here, so a subclass supplies the reaction.
 */
package org.selleren.selleren.Utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Calls onSwipeLeft or onSwipeRight on a horizontal fling. */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event keeps the rest of the gesture coming to this
                // listener. Without it no fling would ever be reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it is more horizontal than vertical, covers at least 100
                // px and moves at least 100 px/s. For example, dx = 150, dy = 40 and vx = 800 give
                // a right swipe.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE
                        || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
                if (dx > 0) onSwipeRight();
                else onSwipeLeft();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
