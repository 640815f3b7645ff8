/*
 * Wraps a click listener so that the clicked view stays non-clickable for 500 ms after each click,
 * which drops quick repeat taps. onClick disables the view, forwards the click, then posts a timer
 * on a Handler that makes the last clicked view clickable again. destroy removes any pending timer
 * so that none fires afterwards.
 */
package fr.braratec.beatthegrid.listeners;

import android.os.Handler;
import android.view.View;

public class OnProtectedClickListener implements View.OnClickListener {

    private static final int CONFIG_PROTECT_CLICK_DURATION_MS = 500;

    private View.OnClickListener mListener;
    private View mView;
    private Handler mHandler;
    private Runnable mProtectTimer = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacksAndMessages(null);
            // mView is only set by onClick, so this check covers a timer that runs without any
            // recorded view.
            if (mView != null) {
                mView.setClickable(true);
            }
        }
    };

    public OnProtectedClickListener(android.view.View.OnClickListener listener) {
        mListener = listener;
        // The no-argument Handler binds to the Looper of the thread that builds it, so the
        // listener must be created on a thread that has one, normally the UI thread.
        mHandler = new Handler();
    }

    @Override
    public void onClick(View view) {
        mView = view;
        view.setClickable(false);
        mListener.onClick(view);
        // The 500 ms delay is counted from the moment the wrapped listener returns, not from the
        // tap itself.
        mHandler.postDelayed(mProtectTimer, CONFIG_PROTECT_CLICK_DURATION_MS);
    }

    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
