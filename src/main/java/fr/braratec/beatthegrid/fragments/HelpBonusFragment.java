/*
 * Help page that lists the scoring bonuses and the penalty read from integer config resources,
 * shown in two lists filled by GridAdapter. It is a single shared instance, and every call to
 * getInstance registers the gesture listener again. The root view, both lists and both titles are
 * registered for swipes with id 0. The shared touch listener also registers a detector on demand
 * for any other view it receives, such as the adapter's rows. The Next button and next() both send
 * a right-to-left swipe event with id 0.
 */
package fr.braratec.beatthegrid.fragments;

import android.content.res.Resources;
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

import java.util.LinkedList;

public class HelpBonusFragment extends SwipeFragment
{
    public static final String TAG = "HelpBonusFragment";

    /**
     * Created once and then returned on every call to getInstance.
     */
    private static HelpBonusFragment mInstance;

    /**
     * The gesture listener is registered on each call, not only on creation, so the most recent
     * caller's listener receives the events.
     */
    public static HelpBonusFragment getInstance(OnGestureEventListener gestureEventListener)
    {
        if (mInstance == null)
            mInstance = new HelpBonusFragment();

        registerActivityListener(gestureEventListener);

        return mInstance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.dialog_help_bonus, container, false);
    }

    /**
     * Forwards (0, 1), as the Next button below does.
     */
    public void next(View v)
    {
        mListener.onSwipeEvent(0, OnGestureEventListener.EVENT_SWIPE_RTL);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Get resources
        Resources res = getResources();

        // Read from config resources, so the help text always shows the values set in resources;
        // 1, 0 and -1 take the singular label below.
        int pointsPerUnusedBomb         = res.getInteger(R.integer.config_points_per_unused_bomb);
        int pointsPerRemainingSeconds   = res.getInteger(R.integer.config_points_per_remaining_seconds);
        int malusPerRemainingLetters    = res.getInteger(R.integer.config_malus_per_remaining_letters);

        // Get layout elements
        ListView lvBonus    = getView().findViewById(R.id.listView_bonus);
        ListView lvMalus    = getView().findViewById(R.id.listView_malus);
        TextView tvBonus    = getView().findViewById(R.id.textView_bonus);
        TextView tvMalus    = getView().findViewById(R.id.textView_malus);
        Button   bNext      = getView().findViewById(R.id.button_next);

        // Add swipe gesture detection on all this layout view
        // it is necessary to detect swipe on each view part
        registerSwipeListenerOnView(getActivity(), 0, getView());
        // Views registered here have detectors ready; any other view that gets the touch listener
        // is registered on its first touch.
        registerSwipeListenerOnView(getActivity(), 0, lvBonus);
        registerSwipeListenerOnView(getActivity(), 0, lvMalus);
        registerSwipeListenerOnView(getActivity(), 0, tvBonus);
        registerSwipeListenerOnView(getActivity(), 0, tvMalus);

        // Swipe gestures must be detected whatever the contact point on the touch screen :
        // need to set a TouchListener on all views behind the fragment view
        // => the same listener will be used for all behind views
        View.OnTouchListener otl = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Register swipe listener on new view if it is not the case yet
                if (mSwipeGestureDetectors.get(v) != null)
                    return mSwipeGestureDetectors.get(v).onTouchEvent(event);
                else
                {
                    // Rows built by GridAdapter get this listener without being registered
                    // beforehand, so a row's first touch creates its detector here.
                    registerSwipeListenerOnView(getActivity(), 0, v);
                    return mSwipeGestureDetectors.get(v).onTouchEvent(event);
                }
            }
        };

        getView().setOnTouchListener(otl);
        lvBonus  .setOnTouchListener(otl);
        lvMalus  .setOnTouchListener(otl);
        tvBonus  .setOnTouchListener(otl);
        tvMalus  .setOnTouchListener(otl);

        // Next button
        bNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onSwipeEvent(0, OnGestureEventListener.EVENT_SWIPE_RTL);
            }
        });

        LinkedList<String> bonusList = new LinkedList<>();
        LinkedList<String> pointsList= new LinkedList<>();

        bonusList.add (getString(R.string.help_points_per_unused_bomb));
        String pointsValue = pointsPerUnusedBomb + " " +
                             ((pointsPerUnusedBomb <=1 && pointsPerUnusedBomb >=-1) ?
                                getString(R.string.point) : getString(R.string.points));
        // With pointsPerUnusedBomb set to 1 the text is "1 " plus the singular string; with 5 it
        // uses the plural string; -1 and 0 also take the singular.
        pointsList.add(String.valueOf(pointsValue));

        bonusList.add (getString(R.string.help_points_per_remaining_sec));
        // Same singular rule as above: the plural label is used only outside the range -1 to 1.
        pointsValue = pointsPerRemainingSeconds + " " + ((pointsPerRemainingSeconds <=1 && pointsPerRemainingSeconds >=-1) ?
                                                          getString(R.string.point) : getString(R.string.points));
        pointsList.add(String.valueOf(pointsValue));

        // boldFirst is false, so the first row gets no centring or bold; otl is set on every row
        // so rows answer to swipes too.
        GridAdapter adapter = new GridAdapter(getActivity(), bonusList, pointsList, false, otl);
        lvBonus.setAdapter(adapter);

        // Malus
        LinkedList<String> malusList = new LinkedList<>();
        // A new list is needed because the bonus adapter keeps a reference to the previous one.
        pointsList= new LinkedList<>();

        malusList .add(getString(R.string.help_malus_per_remaining_letter));
        pointsValue = malusPerRemainingLetters + " " + ((malusPerRemainingLetters <=1 && malusPerRemainingLetters >=-1) ?
                      getString(R.string.point) : getString(R.string.points));
        // The minus sign is added to the text, so a value of 2 shows as "-2 " followed by the
        // plural label.
        pointsList.add("-"+String.valueOf(pointsValue));

        // This list has a single entry, so its only row gets the default background pair.
        adapter = new GridAdapter(getActivity(), malusList, pointsList, false, otl);
        lvMalus.setAdapter(adapter);
    }

}
