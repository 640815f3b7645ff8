/*
 * Shows the score page: the score list, final total, two laurel views and the solution and
 * new-game buttons. Each of these, plus the root, is made swipeable toward the playboard field.
 * Listeners are kept in static fields as in the menu page, and the create listener receives the
 * fragment before the gesture setup. Touches go to each view's detector but are never consumed, so
 * the buttons and the list keep their normal behaviour.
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

public class ScoreFragment extends SwipeFragment {

    /**
     * The log tag.
     */
    public static final String TAG = "ScoreFragment";


    /**
     * The listener notified when the view is created.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    /**
     * Empty constructor.
     */
    public ScoreFragment()
    {
    }

    /**
     * Constructor.
     * @param activityListener The listener implemented by the fragment activity.
     * @param createListener   The listener implemented by the fragment activity.
     */
    @SuppressLint("ValidFragment")
    public ScoreFragment(OnFragmentViewCreatedListener createListener,
                        OnGestureEventListener activityListener)
    {
        // Static assignments: the create listener is shared by all ScoreFragment instances, and
        // the activity listener by all SwipeFragment subclasses.
        registerCreateListener(createListener);
        registerActivityListener(activityListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "onCreateView");

        return inflater.inflate(R.layout.activity_game_playboard_score, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Requires that a create listener was registered through the two-argument constructor;
        // otherwise this static field is still null.
        mCreateListener.onScoreViewCreated(this);

        // The ids are looked up in the view just inflated from activity_game_playboard_score.
        View listView = getView().findViewById(R.id.listView_scores);
        View totalView = getView().findViewById(R.id.textView_final_score);
        View solutionButton = getView().findViewById(R.id.button_see_solution);
        View menuButton = getView().findViewById(R.id.button_new_game);
        View laurelLeft = getView().findViewById(R.id.imaveView_laurel_left);
        View laurelRight = getView().findViewById(R.id.imaveView_laurel_right);

        // All seven views get their own detector with the playboard field. Every view given the
        // listener below is therefore in the map, and the lookup never misses.
        registerSwipeListenerOnView(getActivity(), R.id.playboard, getView());
        registerSwipeListenerOnView(getActivity(), R.id.playboard, listView);
        registerSwipeListenerOnView(getActivity(), R.id.playboard, totalView);
        registerSwipeListenerOnView(getActivity(), R.id.playboard, solutionButton);
        registerSwipeListenerOnView(getActivity(), R.id.playboard, menuButton);
        registerSwipeListenerOnView(getActivity(), R.id.playboard, laurelLeft);
        registerSwipeListenerOnView(getActivity(), R.id.playboard, laurelRight);

        final View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event) {

                // The detector's result is ignored and false returned, so the touch continues to
                // the view itself. Buttons still receive clicks, and the list can still scroll
                // while swipes are detected alongside.
                mSwipeGestureDetectors.get(view).onTouchEvent(event);
                return false;
            }
        };
        // Replaces the listener set by each registerSwipeListenerOnView call. The old and new
        // listeners behave the same way, feeding the detector and returning false.
        getView().setOnTouchListener(onTouchListener);
        listView.setOnTouchListener(onTouchListener);
        totalView.setOnTouchListener(onTouchListener);
        solutionButton.setOnTouchListener(onTouchListener);
        menuButton.setOnTouchListener(onTouchListener);
        laurelLeft.setOnTouchListener(onTouchListener);
        laurelRight.setOnTouchListener(onTouchListener);

        // Must follow registration, because lockSwipe unlocks only detectors already in the map;
        // here that is all seven.
        lockSwipe(false);
    }

    /**
     * Register the create listener.
     *
     * @param listener The listener that implements callback events.
     */
    private static void registerCreateListener(OnFragmentViewCreatedListener listener)
    {
        // Overwrites any earlier listener for all ScoreFragment instances.
        mCreateListener = listener;
    }
}
