package fr.braratec.beatthegrid.holders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnGridStateListener;
import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.GridManager;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.utils.CarthIndex;
import fr.braratec.beatthegrid.widgets.HighlightTextView;

import java.util.ArrayList;

/**
 * Manager for all grid views.
 * 
 * @see Holder
 * 
 */
public class HolderGrid implements Holder {

    public static final String TAG = "HolderGrid";

    private boolean mIsDemoActivated;

    private Activity mContext;

    /**
     * Letters, for each cells/views can be not null, if it is filled.
     */
    private WordLetter[][] mLetters;
    /**
     * Views for each cells.
     */
    private TextView[][] mViews;
    /**
     * List of the highlited view.
     */
    private ArrayList<Integer> mHighlitViews;

    private boolean mIsVisible;

    // =================================================================================================================
    // Global cells animations parameters.
    // =================================================================================================================
    private int mConfigAnimationsDuration;
    private float mConfigAnimationMinAlphaValue;
    // =================================================================================================================

    // =================================================================================================================
    // Constructor.
    // =================================================================================================================

    /**
     * Build the holder for the grid views of game activity view.
     * 
     * @param context
     *            The application context.
     * @param baseIdName
     *            The base id name for linking cells with the xml resources.
     */
    public HolderGrid(Activity context, String baseIdName) {

        mContext = context;

        // Both loops take their bound from the outer length, so the grid has to stay square; every
        // cell starts empty.
        mLetters = new WordLetter[8][8];
        for (int i = 0; i < mLetters.length; ++i) {
            for (int j = 0; j < mLetters.length; ++j) {
                mLetters[i][j] = null;
            }
        }

        // Each cell view is looked up by its base id name plus the condensed index of its row and
        // column. A missing id leaves the view null, and the next lines then fail at construction.
        mViews = new TextView[8][8];
        for (int i = 0; i < mViews.length; ++i) {
            for (int j = 0; j < mViews.length; ++j) {

                CarthIndex index = new CarthIndex(i, j);
                int identifier = context.getResources().getIdentifier(baseIdName + index.getCondensedIndex(), "id", context.getPackageName());
                mViews[i][j] = context.findViewById(identifier);
                // The tag holds the condensed index, so a view handed to a handler can be mapped
                // back to its cell without searching.
                mViews[i][j].setTag(index.getCondensedIndex());
                mViews[i][j].setActivated(true);
            }
        }

        mIsVisible = true;

        // Desired alpha value for minimum.
        Resources res = context.getResources();

        // The minimum alpha is a float stored in a dimension resource. It is read as a raw typed
        // value because integer or dimension getters would not return the fraction as written.
        TypedValue typedFloat = new TypedValue();
        res.getValue(R.dimen.config_fall_down_animation_min_alpha_value, typedFloat, true);
        mConfigAnimationMinAlphaValue = typedFloat.getFloat();

        // The same duration is used for the whole set of every fall down and climb up animation,
        // on both sides of each pair.
        mConfigAnimationsDuration = res.getInteger(R.integer.config_fall_down_animation_duration_ms);
    }
    // =================================================================================================================

    // =================================================================================================================
    // Public methods.
    // =================================================================================================================

    /**
     * Fill all cells with the specified array of letters.
     * 
     * @param wordLetterGrid
     *            The complete grid to fill.
     */
    public void fillGridWith(WordLetter[][] wordLetterGrid) {

        // The array is kept by reference, not copied, so later changes by the caller show up on
        // the next refresh. It must be 8 by 8, because refresh reads every index up to 7.
        mLetters = wordLetterGrid;
        refreshDisplay();
    }

