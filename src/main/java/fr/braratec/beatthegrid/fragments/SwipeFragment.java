package fr.braratec.beatthegrid.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.braratec.beatthegrid.detectors.SwipeGestureDetector;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;

import java.util.HashMap;

/**
 * Class for a {@link Fragment} that accepts swipe events.
 */
public class SwipeFragment extends Fragment {

    /**
     * Indicates if the swipe is locked for the whole Fragment.
     */
    protected boolean mIsSwipeLocked;

    /**
     * The Map of all registered views.
     */
    protected HashMap<View, GestureDetector> mSwipeGestureDetectors;

    /**
     * The Map of all listeners registered by the views.
     */
    protected HashMap<View, SwipeGestureDetector> mSwipeGestureDetectorListeners;

    /**
     * The listener implemented by the fragment activity.
     */
    protected static OnGestureEventListener mListener;

    /**
     * Constructor.
     */
    public SwipeFragment()
    {
        // Both maps are keyed by the view, so registering a view again replaces its detector.
        mIsSwipeLocked = false;
        mSwipeGestureDetectors = new HashMap<>();
        mSwipeGestureDetectorListeners = new HashMap<>();
    }

    /**
     * Define if the current fragment is locked for ALL swipe events, or not.
     *
     * @param lock TRUE if the fragment is locked, FALSE to allow swipe events.
     */
    public void lockSwipe(boolean lock)
    {
        mIsSwipeLocked = lock;

        // Only detectors already registered are affected; views registered later are not locked by
        // this call, though mIsSwipeLocked is updated.
        for(SwipeGestureDetector swipeGestureDetector :
                mSwipeGestureDetectorListeners.values())
        {
            if(swipeGestureDetector != null)
            {
                swipeGestureDetector.lock(lock);
            }
        }
    }

    /**
     * Register the listener.
     *
     * @param listener The Fragment activity that implements the listener.
     */
    protected static void registerActivityListener(OnGestureEventListener listener)
    {
        // Static: one listener serves every SwipeFragment, and each registration overwrites it.
        mListener = listener;
    }

    /**
     * Register a listener for a view to handle swipes.
     *
     * @param view       The view to register for swipes.
     * @param swipeField The field id of the swipe handler.
     * @param context    The application context.
     */
    public void registerSwipeListenerOnView(Context context, int swipeField, View view)
    {
        // mListener is captured when the detector is created, so it must be registered before this
        // call.
        SwipeGestureDetector swipeGestureDetector =
                new SwipeGestureDetector(context, view, swipeField, mListener);

        final GestureDetector gestureDetector = new GestureDetector(context, swipeGestureDetector);

        // Overwrites any touch listener already on the view; callers that set their own listener
        // must do it after this call.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                gestureDetector.onTouchEvent(event);
                // Returning false lets the view's own handling, such as clicks, still receive the
                // event.
                return false;
            }
        });

        // Update the list of listeners for this Fragment
        mSwipeGestureDetectors.put(view, gestureDetector);
        mSwipeGestureDetectorListeners.put(view, swipeGestureDetector);
    }

    /**
     * Indicates if the swipe is locked for the whole Fragment.
     *
     * @return TRUE if the swipe is locked, FALSE otherwise.
     */
    public boolean isLocked()
    {
        return mIsSwipeLocked;
    }
}
