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

/**
 * Footer fragment showing the user's word list, with swipes detected over the list and its title
 * as well as the root.
 */
public class GameStateFragment extends SwipeFragment
{
    public static final String TAG = "GameStateFragment";

    /**
     * Shared static listener; a later construction replaces it for all instances.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    public GameStateFragment()
    {
    }

    /**
     * The context argument is not used.
     */
    @SuppressLint("ValidFragment")
    public GameStateFragment(Context context, OnFragmentViewCreatedListener createListener, OnGestureEventListener gestureEventListener)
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
        return inflater.inflate(R.layout.activity_game_footer_alt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Notified before the child views are looked up and the swipe detectors are registered.
        mCreateListener.onGameStateViewCreated(this);

        View lwUserWords     = view.findViewById(R.id.listView_words);
        View tvUserWords     = view.findViewById(R.id.textView_user_words_title);

        // Register Swipe for screen, user words list and title
        registerSwipeListenerOnView(getActivity(), R.id.footer, getView());
        // The list view takes its own touches for scrolling, so without its own detector swipes
        // started on it would be lost.
        registerSwipeListenerOnView(getActivity(), R.id.footer, lwUserWords);
        registerSwipeListenerOnView(getActivity(), R.id.footer, tvUserWords);

        // Swipe gestures must be detected whatever the contact point on the touch screen :
        // need to set a TouchListener on all views behind the fragment view
        // => the same listener will be used for all behind views
        View.OnTouchListener otl = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return mSwipeGestureDetectors.get(v).onTouchEvent(event);
            }
        };

        // Footer swipe gesture handling : touch events are forwarded to the registered swipe detectors
        getView().setOnTouchListener(otl);
        lwUserWords.setOnTouchListener(otl);
        tvUserWords.setOnTouchListener(otl);
    }
}
