/*
 * Recognises horizontal flings on a view and reports them to a listener as right-to-left or
 * left-to-right swipes, each tagged with the caller's origin value. The distance, vertical drift
 * and speed thresholds come from integer resources, read once in the constructor. Calling
 * lock(true) makes every fling be consumed without being reported, until lock(false) is called.
 */
package fr.braratec.beatthegrid.detectors;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;
import fr.braratec.beatthegrid.utils.Logger;

public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    final private static String TAG = "SwipeGestureDetector";

    private OnGestureEventListener mGestureListener;
    private boolean mIsLocked;
    private int mSwipeMinDistance;
    private int mSwipeMaxOffPath;
    private int mSwipeThresholdVelocity;
    /**
     * Passed back unchanged with each swipe event, so one listener can tell its sources apart.
     */
    private int mFrom;

    private View mView;

    public SwipeGestureDetector(Context context, View view, int from, OnGestureEventListener listener) {

        final Resources resources = context.getResources();

        mFrom = from;
        mSwipeMinDistance = resources.getInteger(R.integer.config_swipe_min_distance);
        mSwipeMaxOffPath = resources.getInteger(R.integer.config_swipe_max_off_path);
        mSwipeThresholdVelocity = resources.getInteger(R.integer.config_swipe_threshold_velocity);
        mGestureListener = listener;
        mIsLocked = false;
        mView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims every touch-down so the gesture detector keeps following the gesture and can
        // later report a fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (!mIsLocked) {

            try {
                // Too much vertical drift rejects the fling; with a limit of 250, a start Y of 100
                // and an end Y of 400 (drift 300) returns false.
                if (Math.abs(e1.getY() - e2.getY()) > mSwipeMaxOffPath) {
                    Logger.vv(TAG, "swipe out of max path");
                    return false;
                }
                // A second vertical bound, applied only when a view was given: drift taller than
                // the view itself also rejects.
                if (mView != null && Math.abs(e1.getY() - e2.getY()) > mView.getHeight()) {
                    Logger.vv(TAG, "swipe out of view");
                    return false;
                }

                // Right to left swipe
                if ((e1.getX() - e2.getX()) > mSwipeMinDistance && Math.abs(velocityX) > mSwipeThresholdVelocity) {
                    Logger.v(TAG, "swipe from right to left");
                    // Start X minus end X must exceed the minimum distance; e.g. going from 400 to
                    // 200 is a 200-pixel leftward move. Horizontal speed is compared by absolute
                    // value, so its sign does not matter.
                    mGestureListener.onSwipeEvent(mFrom, OnGestureEventListener.EVENT_SWIPE_RTL);
                }
                // Left to right swipe
                else if ((e2.getX() - e1.getX()) > mSwipeMinDistance && Math.abs(velocityX) > mSwipeThresholdVelocity) {
                    Logger.v(TAG, "swipe from left to right");
                    mGestureListener.onSwipeEvent(mFrom, OnGestureEventListener.EVENT_SWIPE_LTR);
                } else {
                    // Neither direction passed both tests, so the fling is not consumed.
                    return false;
                }
            } catch (Exception e) {
                // Any exception thrown while checking or reporting is logged and swallowed, and
                // flow then reaches the superclass call below.
                Logger.w(TAG, "onFling.exception : ", e);
            }
            // After a reported swipe, the return value is the superclass default, which is false
            // for SimpleOnGestureListener, rather than true.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // While locked, the fling is consumed and nothing is reported.
        return true;
    }

    /**
     * Only toggles the flag checked at the start of onFling.
     */
    public void lock(boolean isLocked) {
        mIsLocked = isLocked;
    }
}
