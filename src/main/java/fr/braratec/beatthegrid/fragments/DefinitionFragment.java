/*
 * Shows the word-definition footer and makes every part of it answer to swipes. When the view
 * exists it first tells the shared create listener, then registers a swipe detector tied to the
 * footer id for the root view, the definition text, the definitions scroll view and the progress
 * view. Each of those views sends its touches to its own detector. The create listener is static
 * and is set only by the two-argument constructor, so that constructor must run before any view of
 * this class is created.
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

public class DefinitionFragment extends SwipeFragment
{
    public static final String TAG = "DefinitionFragment";

    /**
     * Static, so every instance shares it: the last listener passed to the two-argument
     * constructor is the one notified, including by instances the system rebuilds with the empty
     * constructor.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    public DefinitionFragment()
    {
    }

    /**
     * The system recreates fragments through the empty constructor, so the listeners given here
     * live on only as static state, not as fields of this instance.
     */
    @SuppressLint("ValidFragment")
    public DefinitionFragment(OnFragmentViewCreatedListener createListener, OnGestureEventListener gestureEventListener)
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
        return inflater.inflate(R.layout.activity_game_footer_definition, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Notify creation listener
        mCreateListener.onDefinitionViewCreated(this);

        View tvDefinition  = getView().findViewById(R.id.textView_definition);
        View svDefinitions = getView().findViewById(R.id.scrollView_definitions);
        View llProgress    = getView().findViewById(R.id.progress_definition);

        // Register Swipe for screen, definition text, definitions scroll, progress
        registerSwipeListenerOnView(getActivity(), R.id.footer, getView());
        registerSwipeListenerOnView(getActivity(), R.id.footer, tvDefinition);
        registerSwipeListenerOnView(getActivity(), R.id.footer, svDefinitions);
        registerSwipeListenerOnView(getActivity(), R.id.footer, llProgress);

        View.OnTouchListener otl = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Looks up the detector registered for the touched view, so every view that gets
                // this listener must be registered above before any touch reaches it.
                return mSwipeGestureDetectors.get(v).onTouchEvent(event);
            }
        };

        // Footer swipe gesture handling : touch events are forwarded to the registered swipe detectors
        getView().setOnTouchListener(otl);
        // The same listener is shared because it picks the detector from the view it is called
        // for.
        tvDefinition.setOnTouchListener(otl);
        svDefinitions.setOnTouchListener(otl);
        llProgress.setOnTouchListener(otl);

        // Called only after every detector and touch listener is in place.
        lockSwipe(false);
    }
}
