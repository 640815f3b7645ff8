/*
 * Shows the points awarded for each word length, read from a resource array, on a help page that
 * can be swiped. One instance is kept in a static field and reused. Each getInstance call also
 * replaces the activity listener that SwipeFragment keeps statically for all its subclasses.
 * Touches on the root, title and list go to per-view gesture detectors with swipe field 0. The
 * Next button sends the same right-to-left event that a swipe would.
 */
package fr.braratec.beatthegrid.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.StringUtils;

import java.util.LinkedList;

/**
 * {@link Fragment} containing the scoring help.
 */
public class HelpScoringFragment extends SwipeFragment {

    /**
     * The log tag.
     */
    public static final String TAG = "HelpScoringFragment";

    /**
     * The unique instance of this fragment.
     */
    private static HelpScoringFragment mInstance;

    /**
     * Constructor.
     */
    public HelpScoringFragment()
    {

    }

    /**
     * Get the instance of this fragment.
     * @param activityListener The listener implemented by the fragment activity.
     */
    public static HelpScoringFragment getInstance(OnGestureEventListener activityListener)
    {
        if (mInstance == null)
        {
            // Created only on the first call; every later call returns this same object.
            mInstance = new HelpScoringFragment();
        }

        // Runs on every call, not just the first, so the latest listener wins. Because the field
        // is static in SwipeFragment, detectors created afterwards in any swipe fragment use it.
        registerActivityListener(activityListener);
        return mInstance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d(TAG, "onCreateView");

        return inflater.inflate(R.layout.dialog_help_scoring, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = getView().findViewById(R.id.textView_title);
        ListView listview = getView().findViewById(R.id.listView_scoring);
        Button btnNext = getView().findViewById(R.id.button_next);

        // register the swipe event over the view
        registerSwipeListenerOnView(getActivity(), 0, getView());
        // Each call stores a detector built with swipe field 0 and installs a touch listener,
        // which the setOnTouchListener calls below replace. The map entries keyed by these views
        // stay, and onTouch looks them up.
        registerSwipeListenerOnView(getActivity(), 0, tvTitle);
        registerSwipeListenerOnView(getActivity(), 0, listview);

        final View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event) {

                // A view that reaches here without a map entry gets a detector registered on its
                // first touch.
                if(mSwipeGestureDetectors.get(view) != null)
                {
                    // Returns whether the detector handled the event, so a recognised gesture
                    // consumes the touch.
                    return mSwipeGestureDetectors.get(view).onTouchEvent(event);
                }
                else
                {
                    // registerSwipeListenerOnView installs its own touch listener on this view,
                    // replacing this one. Later touches on it go straight to the detector and
                    // return false.
                    registerSwipeListenerOnView(getActivity(), 0, view);
                    return mSwipeGestureDetectors.get(view).onTouchEvent(event);
                }
            }
        };
        getView().setOnTouchListener(onTouchListener);
        tvTitle.setOnTouchListener(onTouchListener);
        listview.setOnTouchListener(onTouchListener);

        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reports a right-to-left swipe on field 0, so the activity handles a tap on Next
                // exactly like that gesture.
                mListener.onSwipeEvent(0, OnGestureEventListener.EVENT_SWIPE_RTL);
            }
        });

        // init the list of word length labels, and score labels with actual game settings.
        LinkedList<String> pointTexts = new LinkedList<>();
        LinkedList<String> wordSizeTexts = new LinkedList<>();

        // The first entry of each list is the header row: the word-length label paired with the
        // capitalised points label.
        wordSizeTexts.add(getString(R.string.help_word_length));
        pointTexts.add(StringUtils.capitalizeFirstLetter(getString(R.string.points)));

        int[] pointPerWordSize = getResources().getIntArray(
                R.array.config_points_per_word_size);

        // Lengths 2 to 8 add seven rows after the header. The array is indexed directly by length,
        // so it needs at least nine entries, and indices 0 and 1 are never read.
        for(int i = 2; i <= 8; i++)
        {
            // The plural label is used only when the magnitude exceeds 1: 3 gives "3 points",
            // while 1, 0 and -1 take the singular.
            pointTexts.add(String.valueOf(pointPerWordSize[i]) + " "
                    + ((pointPerWordSize[i] > 1 || pointPerWordSize[i] < -1) ?
                    getString(R.string.points) : getString(R.string.point)));

            wordSizeTexts.add(getString(R.string.help_word_letters, i));
        }
        // Both lists hold eight entries in matching order, header first. The shared touch listener
        // goes to the adapter too, so views without a detector are covered by the lazy
        // registration above.
        listview.setAdapter(new GridAdapter(getActivity(), wordSizeTexts, pointTexts, true, onTouchListener));
    }
}
