/*
 * Shows the playboard, makes its root view and all 64 waiting-letter cells of an 8×8 grid answer
 * to swipes, and sends all of their touches to per-view detectors tied to the playboard id. Each
 * cell's id is found at runtime from a string-resource prefix followed by the condensed index of
 * CarthIndex(row, col). The shared create listener is notified only after the first global layout
 * pass following view creation, so the listener sees views that have been measured. That listener
 * is static and is set by the two-argument constructor, which must run first.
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
import android.view.ViewTreeObserver;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnFragmentViewCreatedListener;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;
import fr.braratec.beatthegrid.utils.CarthIndex;
import fr.braratec.beatthegrid.utils.Logger;

public class GridFragment extends SwipeFragment
{
    public static final String TAG = "GridFragment";

    /**
     * Static and shared by all instances; the empty constructor leaves it at whatever was
     * registered last.
     */
    private static OnFragmentViewCreatedListener mCreateListener;

    public GridFragment()
    {
    }

    @SuppressLint("ValidFragment")
    public GridFragment(OnFragmentViewCreatedListener createListener, OnGestureEventListener gestureEventListener)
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
        return inflater.inflate(R.layout.activity_game_playboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Register Swipe for the fragment view
        registerSwipeListenerOnView(getActivity(), R.id.playboard, getView());

        View.OnTouchListener otl = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Each view given this listener is registered first, the root above and every cell
                // inside the loop.
                return mSwipeGestureDetectors.get(v).onTouchEvent(event);
            }
        };

        getView().setOnTouchListener(otl);

        // The origin of the idstr for waiting letters is R.string.waiting_letter_cell_idstr
        String letterCellIdStr = getString(R.string.waiting_letter_cell_idstr);

        // The inner loop also uses waitingCells.length as its bound, which works only because the
        // array is square.
        View[][] waitingCells = new View[8][8];

        int         cellIdInt;

        // Create waiting_letters grid
        for (int row=0; row<waitingCells.length; row++)
        for (int col=0; col<waitingCells.length; col++)
        {
            // getIdentifier resolves the id by name at runtime, so every name built from the
            // prefix and a condensed index must exist as an id in the package.
            cellIdInt            = getResources().getIdentifier(letterCellIdStr + new CarthIndex(row, col).getCondensedIndex(), "id", getActivity().getPackageName());
            waitingCells[row][col] = getView().findViewById(cellIdInt);

            // Registered before the touch listener is set, so any touch on a cell finds its
            // detector.
            registerSwipeListenerOnView(getActivity(), R.id.playboard, waitingCells[row][col]);
            waitingCells[row][col].setOnTouchListener(otl);
        }

        lockSwipe(false);

        // Cell [0][0] is only the anchor for the layout callback; any view in this tree would
        // share the same layout pass.
        registerGlobalLayoutListener(waitingCells[0][0]);
    }

    private void registerGlobalLayoutListener(final View view)
    {
        // Wait until layout is finished to notify listener
        ViewTreeObserver obs = view.getViewTreeObserver();
        // If the observer is not alive, no callback is added and the grid listener is never
        // notified.
        if (obs.isAlive())
        {
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The observer is fetched again because the one taken earlier may no longer be
                    // alive by the time the layout runs.
                    ViewTreeObserver obs = view.getViewTreeObserver();

                    // Removed before notifying, so the grid listener is called once and not on
                    // every later layout pass.
                    obs.removeGlobalOnLayoutListener(this);

                    // Notify listener that the grid view is laid out
                    mCreateListener.onGridViewCreated(GridFragment.this);
                }
            });
        }
    }

}
