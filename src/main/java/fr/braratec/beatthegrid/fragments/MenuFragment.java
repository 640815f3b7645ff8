/*
 * Shows the playboard menu page and makes the whole page swipeable. The two-argument constructor
 * stores both listeners in static fields, so the no-argument constructor that Android uses when
 * recreating the fragment still finds them. onViewCreated first hands the fragment to the create
 * listener. It then sets up a single detector on the root view, with the playboard as swipe field,
 * and unlocks swiping.
 */
package fr.braratec.beatthegrid.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnFragmentViewCreatedListener;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;
import fr.braratec.beatthegrid.utils.Logger;

public class MenuFragment extends SwipeFragment {

    /**
     * The log tag.
     */
    public static final String TAG = "MenuFragment";

    /**
     * The listener notified when the view is created.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    /**
     * Empty constructor.
     */
    public MenuFragment()
    {
    }

    /**
     * Constructor.
     * @param activityListener The listener implemented by the fragment activity.
     * @param createListener   The listener implemented by the fragment activity.
     */
    @SuppressLint("ValidFragment")
    public MenuFragment(OnFragmentViewCreatedListener createListener,
                        OnGestureEventListener activityListener)
    {
        // Static assignments: every MenuFragment shares the latest create listener, and the
        // activity listener is shared with all SwipeFragment subclasses.
        registerCreateListener(createListener);
        registerActivityListener(activityListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "onCreateView");

        return inflater.inflate(R.layout.activity_game_playboard_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Requires that a create listener was registered through the two-argument constructor;
        // otherwise this static field is still null.
        mCreateListener.onMenuViewCreated(this);

        registerSwipeListenerOnView(getActivity(), R.id.playboard, getView());

        final View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event) {

                // Only the root view carries this listener, and it is registered above, so the
                // lookup finds a detector. Returning the detector's result lets a recognised
                // gesture consume the touch.
                return mSwipeGestureDetectors.get(view).onTouchEvent(event);
            }
        };
        // Replaces the touch listener installed by registerSwipeListenerOnView, which returned
        // false.
        getView().setOnTouchListener(onTouchListener);

        // Must follow registration, because lockSwipe clears the flag and unlocks only detectors
        // already in the map.
        lockSwipe(false);
    }

    /**
     * Register the create listener.
     *
     * @param listener The listener that implements callback events.
     */
    private static void registerCreateListener(OnFragmentViewCreatedListener listener)
    {
        // Overwrites any earlier listener for all MenuFragment instances.
        mCreateListener = listener;
    }
}
