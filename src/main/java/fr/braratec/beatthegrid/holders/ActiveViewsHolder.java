/*
 * Runs the active row of letter cells: it keeps WordLetter entries and their TextViews (from
 * HolderRow), turns taps into extract, re-append or bomb actions, and reports each change to the
 * OnRowStateListener tagged ACTIVE_HOLDER. A letter flagged mCurrentlyUsed is drawn deactivated,
 * and refreshDisplay rebuilds text, clickability and activation from mLetters after most changes.
 * A bomb first signals onLetterBombing, then plays an explosion and vibration, and after delays
 * posted on mHandler marks the letter bombed and signals onLetterBombed. The animations flag
 * together with mIsVisible decides whether explosions and fall-down or climb-up animations run or
 * are skipped straight to their callbacks.
 */
package fr.braratec.beatthegrid.holders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnRowStateListener;
import fr.braratec.beatthegrid.managers.GridManager;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.managers.VibratorManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.HighlightTextView;
import fr.braratec.beatthegrid.widgets.explosion.ExplosionField;

import java.util.ArrayList;

public class ActiveViewsHolder extends HolderRow {

    /***********************
     * Private attributes. *
     ***********************/
    private static final String TAG = "ActiveViewsHolder";

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the holder;
     * it carries the delayed bomb-completion and explosion-clearing runnables.
     */
    private Handler mHandler;

    private ExplosionField mExplosionField;

    /**
     * Set by the first user bomb tap so later taps are ignored while the bomb stays activated;
     * cleared by setBombActivated(false), softResetHolder and resetHolder.
     */
    private boolean mIsMultipleBombProtected;
    /**
     * When false, bombs and row animations are skipped: bombs still vibrate and report after
     * mNoBombAnimationDelayMs, and bundle animations call their listener callback at once.
     */
    private boolean mIsVisible;
    /**
     * Read only by refreshDisplay, which makes every filled cell unclickable while it is true.
     */
    private boolean mIsSolverProcessRunning;

    private int mClearExplosionAnimationDelayMs;
    private int mInformExplosionDoneDelayMs;
    private int mSimulatePressDurationMs;
    private int mExplosionParticulesNumber;
    private int mFadeAnimationDurationMs;
    private int mExplosionVibrationDurationMs;
    private int mNoBombAnimationDelayMs;
    private int mConfigAnimationsDuration;
    private float mConfigAnimationMinAlphaValue;


    /******************
     * Constructors. *
     ******************/

    public ActiveViewsHolder(Activity activity, OnRowStateListener listener) {
        super(activity, listener, activity.getResources().getString(R.string.active_letter_cell_idstr));

        final Resources resources = activity.getResources();
        mClearExplosionAnimationDelayMs = resources.getInteger(R.integer.config_clear_explosion_animation_delay_ms);
        mInformExplosionDoneDelayMs = resources.getInteger(R.integer.config_inform_explosion_done_delay_ms);
        mSimulatePressDurationMs = resources.getInteger(R.integer.config_simulate_press_duration_ms);
        // Reads the low particle-count setting, so every explosion from this row uses that count.
        mExplosionParticulesNumber = resources.getInteger(R.integer.config_explosion_particules_number_low);
        mFadeAnimationDurationMs = resources.getInteger(R.integer.config_fade_animation_duration_ms);
        mExplosionVibrationDurationMs = resources.getInteger(R.integer.config_explosion_vibration_duration_ms);
        mNoBombAnimationDelayMs = resources.getInteger(R.integer.config_no_explosion_animation_duration_ms);

        mExplosionField = ExplosionField.attach2Window(activity);
        mHandler = new Handler();
        mIsMultipleBombProtected = false;
        mIsVisible = true;
        mIsSolverProcessRunning = false;

        // The minimum alpha is stored as a dimen holding a plain float, so it is read as a raw
        // TypedValue and taken with getFloat.
        final TypedValue outValue = new TypedValue();
        resources.getValue(R.dimen.config_fall_down_animation_min_alpha_value, outValue, true);
        mConfigAnimationMinAlphaValue = outValue.getFloat();
        mConfigAnimationsDuration = resources.getInteger(R.integer.config_fall_down_animation_duration_ms);
    }


