package fr.braratec.beatthegrid.holders;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnRowStateListener;
import fr.braratec.beatthegrid.utils.GestureUtils;
import fr.braratec.beatthegrid.utils.Logger;

/**
 * Manager for a set of row view, each row will be contain word letters in cells if caddeners are validates.
 * 
 * @see Holder
 * 
 */
public abstract class HolderRow implements Holder, View.OnTouchListener {

    private final static String TAG = "HolderRow";

    protected OnRowStateListener mListener;

    protected Context mContext;
    /**
     * Letters, for each cells/views can be not null, if it is filled.
     */
    WordLetter[] mLetters;
    /**
     * Views for each cells.
     */
    TextView[] mViews;

    boolean mIsBombActivated;
    boolean mIsDemoMode;

    // =================================================================================================================
    // Constructor.
    // =================================================================================================================

    HolderRow() {}

    /**
     * Build the holder to allow a row in the top or bottom of game activity view.
     * 
     * @param context
     *            The application context.
     * @param listener
     *            The listener attached to the row manager.
     * @param baseIdName
     *            The base id name for linking cells with the xml resources.
     */
    HolderRow(Activity context, OnRowStateListener listener, String baseIdName) {

        mContext = context;
        mListener = listener;

        // The row always has 8 cells. A null entry means the cell is empty, and the full, blocked
        // and empty checks depend on that.
        mLetters = new WordLetter[8];
        for (int i = 0; i < mLetters.length; ++i) {
            mLetters[i] = null;
        }

        mViews = new TextView[8];
        for (int i = 0; i < mViews.length; ++i) {
            // View ids are numbered from 1 in the resource names, while array indexes and tags
            // start at 0.
            int identifier = context.getResources().getIdentifier(baseIdName + (i + 1), "id", context.getPackageName());
            mViews[i] = context.findViewById(identifier);
            // The tag is the zero-based cell index, and onTouch hands it to onUserInteraction.
            mViews[i].setTag(i);
            mViews[i].setEnabled(true);
            mViews[i].setOnTouchListener(this);
        }

        mIsBombActivated = false;
        // This runs last, so every view is already found and non-null when it is made clickable.
        setInteractive(true);
    }
    // =================================================================================================================

    // =================================================================================================================
    // Public methods.
    // =================================================================================================================

    /**
     * Get the content of the row manager.
     * 
     * @return A table of wordLetters with null values for empty cells.
     */
    public WordLetter[] getLettersTable() {
        return mLetters;
    }

    public void setBombActivated(boolean isActivated) {
        mIsBombActivated = isActivated;
    }

    /**
     * Fill all cells, with the specified array of letters.
     * 
     * @param wordLetterRow
     *            The complete row to fill.
     */
    public abstract void fillWith(WordLetter[] wordLetterRow);

    /**
     * Append a letter on an empty cell (caddened or not).
     * 
     * @param letter
     *            The letter to append in a cell.
     */
    public abstract void appendLetter(WordLetter letter);

    /**
     * Remove a letter on a cell. If the cell is caddened, it's a penalty withm current letter.
     * 
     * @param letter
     *            The letter to remove in a cell.
     */
    public abstract void extractLetter(WordLetter letter);

    /**
     * To call when a touch occurs of word letter cell.
     * 
     * @param cellIndex
     *            The specific index of touched cell.
     */
    public abstract void onUserInteraction(int cellIndex);
    // =================================================================================================================

    // =================================================================================================================
    // INTERFACE - Holder.
    // =================================================================================================================

    /**
     * Reset all previous filled/associated cells and reinitilized them.
     */
    @Override
    public void resetHolder() {

        for (int i = 0; i < mViews.length; ++i) {

            mViews[i].setText("");
            mViews[i].setEnabled(true);
            // A reset empties every cell and turns off its activated look, which refreshDisplay
            // links to a cell holding a letter.
            mViews[i].setActivated(false);
            mLetters[i] = null;
        }
        mIsBombActivated = false;
        setInteractive(true);
    }
    
    @Override
    public void softResetHolder() {
        
        // A soft reset keeps the letters but marks each one as not in use, and it enables all
        // cells again. The text and activated state are left unchanged.
        for (int i = 0; i < mLetters.length; i++) {
            
            if (mLetters[i] != null) {
                mLetters[i].mCurrentlyUsed = false;
            }
            
            mViews[i].setEnabled(true);
        }
        mIsBombActivated = false;
        setInteractive(true);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean returnedValue = false;

        // Manage Touch for un-invoking rows.
        if (view instanceof TextView && view.isClickable()) {

            // This cast needs each cell to be a direct child of a LinearLayout. Any other parent
            // throws here.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

            boolean valid = GestureUtils.isFingerInside(view, layoutParams, motionEvent); 

            // Button pushed down.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && valid) {
                view.setPressed(true);
            }
            // Button draging with finger outside.
            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !valid) {
                view.setPressed(false);
            }
            // Button draging with finger inside.
            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && valid) {
                view.setPressed(true);
            }
            // Button up with finger outside.
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !valid) {
                view.setPressed(false);
            }
            // Button up with finger inside.
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP && valid) {

                view.setPressed(false);
                // A selection fires only when the finger lifts inside the cell, so dragging out
                // and then releasing cancels it.
                onUserInteraction((Integer) view.getTag());
            }
        }

        // This always returns false, so the event also goes on to the view's own handling.
        return returnedValue;
    }

    /**
     * @return <code>true</code> if there is no letter in table.
     */
    @Override
    public boolean isEmpty() {

        boolean isEmpty = true;

        for (WordLetter wordLetter : mLetters) {
            if (wordLetter != null) {
                isEmpty = false;
                break;
            }
        }

        return isEmpty;
    }

    /**
     * @return <code>true</code> if at most one cell of row is filled.
     */
    boolean isBlocked() {

        // An empty row also counts as blocked, because the rule is at most one filled cell. The
        // loop stops at the second letter it finds.
        boolean isBlockable = true;

        int nbNotNull = 0;
        for (WordLetter wordLetter : mLetters) {
            if (wordLetter != null) {

                nbNotNull++;

                if (nbNotNull > 1) {
                    isBlockable = false;
                    break;
                }
            }
        }
        return isBlockable;
    }

    /**
     * @return <code>true</code> if all cells of row are filled.
     */
    boolean isFull() {

        boolean isFull = true;

        for (WordLetter wordLetter : mLetters) {
            if (wordLetter == null) {
                isFull = false;
                break;
            }
        }

        return isFull;
    }

    @Override
    public void setInteractive(boolean active) {

        Logger.v(TAG, "setInteractive : " + active);

        for (TextView view : mViews) {
            view.setClickable(active);
        }
    }
    
    /**
     * Replace the letter of every filled cell with the hide character.
     */
    public void hideContent() {

        String hideCharacter = mContext.getString(R.string.config_hide_character);

        for (int i = 0; i < mViews.length; ++i) {
            if (mLetters[i] != null) {
                mViews[i].setText(hideCharacter);
            }
        }
    }

    /**
     * Refresh all cells with the current state.
     */
    public void showContent() {

        refreshDisplay();
    }
    

    /**
     * Re initialize all cells with current state.
     */
    protected void refreshDisplay() {

        for (int i = 0; i < mViews.length; ++i) {

            if (mLetters[i] != null) {
                mViews[i].setText(String.valueOf(mLetters[i].mLetter));
                // Being activated marks a filled cell. resetHolder clears it in the same way for
                // empty cells.
                mViews[i].setActivated(true);
            } else {
                mViews[i].setText("");
                mViews[i].setActivated(false);
            }
        }
    }
}