    /**
     * Animate all cells involved in a fall down action, after a currently word is find or regenerate action.
     * 
     * @param grid
     *            The grid concern by this animation.
     * @param animationBundle
     *            The bundle with data about animation actions.
     * @param listener
     *            The listener for this action.
     */
    public void animateFallDownViews(final Grid grid, final GridManager.AnimationBundle animationBundle, final OnGridStateListener listener) {

        // Check if views are validate before animation.
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && animationBundle.mCellsToAnimate != null && !animationBundle.mCellsToAnimate.isEmpty()) {

            // Animation only runs when the user setting allows it, the holder is shown and there
            // is at least one cell. Otherwise the listener is called at once, so the caller always
            // gets exactly one onCellsFallDown call.
            ArrayList<Animator> fallDownAnimation = new ArrayList<Animator>();

            for (CarthIndex cellIndex : animationBundle.mCellsToAnimate) {

                View view = mViews[cellIndex.getRow()][cellIndex.getCol()];
                // The pivot is the bottom edge, so the cell shrinks down towards its bottom. This
                // must be set before the animators start, and it uses the current height, which is
                // 0 if the view has not been laid out yet.
                view.setPivotY(view.getHeight());

                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
                ObjectAnimator alphaDown = ObjectAnimator.ofFloat(view, "alpha", 1f, mConfigAnimationMinAlphaValue);

                scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaDown.setInterpolator(new AccelerateDecelerateInterpolator());

                fallDownAnimation.add(scaleDown);
                fallDownAnimation.add(alphaDown);
            }

            // Every element added is an ObjectAnimator, so the cast into this typed array holds.
            ObjectAnimator[] values = fallDownAnimation.toArray(new ObjectAnimator[fallDownAnimation.size()]);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(values);
            animatorSet.setDuration(mConfigAnimationsDuration);

            // Add animation listener.
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both notify the listener, so an interrupted animation still
                    // moves the game forward. On Android, a cancel is followed by an end call, so
                    // the listener can be called twice for one set.
                    listener.onCellsFallDown(grid, animationBundle);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onCellsFallDown(grid, animationBundle);
                }
            });

            animatorSet.start();
        } else {
            // Simply notifiy listener if no animation.
            listener.onCellsFallDown(grid, animationBundle);
        }
    }

    /**
     * This is the second half of a fall down. It has no listener, and it grows cells from scale 0
     * with the pivot at the top, so they appear to come in from above. When animation is skipped,
     * nothing resets scale or alpha here.
     */
    public void animateFallDownViews(GridManager.AnimationBundle animationBundle) {

        // Check if views are validate before animation.
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && animationBundle.mCellsToAnimate != null && !animationBundle.mCellsToAnimate.isEmpty()) {

            ArrayList<Animator> fallDownAnimation = new ArrayList<Animator>();

            for (CarthIndex cellIndex : animationBundle.mCellsToAnimate) {

                View view = mViews[cellIndex.getRow()][cellIndex.getCol()];
                // The pivot is the top edge, the opposite of the first half of the fall down, so
                // the motion reads as one continuous downward drop.
                view.setPivotY(0f);

                ObjectAnimator scaleUp = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                ObjectAnimator alphaUp = ObjectAnimator.ofFloat(view, "alpha", mConfigAnimationMinAlphaValue, 1f);
                scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaUp.setInterpolator(new AccelerateDecelerateInterpolator());

                fallDownAnimation.add(scaleUp);
                fallDownAnimation.add(alphaUp);
            }

            ObjectAnimator[] values = fallDownAnimation.toArray(new ObjectAnimator[fallDownAnimation.size()]);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(values);
            animatorSet.setDuration(mConfigAnimationsDuration);

            animatorSet.start();
        }
    }

    /**
     * Animate all cells involved in a climb up action, in particular after a currently word is find or regenerate action.
     * 
     * @param grid
     *            The grid concern by this animation.
     * @param animationBundle
     *            The bundle with data about animation actions.
     * @param listener
     *            The listener for this action.
     */
    public void animateClimbUpViews(final Grid grid, final GridManager.AnimationBundle animationBundle, final OnGridStateListener listener) {

        // Check if views are validate before animation.
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && animationBundle.mCellsToAnimate != null && !animationBundle.mCellsToAnimate.isEmpty()) {

            // The condition mirrors the fall down one. When it fails, onCellsClimbUp is called at
            // once, so the caller is always notified.
            ArrayList<Animator> climbUpAnimation = new ArrayList<Animator>();

            for (CarthIndex cellIndex : animationBundle.mCellsToAnimate) {

                View view = mViews[cellIndex.getRow()][cellIndex.getCol()];
                // The pivot is the top edge, so the cell shrinks up towards its top. This is the
                // mirror of the fall down, which shrinks towards the bottom.
                view.setPivotY(0f);

                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
                ObjectAnimator alphaDown = ObjectAnimator.ofFloat(view, "alpha", 1f, mConfigAnimationMinAlphaValue);

                scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaDown.setInterpolator(new AccelerateDecelerateInterpolator());

                climbUpAnimation.add(scaleDown);
                climbUpAnimation.add(alphaDown);
            }

            ObjectAnimator[] values = climbUpAnimation.toArray(new ObjectAnimator[climbUpAnimation.size()]);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(values);
            animatorSet.setDuration(mConfigAnimationsDuration);

            // Add animation listener.
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cancel also notifies, just as with the fall down, so the flow goes on even
                    // if the animation is interrupted.
                    listener.onCellsClimbUp(grid, animationBundle);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onCellsClimbUp(grid, animationBundle);
                }
            });

            animatorSet.start();
        } else {
            // Simply notifiy listener if no animation.
            listener.onCellsClimbUp(grid, animationBundle);
        }
    }

    /**
     * This is the second half of a climb up. It grows from the bottom edge, so cells appear to
     * rise in from below, and it has no listener.
     */
    public void animateClimbUpViews(GridManager.AnimationBundle animationBundle) {

        // Check if views are validate before animation.
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && animationBundle.mCellsToAnimate != null && !animationBundle.mCellsToAnimate.isEmpty()) {

            ArrayList<Animator> climbUpAnimation = new ArrayList<Animator>();

            for (CarthIndex cellIndex : animationBundle.mCellsToAnimate) {

                View view = mViews[cellIndex.getRow()][cellIndex.getCol()];
                view.setPivotY(view.getHeight());

                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                ObjectAnimator alphaDown = ObjectAnimator.ofFloat(view, "alpha", mConfigAnimationMinAlphaValue, 1f);
                scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaDown.setInterpolator(new AccelerateDecelerateInterpolator());

                climbUpAnimation.add(scaleDown);
                climbUpAnimation.add(alphaDown);
            }

            ObjectAnimator[] values = climbUpAnimation.toArray(new ObjectAnimator[climbUpAnimation.size()]);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(values);
            animatorSet.setDuration(mConfigAnimationsDuration);

            animatorSet.start();
        }
    }

    /**
     * Set the view that will be in high light on last row.
     * 
     * @param hilitableViews
     *            A list of integers. Each integer corresponds a cell view that is in higlight. Value is between 0 and 7. And the value in the list corresponds the
     *            index of column. If the list is null, no views will be in high light.
     */
    public void setHighlitViews(ArrayList<Integer> hilitableViews) {

        // Only the last row, index 7, can be highlighted. A column listed here is highlighted only
        // while that bottom cell holds a letter. A null list leaves the current highlight states
        // as they are.
        mHighlitViews = hilitableViews;

        if (mHighlitViews != null) {
            for (int i = 0; i < mViews.length; ++i) {

                // The list holds Integer, so contains(i) boxes i and compares by value, not by
                // position.
                boolean setHighlited = (mHighlitViews.contains(i) && mLetters[7][i] != null);
                ((HighlightTextView) mViews[7][i]).setHighlit(setHighlited);
            }
        }
    }
    // =================================================================================================================

    // =================================================================================================================
    // INTERFACE - Holder.
    // =================================================================================================================

    /**
     * Reset all previous filled/associated cells and reinitilized them.
     */
    @Override
    public void resetHolder() {

        // Bound checks use the letters length for both loops, which holds only while mLetters and
        // mViews are both 8 by 8.
        for (int i = 0; i < mLetters.length; ++i) {
            for (int j = 0; j < mLetters.length; ++j) {

                ((HighlightTextView) mViews[i][j]).setHighlit(false);
                mViews[i][j].setText("");
                mViews[i][j].setActivated(true);
                mViews[i][j].setEnabled(true);
                mLetters[i][j] = null;
            }
        }

        // This only clears the stored list. The highlight flags were already turned off in the
        // loop above, since a null list changes no view.
        setHighlitViews(null);

        mIsVisible = true;
    }
    
    @Override
    @Deprecated
    public boolean isEmpty() {
        return false;
    }
    
    @Override
    public void softResetHolder() {
        
    }

    /**
     * Set the bomb mode on this holder.
     * 
     * @param isBombActivated
     *            <code>true</code> if bomb mode activated. Else <code>false</code>.
     */
    public void setBombActivated(boolean isBombActivated) {

        // Desactive all touch if bomb mode.
        for (TextView[] cells : mViews) {
            // The inner bound comes from the outer array length, so each row needs at least that
            // many cells. Disabling the cells blocks touches while bomb mode is on.
            for (int j = 0; j < mViews.length; ++j) {
                cells[j].setEnabled(!isBombActivated);
            }
        }
    }
    
    @Override
    @Deprecated
    public void setInteractive(boolean isInteractive) { }
    
    /**
     * Replace the letter of every filled cell with the hide character.
     */
    public void hideContent() {

        // Empty cells keep their empty text, so only the pattern of filled cells stays visible
        // while the content is hidden.
        String hideCharacter = mContext.getString(R.string.config_hide_character);

        for (int i = 0; i < mViews.length; ++i) {
            for (int j = 0; j < mViews.length; ++j) {

                if (mLetters[i][j] != null) {
                    mViews[i][j].setText(hideCharacter);
                }
            }
        }
    }

    /**
     * Refresh all cells with the current state.
     */
    public void showContent() {

        // This restores the letters from the model. Any text set by hideContent is replaced.
        refreshDisplay();
    }

    /**
     * Specify if this holder should be seen on device screen.
     * 
     * @param isVisible
     *            <code>true</code> if this holder should be seen. Else <code>false</code>.
     */
    public void setVisible(boolean isVisible) {

        // This only affects later animate calls. Animations already started keep running.
        mIsVisible = isVisible;
    }
    
    // =================================================================================================================

    // =================================================================================================================
    // Private methods.
    // =================================================================================================================

    /**
     * Re initialize all cells with current state.
     */
    private void refreshDisplay() {

        // Remove all text and enable state on views.
        for (int i = 0; i < mViews.length; ++i) {
            for (int j = 0; j < mViews.length; ++j) {

                WordLetter wordLetter = mLetters[i][j];
                if (wordLetter != null) {
                    // The view shows the single letter char of the cell. An empty cell shows empty
                    // text, so leftover text from earlier states is always removed.
                    mViews[i][j].setText(String.valueOf(wordLetter.mLetter));
                } else {
                    mViews[i][j].setText("");
                }
            }
        }

        // The highlight pass is repeated after the text, so a bottom cell that has just become
        // empty loses its highlight.
        if (mHighlitViews != null) {
            for (int i = 0; i < mViews.length; ++i) {

                boolean setHighlited = (mHighlitViews.contains(i) && mLetters[7][i] != null);
                ((HighlightTextView) mViews[7][i]).setHighlit(setHighlited);
            }
        }
    }


    @Override
    public void setDemoMode(boolean isActivate) {

        mIsDemoActivated = isActivate;
        for (TextView[] views : mViews) {
            for (int i = 0; i < mViews.length; ++i) {
                // Demo mode makes the cells not clickable. The enabled state used by bomb mode is
                // left as it is, so the two modes do not undo each other.
                views[i].setClickable(!isActivate);
            }
        }
    }

    public void appendTutorialGridLetters(TutorialManager tutorial) {
        // The tutorial is pointed at fixed cells: row 7, column 4 in the bottom row, and row 1,
        // column 4 below.
        tutorial.appendTutorialGridLetters(mViews[7][4]);
    }

    public void appendTutorialGridCompleted(TutorialManager tutorial) {
        tutorial.appendTutorialGridCompleted(mViews[1][4]);
    }
}