    /***********
     * Public. *
     ***********/

    /* HolderRow implementation */

    @Override
    public void resetHolder() {
        // A full reset returns the three flags to their constructor values and clears highlight,
        // clickability and any scale or alpha left by bomb, fall-down or climb-up animations.
        super.resetHolder();

        mIsMultipleBombProtected = false;
        mIsVisible = true;
        mIsSolverProcessRunning = false;

        for (TextView v : mViews) {
            ((HighlightTextView) v).setHighlit(false);
            v.setClickable(true);
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setAlpha(1f);
            v.clearAnimation();
            v.invalidate();
        }
    }

    @Override
    public void softResetHolder() {
        // A lighter reset than resetHolder: it undoes scale and alpha but keeps highlight,
        // clickability, visibility and the solver flag, clearing only the bomb protection.
        super.softResetHolder();

        for (TextView v : mViews) {
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setAlpha(1f);
            v.clearAnimation();
            v.invalidate();
        }

        mIsMultipleBombProtected = false;
    }

    @Override
    public void onUserInteraction(int index) {
        // Four cases: an unused letter is extracted or, with a bomb active, bombed; a used letter
        // is re-appended or, with a bomb active, bombed. Only the first bomb tap goes through
        // until the bomb is deactivated. A null slot does nothing except the refresh below.
        if (mLetters[index] != null) {
            if (!mLetters[index].mCurrentlyUsed) {
                if (!mIsBombActivated) {
                    Logger.v(TAG, "interaction on ununsed letter "+index);
                    onExtractLetter(index);

                    // Only extraction can empty or block the row, so the completion check runs
                    // here and not after a re-append.
                    if (isEmpty()) {
                        mListener.onRowCompleted(OnRowStateListener.ACTIVE_HOLDER);
                    } else if (isBlocked()) {
                        mListener.onGameBlocked(OnRowStateListener.ACTIVE_HOLDER);
                    }

                } else if (!mIsMultipleBombProtected) {
                    Logger.v(TAG, "bomb on ununsed letter "+index);
                    mIsMultipleBombProtected = true;
                    onBombLetter(index, true);
                }
            } else {
                if (!mIsBombActivated) {
                    Logger.v(TAG, "interaction on used letter "+index);
                    onAppendLetter(index);
                } else if (!mIsMultipleBombProtected) {
                    Logger.v(TAG, "bomb on used letter "+index);
                    mIsMultipleBombProtected = true;
                    onBombLetter(index, true);
                }
            }
        }

        // Runs on every tap, including taps on empty slots, so the cells always match mLetters
        // afterward.
        refreshDisplay();
    }

    @Override
    public void appendLetter(WordLetter appendLetter) {
        // Acts only on a letter that is flagged used, has a shuffle index below 8 and has a filled
        // slot at that index; anything else skips the change but still sends the highlight list
        // and refreshes.
        if (appendLetter != null && appendLetter.mIndexOnShuffle < 8
                && mLetters[appendLetter.mIndexOnShuffle] != null
                && appendLetter.mCurrentlyUsed) {
            mLetters[appendLetter.mIndexOnShuffle].mCurrentlyUsed = false;
            mViews[appendLetter.mIndexOnShuffle].setActivated(true);
        }
        mListener.onHighlitNextLetters(OnRowStateListener.ACTIVE_HOLDER, getUsedLetters());
        refreshDisplay();
    }

    /**
     * Kept empty; extraction goes through extractLetter(int, boolean) instead.
     */
    @Override
    @Deprecated
    public void extractLetter(WordLetter extractLetter) { /* NOP */ }

