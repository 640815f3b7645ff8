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

/**
 * Helper for the "solver".
 */
public class SolverFragment extends SwipeFragment {

    /**
     * The log tag.
     */
    public static final String TAG = "SolverFragment";

    /**
     * The listener notified when the view is created.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    /**
     * Empty constructor.
     */
    public SolverFragment()
    {
    }

    /**
     * Constructor.
     * @param activityListener The listener implemented by the fragment activity.
     * @param createListener   The listener implemented by the fragment activity.
     */
    @SuppressLint("ValidFragment")
    public SolverFragment(OnFragmentViewCreatedListener createListener,
                          OnGestureEventListener activityListener)
    {
        // Both listeners are static and shared; the latest construction wins for every instance.
        registerCreateListener(createListener);
        registerActivityListener(activityListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "onCreateView");

        return inflater.inflate(R.layout.activity_game_footer_solver, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // mCreateListener is only set by the two-argument constructor, so a fragment built with
        // the empty constructor and no earlier listener fails here.
        mCreateListener.onSolverViewCreated(this);

        // Swipes on this view are reported against the footer field rather than the playboard.
        registerSwipeListenerOnView(getActivity(), R.id.footer, getView());

        final View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event) {

                // Returns the detector's result, so the view consumes the gesture only when the
                // detector accepts it.
                return mSwipeGestureDetectors.get(view).onTouchEvent(event);
            }
        };
        // Replaces the forwarding listener set during registration; the detector map entry is
        // still used.
        getView().setOnTouchListener(onTouchListener);
    }

    /**
     * Register the create listener.
     *
     * @param listener The listener that implements callback events.
     */
    private static void registerCreateListener(OnFragmentViewCreatedListener listener)
    {
        mCreateListener = listener;
    }
}
