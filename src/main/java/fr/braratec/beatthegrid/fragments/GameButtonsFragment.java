/*
 * Shows the main game footer and lets it be swiped. When the view is created it notifies the
 * shared create listener, then registers one swipe detector tied to the footer id for the root
 * view only. Touches on that root view go to that detector. The create listener is static and is
 * set by the three-argument constructor, so that constructor must run before a view of this class
 * is created.
 */
package fr.braratec.beatthegrid.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class GameButtonsFragment extends SwipeFragment
{
    public static final String TAG = "GameButtonsFragment";

    /**
     * Shared by all instances: an instance built by the system with the empty constructor notifies
     * whichever listener was registered last.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    public GameButtonsFragment()
    {
    }

    /**
     * Fragments are recreated through the empty constructor, so the listeners given here survive
     * only as static state.
     */
    @SuppressLint("ValidFragment")
    public GameButtonsFragment(Context context, OnFragmentViewCreatedListener createListener, OnGestureEventListener gestureEventListener)
    {
        registerCreateListener(createListener);
        registerActivityListener(gestureEventListener);
    }

    private static void registerCreateListener(OnFragmentViewCreatedListener createListener)
    {
        mCreateListener = createListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.activity_game_footer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Called after the superclass has handled the view and before swipe registration, so the
        // listener receives this fragment with its view already inflated.
        mCreateListener.onGameButtonsViewCreated(this);

        // Register Swipe for the fragment view
        registerSwipeListenerOnView(getActivity(), R.id.footer, getView());

        View.OnTouchListener otl = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only the root view is registered above, so only the root view may receive this
                // listener.
                return mSwipeGestureDetectors.get(v).onTouchEvent(event);
            }
        };

        // Footer swipe gesture handling : touch events are forwarded to the registered swipe detector
        getView().setOnTouchListener(otl);
    }
}