    @Override
    public void fillWith(WordLetter[] letters) {
        // The caller's array itself becomes mLetters, and each entry's mIndexOnShuffle is
        // rewritten to its position so getUsedLetters and appendLetter map back to the right cell.
        // A null argument instead empties every slot of the current array.
        if (letters != null) {
            mLetters = letters;
            for (int i = 0; i < mLetters.length; i++) {
                if (mLetters[i] != null) {
                    mLetters[i].mIndexOnShuffle = i;
                }
            }
        } else {
            for (int i = 0; i < mLetters.length; i++) {
                mLetters[i] = null;
            }
        }
        refreshDisplay();
        mListener.onHighlitNextLetters(OnRowStateListener.ACTIVE_HOLDER, getUsedLetters());

        // Checked after a fill as after a tap, so a fill that leaves the row empty or blocked is
        // reported at once.
        if (isEmpty()) {
            mListener.onRowCompleted(OnRowStateListener.ACTIVE_HOLDER);
        } else if (isBlocked()) {
            mListener.onGameBlocked(OnRowStateListener.ACTIVE_HOLDER);
        }
    }

    public void extractLetter(final int index, boolean isSolverExtract) {
        boolean refreshNeeded = true;

        // A user extract behaves like a tap on an unused letter; a solver extract bombs the letter
        // with isUserUsage false.
        if (!isSolverExtract) {
            onExtractLetter(index);

            if (isEmpty()) {
                mListener.onRowCompleted(OnRowStateListener.ACTIVE_HOLDER);
            } else if (isBlocked()) {
                mListener.onGameBlocked(OnRowStateListener.ACTIVE_HOLDER);
            }

        } else {
            if (Discovery.sUserConfigAnimationsEnabled && mIsVisible) {
                onBombLetter(index, false);
            } else {
                // Without the explosion the solver move is made visible by holding the cell
                // pressed for mSimulatePressDurationMs, then bombing it; the refresh runs inside
                // the runnable, so the immediate one is skipped.
                refreshNeeded = false;

                mViews[index].setPressed(true);
                // Posts through the view's own handler rather than mHandler, so the cell has to be
                // attached to a window when this runs.
                mViews[index].getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViews[index].setPressed(false);
                        onBombLetter(index, false);
                        refreshDisplay();
                    }
                }, mSimulatePressDurationMs);
            }
        }

        if (refreshNeeded) {
            refreshDisplay();
        }
    }

    @Override
    public void setBombActivated(boolean activated) {
        super.setBombActivated(activated);

        // Deactivating the bomb clears the protection so the next activation accepts one bomb tap
        // again.
        if (!activated) {
            mIsMultipleBombProtected = false;
        }

        // Every cell is highlighted while the bomb is active and unhighlighted when it is turned
        // off.
        for (TextView v : mViews) {
            ((HighlightTextView)v).setHighlit(activated);
        }
    }

    public void setSolverProcessRunning(boolean running) {
        // Takes effect at the next refreshDisplay, not immediately.
        mIsSolverProcessRunning = running;
    }

    /* Specific methods */

    private ArrayList<Integer> getUsedLetters() {
        // Collects the shuffle indices of used letters in array order; with letters used at
        // positions 1 and 4 the list is [1, 4].
        ArrayList<Integer> usedLetters = new ArrayList<>();
        for (WordLetter l : mLetters) {
            if (l != null && l.mIndexOnShuffle < 8 && l.mCurrentlyUsed) {
                usedLetters.add(l.mIndexOnShuffle);
            }
        }
        return usedLetters;
    }


    /***********
     * Private */

    private void onExtractLetter(final int index) {
        // The flag is set before getUsedLetters is called so the highlight list already contains
        // this index.
        mLetters[index].mCurrentlyUsed = true;
        mListener.onLetterRemoved(OnRowStateListener.ACTIVE_HOLDER, mLetters[index]);

        mListener.onHighlitNextLetters(OnRowStateListener.ACTIVE_HOLDER, getUsedLetters());
    }

    private void onBombLetter(final int index, final boolean isUserUsage) {
        // Deferred so mBombed and onLetterBombed come after the explosion, or after the plain
        // delay when animations are off.
        final Runnable informLetterBombedRunnable = new Runnable() {
            @Override
            public void run() {
                mLetters[index].mBombed = true;
                mListener.onLetterBombed(OnRowStateListener.ACTIVE_HOLDER, mLetters[index], isUserUsage);
            }
        };

        // Sent immediately, before any animation, so the listener learns of the bomb at its start.
        mListener.onLetterBombing(OnRowStateListener.ACTIVE_HOLDER, mLetters[index], isUserUsage);

        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible) {
            final Runnable clearAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    mExplosionField.clear(mViews[index]);
                }
            };

            // Runs after the cell has faded back in and then waits mClearExplosionAnimationDelayMs
            // before removing the explosion from the cell.
            final Animator.AnimatorListener secondListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mHandler.postDelayed(clearAnimationRunnable, mClearExplosionAnimationDelayMs);
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            };

            // When the explosion ends the cell is restored to full scale and alpha over
            // mFadeAnimationDurationMs, and the bombed report is scheduled
            // mInformExplosionDoneDelayMs later, in parallel with that fade.
            final Animator.AnimatorListener firstListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    mViews[index].animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(mFadeAnimationDurationMs).setStartDelay(0).setListener(secondListener).start();
                    mHandler.postDelayed(informLetterBombedRunnable, mInformExplosionDoneDelayMs);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) { }
            };

            VibratorManager.bombVibration(mContext, mExplosionVibrationDurationMs);
            // The cell is released and set activated before exploding, which also ends a simulated
            // press.
            mViews[index].setPressed(false);
            mViews[index].setActivated(true);
            mExplosionField.explode(mViews[index], firstListener, mExplosionParticulesNumber);

        } else {
            VibratorManager.bombVibration(mContext, mExplosionVibrationDurationMs);
            // Without animation the same vibration plays and the bombed report waits
            // mNoBombAnimationDelayMs.
            mHandler.postDelayed(informLetterBombedRunnable, mNoBombAnimationDelayMs);
        }
    }

    private void onAppendLetter(final int index) {
        // Mirror of onExtractLetter: the flag is cleared first so the highlight list sent below no
        // longer holds this index.
        mLetters[index].mCurrentlyUsed = false;
        mViews[index].setActivated(true);
        mListener.onLetterAppent(OnRowStateListener.ACTIVE_HOLDER, mLetters[index]);

        mListener.onHighlitNextLetters(OnRowStateListener.ACTIVE_HOLDER, getUsedLetters());
    }

    public void animateFallDownViews(final GridManager.AnimationBundle cellsToAnimate) {
        // With animations off, the row hidden, or no active cells listed, the listener is called
        // directly so the caller's flow continues with no animation.
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && cellsToAnimate.mActivesToAnimate != null && !cellsToAnimate.mActivesToAnimate.isEmpty()) {
            final ArrayList<Animator> animations = new ArrayList<>();

            for (int index : cellsToAnimate.mActivesToAnimate) {
                final View v = mViews[index];
                // Pivot at the bottom edge makes each cell shrink downward while fading to the
                // minimum alpha; it stays collapsed until another animation or a reset restores
                // it.
                v.setPivotY(v.getHeight());
                final ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
                final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 1f, mConfigAnimationMinAlphaValue);
                scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                animations.add(scaleAnim);
                animations.add(alphaAnim);
            }

            // All scale and alpha animators share one duration and start together, so one end
            // callback covers every cell.
            final ObjectAnimator[] animArray = animations.toArray(new ObjectAnimator[animations.size()]);
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(animArray);
            animationSet.setDuration(mConfigAnimationsDuration);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    mListener.onActivesCellsFallDown(cellsToAnimate);
                }

                // Cancellation reports the same as completion, so the listener is told whether or
                // not the animation finishes.
                @Override
                public void onAnimationCancel(Animator animation) {
                    mListener.onActivesCellsFallDown(cellsToAnimate);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            animationSet.start();

        } else {
            mListener.onActivesCellsFallDown(cellsToAnimate);
        }
    }

    /**
     * Counterpart of the bundle version: cells grow back from the top edge and fade in, and no
     * listener is called, even when the animation is skipped.
     */
    public void animateFallDownViews(final ArrayList<Integer> cellsToAnimate) {
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && cellsToAnimate != null && !cellsToAnimate.isEmpty()) {
            final ArrayList<Animator> animations = new ArrayList<>();

            for (int index : cellsToAnimate) {
                final View v = mViews[index];
                v.setPivotY(0);
                final ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f);
                final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", mConfigAnimationMinAlphaValue, 1f);
                scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                animations.add(scaleAnim);
                animations.add(alphaAnim);
            }

            final ObjectAnimator[] animArray = animations.toArray(new ObjectAnimator[animations.size()]);
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(animArray);
            animationSet.setDuration(mConfigAnimationsDuration);
            animationSet.start();
        }
    }

    /**
     * Same flow as the fall-down bundle version, but the pivot at the top edge makes cells shrink
     * upward, and the listener is told through onActivesCellsClimbUp.
     */
    public void animateClimbUpViews(final GridManager.AnimationBundle cellsToAnimate) {
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && cellsToAnimate.mActivesToAnimate != null && !cellsToAnimate.mActivesToAnimate.isEmpty()) {
            final ArrayList<Animator> animations = new ArrayList<>();

            for (int index : cellsToAnimate.mActivesToAnimate) {
                final View v = mViews[index];
                v.setPivotY(0);
                final ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
                final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 1f, mConfigAnimationMinAlphaValue);
                scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                animations.add(scaleAnim);
                animations.add(alphaAnim);
            }

            final ObjectAnimator[] animArray = animations.toArray(new ObjectAnimator[animations.size()]);
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(animArray);
            animationSet.setDuration(mConfigAnimationsDuration);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    mListener.onActivesCellsClimbUp(cellsToAnimate);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mListener.onActivesCellsClimbUp(cellsToAnimate);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            animationSet.start();

        } else {
            mListener.onActivesCellsClimbUp(cellsToAnimate);
        }
    }

    /**
     * Grows cells back from the bottom edge, undoing a climb-up; like the list fall-down version
     * it reports nothing.
     */
    public void animateClimbUpViews(final ArrayList<Integer> cellsToAnimate) {
        if (Discovery.sUserConfigAnimationsEnabled && mIsVisible && cellsToAnimate != null && !cellsToAnimate.isEmpty()) {
            final ArrayList<Animator> animations = new ArrayList<>();

            for (int index : cellsToAnimate) {
                final View v = mViews[index];
                v.setPivotY(v.getHeight());
                final ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f);
                final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", mConfigAnimationMinAlphaValue, 1f);
                scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                animations.add(scaleAnim);
                animations.add(alphaAnim);
            }

            final ObjectAnimator[] animArray = animations.toArray(new ObjectAnimator[animations.size()]);
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(animArray);
            animationSet.setDuration(mConfigAnimationsDuration);
            animationSet.start();
        }
    }

    @Override
    protected void refreshDisplay() {
        // Walks mViews and indexes mLetters with the same index, so mLetters must have at least as
        // many entries as there are views.
        for (int i = 0; i < mViews.length; i++) {
            if (mLetters[i] != null) {
                // Filled cells accept taps except while the solver runs, which overrides any
                // earlier setDemoMode clickability.
                mViews[i].setClickable(!mIsSolverProcessRunning);
                mViews[i].setText(String.valueOf(mLetters[i].mLetter));

                // Update the view state from the logical state of the letter
                if (mLetters[i].mCurrentlyUsed) {
                    mViews[i].setActivated(false);
                } else {
                    mViews[i].setActivated(true);
                }

            } else {
                // Empty slots are blanked and made neither tappable nor activated.
                mViews[i].setClickable(false);
                mViews[i].setText("");
                mViews[i].setActivated(false);
            }
        }
    }

    public void setVisible(boolean isVisible) {
        // Read at the start of each bomb or animation; a change does not affect one already
        // running.
        mIsVisible = isVisible;
    }

    @Override
    public void setDemoMode(boolean demoMode) {
        mIsDemoMode = demoMode;

        for (TextView v : mViews) {
            // Only clickability changes here; the next refreshDisplay sets it again from the
            // solver flag for filled cells.
            v.setClickable(!demoMode);
        }
    }

    public void appendTutorialActivesLetters(TutorialManager tutorialManager) {
        // Gives the tutorial the fifth cell of the row, index 4, to attach its letters to.
        tutorialManager.appendTutorialActivesLetters(mViews[4]);
    }
}
