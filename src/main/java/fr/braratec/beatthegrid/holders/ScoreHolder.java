/*
 * Drives the in-game score header, where the user score is shown against a goal with an animated
 * "+n"/"-n" increment label, and the end-of-game score screen with its list of score components,
 * laurels, confetti and three buttons. The constructor binds the header views and emitters from
 * the activity and reads timing and confetti settings from resources. initFinalScoreViews must run
 * with the score fragment before displayFinalScore does anything. displayFinalScore reads the
 * components from ScoreManager, picks layouts by game mode, and fills the ListView through
 * ScoreAdapter. mUserScore and mGoalScore are shared by the header methods, and every method that
 * changes them rewrites the header through refreshDisplay.
 */
package fr.braratec.beatthegrid.holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.ScoreFragment;
import fr.braratec.beatthegrid.listeners.OnButtonActionListener;
import fr.braratec.beatthegrid.managers.ScoreManager;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.StandardButton;
import fr.braratec.beatthegrid.widgets.StandardTextView;
import fr.braratec.beatthegrid.widgets.animations.ParticleSystem;

import java.util.LinkedList;

public class ScoreHolder implements Holder, View.OnClickListener {

    private static final String TAG = "ScoreHolder";

    /**
     * Action codes that onClick passes to OnButtonActionListener so the listener can tell which
     * final-screen button was pressed; the three values are distinct.
     */
    public static final int SCORE_SEE_SOLUTION = 10001;
    public static final int SCORE_LOAD_NEW_GAME = 10002;
    public static final int SCORE_RETURN_HOME = 10003;

    private Activity mContext;
    private ScoreFragment mFragment;
    private Resources mResources;

    private TextView mTvUserScore;
    /**
     * Format string from R.string.fraction; refreshDisplay fills it with the user score first and
     * the goal score second, so it must take two integer arguments in that order.
     */
    private String mStrUserScore;
    private TextView mTvUserScoreIncrementation;

    private ListView mLvFinalScore;
    private StandardTextView mTvFinalScore;
    private StandardButton mBtnFinalSeeSolution;
    private StandardButton mBtnFinalNewGame;
    private StandardButton mBtnFinalReturnToHome;

    private ImageView mIvLaurelLeft;
    private ImageView mIvLaurelRight;

    private int mGoalScore;
    private int mUserScore;

    /**
     * Only used to toggle whether the header score text is clickable.
     */
    private boolean mIsDemoActivated;

    // When normal score, those layout will be displayed
    private View mLayoutScorePositive;
    // When null score, those layout will be displayed
    private View mLayoutScoreNull;
    private TextView mTvScoreNullMessage;

    /**
     * Receives every final-screen button press, together with one of the SCORE_* codes.
     */
    private OnButtonActionListener mButtonListener;

    private int mColorPositive;
    private int mColorNegative;

    /**
     * Millisecond timings for the increment label; both offsets are counted from the moment
     * incrementUserScore runs, through SystemClock.uptimeMillis.
     */
    private int mScoreIncrementFadeOutOffsetMs;
    private int mScoreIncrementFadeOutDurationMs;
    private int mScoreIncrementFadeInOffsetMs;
    private int mScoreIncrementFadeInDurationMs;

    // Confetis animations
    private boolean mConfigConfetisOnGridBeaten;
    /**
     * ParticleSystem parameters read once in the constructor and passed unchanged to both confetti
     * systems in emitConfetis.
     */
    private int mConfigConfetisMaxNumber;
    private int mConfigConfetisTimeToLive;
    private int mConfigConfetisRotationSpeed;
    private int mConfigConfetisParticulePerSec;
    private int mConfigConfetisEmitDurationMs;
    private float mConfigConfetisSpeed;
    private float mConfigConfetisAcceleration;

    /**
     * Anchor views for the confetti, looked up in the activity layout; emitConfetis also posts its
     * stop runnables on their handlers, so they must be attached when confetti fires.
     */
    private View mViewEmiterTopLeft;
    private View mViewEmiterTopRight;

    private String mFractionStr;
    private String mPointStr;
    private String mPointsStr;

    /**
     * getColor(int) is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public ScoreHolder(Activity context, OnButtonActionListener buttonListener) {
        mContext = context;
        mResources = context.getResources();

        mStrUserScore = mResources.getString(R.string.fraction);
        mTvUserScore = context.findViewById(R.id.textView_user_score);
        mTvUserScoreIncrementation = context.findViewById(R.id.textView_user_score_incrementation);

        //noinspection deprecation
        mColorPositive = mResources.getColor(R.color.points_incrementation_positive);
        //noinspection deprecation
        mColorNegative = mResources.getColor(R.color.points_incrementation_negative);

        mFractionStr = mResources.getString(R.string.fraction);
        mPointStr = context.getString(R.string.point);
        mPointsStr = context.getString(R.string.points);

        mScoreIncrementFadeOutOffsetMs = mResources.getInteger(R.integer.config_score_increment_fade_out_offset_ms);
        mScoreIncrementFadeOutDurationMs = mResources.getInteger(R.integer.config_score_increment_fade_out_duration_ms);
        mScoreIncrementFadeInOffsetMs = mResources.getInteger(R.integer.config_score_increment_fade_in_offset_ms);
        mScoreIncrementFadeInDurationMs = mResources.getInteger(R.integer.config_score_increment_fade_in_duration_ms);

        mConfigConfetisOnGridBeaten = mResources.getBoolean(R.bool.config_confetis_on_grid_beaten);
        mConfigConfetisMaxNumber = mResources.getInteger(R.integer.config_confetis_max_number);
        mConfigConfetisTimeToLive = mResources.getInteger(R.integer.config_confetis_time_to_live);
        mConfigConfetisRotationSpeed = mResources.getInteger(R.integer.config_confetis_rotation_speed);
        mConfigConfetisParticulePerSec = mResources.getInteger(R.integer.config_confetis_particules_per_secondes);
        mConfigConfetisEmitDurationMs = mResources.getInteger(R.integer.config_confetis_emit_duration);
        // Speed and acceleration are stored as float-typed dimension resources; reading them raw
        // through TypedValue and getFloat gives the plain number instead of a density-scaled
        // dimension, and resolveRefs true follows any resource reference first.
        TypedValue typedValue = new TypedValue();
        mResources.getValue(R.dimen.config_confetis_speed, typedValue, true);
        mConfigConfetisSpeed = typedValue.getFloat();
        TypedValue typedValue2 = new TypedValue();
        mResources.getValue(R.dimen.config_confetis_acceleration, typedValue2, true);
        mConfigConfetisAcceleration = typedValue2.getFloat();

        // Starting at zero makes isEmpty return true until a goal or score is set.
        mGoalScore = 0;
        mUserScore = 0;

        mButtonListener = buttonListener;

        mViewEmiterTopLeft = context.findViewById(R.id.emiter_top_left);
        mViewEmiterTopRight = context.findViewById(R.id.emiter_top_right);
    }

    /**
     * fragment.getView() must already exist, so this can only run after the fragment has created
     * its view. The fragment is kept so ScoreAdapter can register swipe listeners, and the holder
     * becomes the click listener of the three buttons so presses reach onClick.
     */
    public void initFinalScoreViews(ScoreFragment fragment) {
        this.mFragment = fragment;
        mLayoutScorePositive = fragment.getView().findViewById(R.id.layout_final_score_positive);
        mLayoutScoreNull = fragment.getView().findViewById(R.id.layout_final_score_null);
        mTvScoreNullMessage = fragment.getView().findViewById(R.id.textView_final_score_null);

        mLvFinalScore = fragment.getView().findViewById(R.id.listView_scores);

        mTvFinalScore = fragment.getView().findViewById(R.id.textView_final_score);
        mBtnFinalSeeSolution = fragment.getView().findViewById(R.id.button_see_solution);
        mBtnFinalNewGame = fragment.getView().findViewById(R.id.button_new_game);
        mBtnFinalReturnToHome = fragment.getView().findViewById(R.id.button_return_to_home);
        mIvLaurelLeft = fragment.getView().findViewById(R.id.imaveView_laurel_left);
        mIvLaurelRight = fragment.getView().findViewById(R.id.imaveView_laurel_right);

        mBtnFinalSeeSolution.setOnClickListener(this);
        mBtnFinalNewGame.setOnClickListener(this);
        mBtnFinalReturnToHome.setOnClickListener(this);
    }

    public void setGoalScore(int goal) {
        this.mGoalScore = goal;
        refreshDisplay();
    }

    public void setUserScore(int user) {
        this.mUserScore = user;
        refreshDisplay();
    }

    /**
     * A zero increment changes nothing and starts no animation. The score is clamped at zero, but
     * the label shows the raw increment: from 3, an increment of -5 gives -2, clamped to 0, while
     * the label reads " -5".
     */
    public void incrementUserScore(int increment) {
        if (increment != 0) {
            mUserScore += increment;
            mUserScore = Math.max(0, mUserScore);

            mTvUserScoreIncrementation.clearAnimation();
            if (increment >= 0) {
                mTvUserScoreIncrementation.setTextColor(mColorPositive);
                // Only positive values reach this branch, so an explicit plus sign is added;
                // negative values already carry their minus sign.
                mTvUserScoreIncrementation.setText(" +" + String.valueOf(increment));
            } else {
                mTvUserScoreIncrementation.setTextColor(mColorNegative);
                mTvUserScoreIncrementation.setText(" " + String.valueOf(increment));
            }
            // The fade runnables of an earlier increment, posted with the label as their token,
            // are dropped. Since the view has to be attached for getHandler() to return a
            // handler, calling this before layout throws a NullPointerException.
            mTvUserScoreIncrementation.getHandler().removeCallbacksAndMessages(mTvUserScoreIncrementation);
            // Both runnables are posted with the label as token, so the removal above cancels
            // both; which one runs first is set by the two offsets, not by this call order.
            fadeInScoreIncrement();
            fadeOutScoreIncrement();
            refreshDisplay();
        }
    }

    /**
     * Hides the label at once with a zero-length alpha animation, then after the fade-in offset
     * brings it back to full opacity with a bounce.
     */
    private void fadeInScoreIncrement() {
        mTvUserScoreIncrementation
                .animate()
                .alpha(0)
                .setDuration(0)
                .start();

        mTvUserScoreIncrementation.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                mTvUserScoreIncrementation
                        .animate()
                        .alpha(1f)
                        .setDuration(mScoreIncrementFadeInDurationMs)
                        .setInterpolator(new BounceInterpolator())
                        .start();
            }
        }, mTvUserScoreIncrementation, SystemClock.uptimeMillis() + mScoreIncrementFadeInOffsetMs);
    }

    /**
     * After the fade-out offset, fades the label to transparent linearly. The label only appears
     * if this offset is later than the fade-in offset: for example, fade-in at 200 ms lasting 300
     * ms and fade-out at 1500 ms keep it fully shown from 500 ms to 1500 ms.
     */
    private void fadeOutScoreIncrement() {
        mTvUserScoreIncrementation.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                mTvUserScoreIncrementation
                        .animate()
                        .alpha(0)
                        .setDuration(mScoreIncrementFadeOutDurationMs)
                        .setInterpolator(new LinearInterpolator())
                        .start();
            }
        }, mTvUserScoreIncrementation, SystemClock.uptimeMillis() + mScoreIncrementFadeOutOffsetMs);
    }

    public int getGoalScore() {
        return mGoalScore;
    }

    public int getUserScore() {
        return mUserScore;
    }

    /**
     * Only the header views are affected; the final-score views keep their own visibility.
     */
    public void setVisibility(int visibilitySate) {
        mTvUserScore.setVisibility(visibilitySate);
        mTvUserScoreIncrementation.setVisibility(visibilitySate);
    }

    private void refreshDisplay() {
        // For example, a user score of 12 and a goal of 30 are passed in that order to the format
        // string.
        mTvUserScore.setText(String.format(mStrUserScore, mUserScore, mGoalScore));
    }

    @Override
    @Deprecated
    public void setInteractive(boolean interractive) {
        // nothing in here
    }

    /**
     * Compares against the stored buttons, so clicks from any other view are ignored. All three
     * cases pass true as the third argument.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mBtnFinalNewGame))
            mButtonListener.onClick(v, SCORE_LOAD_NEW_GAME, true);
        else if (v.equals(mBtnFinalSeeSolution))
            mButtonListener.onClick(v, SCORE_SEE_SOLUTION, true);
        else if (v.equals(mBtnFinalReturnToHome))
            mButtonListener.onClick(v, SCORE_RETURN_HOME, true);
    }

    /**
     * Replaces the header score with the computed total, so increments added earlier through
     * incrementUserScore are overwritten.
     */
    public void displayUserFinalScoreInHeader(ScoreManager scoreManager) {
        setUserScore(scoreManager.computeTotalScore());
        refreshDisplay();
    }

    /**
     * Classic mode sets layouts, laurels and confetti, then animates the header with the bomb
     * bonus, or, only when there is none, with the remaining-letters malus. Timer mode picks a
     * message from the remaining seconds and the aborted flag. Every mode then rebuilds the
     * breakdown list.
     */
    public void displayFinalScore(ScoreManager scoreManager, int gameMode) {

        // Sometimes the ScoreHolder is called when the view is not instantiate.
        if (mLvFinalScore == null ||
                mBtnFinalSeeSolution == null ||
                mBtnFinalNewGame == null) {

            // Returns silently when initFinalScoreViews has not run yet; only three views are
            // checked, because that method sets all of them together.
            Logger.v(TAG, "displayFinalScore.view not initiated yet");
            return;
        }

        int wordsSizes = scoreManager.computeScoreWordsSizes();
        int remainingSeconds = scoreManager.computeScoreRemainingSeconds();
        int bombs = scoreManager.computeScoreBombs();
        int remainingLetters = scoreManager.computeMalusRemainingLetters();
        int total = scoreManager.computeTotalScore();

        // Unlimited game mode
        if(gameMode == GameConfiguration.CONFIG_CLASSIC_GAME) {

            // A total of zero shows the null layout with its message instead of the positive one.
            if(total > 0) {
                mLayoutScorePositive.setVisibility(View.VISIBLE);
                mLayoutScoreNull.setVisibility(View.GONE);
            }
            else {
                mLayoutScorePositive.setVisibility(View.GONE);
                mLayoutScoreNull.setVisibility(View.VISIBLE);
                mTvScoreNullMessage.setText(mContext.getString(R.string.score_null_message));
            }

            mTvFinalScore.setText(String.format(mFractionStr, total, mGoalScore));
            // The laurels light up once the goal is reached: 30 of 30 enables them, 29 of 30 does
            // not.
            mIvLaurelLeft.setEnabled(total >= mGoalScore);
            mIvLaurelRight.setEnabled(total >= mGoalScore);

            // The condition reduces to: the setting is off, or the total has reached the goal.
            if(!mConfigConfetisOnGridBeaten ||
                    (mConfigConfetisOnGridBeaten && total >= mGoalScore))
                emitConfetis();

            // Add remaining bombs to total score
            if (bombs > 0)
                incrementUserScore(bombs);
                // Remove to total score, the remaining letters
            else if (remainingLetters < 0)
                incrementUserScore(remainingLetters);
        }

        // Timed game mode
        else if(gameMode == GameConfiguration.CONFIG_TIMER_GAME) {

            // Seconds left means the grid was finished before time ran out, which always triggers
            // confetti in this mode, whatever the grid-beaten setting.
            if(remainingSeconds > 0) {
                mLayoutScorePositive.setVisibility(View.VISIBLE);
                mLayoutScoreNull.setVisibility(View.GONE);
                emitConfetis();
            }
            // Time's up
            else if(remainingSeconds <= 0 && !scoreManager.getScore().isGameAborted()) {
                // Both layouts are shown, with the null layout explaining that time ran out.
                mLayoutScorePositive.setVisibility(View.VISIBLE);
                mLayoutScoreNull.setVisibility(View.VISIBLE);
                mTvScoreNullMessage.setText(mContext.getString(R.string.score_timer_ended));
            }
            // Aborted game
            else if(remainingSeconds <= 0 && scoreManager.getScore().isGameAborted()) {
                // Same layout pair as time running out, but with the aborted message.
                mLayoutScorePositive.setVisibility(View.VISIBLE);
                mLayoutScoreNull.setVisibility(View.VISIBLE);
                mTvScoreNullMessage.setText(mContext.getString(R.string.score_timer_aborted));
            }

            // Only totals above 1 get the plural word, so 0 and 1 both read "point".
            mTvFinalScore.setText(total + " " + (total > 1 ? mPointsStr : mPointStr));
            // In timer mode there is no goal comparison; any positive total lights the laurels.
            mIvLaurelLeft.setEnabled(total > 0);
            mIvLaurelRight.setEnabled(total > 0);
        }

        // Parallel lists where one index is one row; each label is added together with its score
        // so the two stay aligned.
        LinkedList<String> labels = new LinkedList<>();
        LinkedList<Integer> scores = new LinkedList<>();


        // Any mode other than timer uses this breakdown, which has no remaining-seconds row.
        if(gameMode != GameConfiguration.CONFIG_TIMER_GAME) {
            labels.add(mContext.getString(R.string.score_result_achieved));
            scores.add(wordsSizes);

            // The bombs row only appears for a completed grid, although the classic header
            // increment above adds bombs without checking completion.
            if (bombs > 0 && scoreManager.getScore().isGridCompleted()) {
                labels.add(mContext.getString(R.string.score_bombs));
                scores.add(bombs);
            }

            // The malus is negative, so it is listed only when there is something to subtract.
            if (remainingLetters < 0) {
                labels.add(mContext.getString(R.string.score_malus_remaining_letters));
                scores.add(remainingLetters);
            }

            // Total is added last; ScoreAdapter makes it bold by matching this label text.
            labels.add(mContext.getString(R.string.score_total));
            scores.add(total);
        }
        else {
            labels.add(mContext.getString(R.string.score_result_achieved));
            scores.add(wordsSizes);

            // Remaining seconds are listed only when the grid was completed in time.
            if (remainingSeconds > 0 && scoreManager.getScore().isGridCompleted()) {
                labels.add(mContext.getString(R.string.score_remaining_seconds));
                scores.add(remainingSeconds);
            }

            if (bombs > 0 && scoreManager.getScore().isGridCompleted()) {
                labels.add(mContext.getString(R.string.score_bombs));
                scores.add(bombs);
            }

            if (remainingLetters < 0) {
                labels.add(mContext.getString(R.string.score_malus_remaining_letters));
                scores.add(remainingLetters);
            }

            labels.add(mContext.getString(R.string.score_total));
            scores.add(total);
        }

        // A new adapter is built on each call, replacing the previous rows.
        mLvFinalScore.setAdapter(new ScoreAdapter(mContext, labels, scores));
    }

    /**
     * Inner, non-static class because getView uses the outer mFragment and mContext to register
     * swipe listeners on every bound row.
     */
    public class ScoreAdapter extends ArrayAdapter<String> {
        private Context context;
        private final LinkedList<String> titles;
        private final LinkedList<Integer> scores;

        ScoreAdapter(Context context, LinkedList<String> titles, LinkedList<Integer> scores) {
            // The resource id is unused because getView inflates its own row layout; passing
            // titles makes the row count equal its size, so scores must be at least as long.
            super(context, -1, titles);
            this.context = context;
            this.titles = titles;
            this.scores = scores;
        }

        /**
         * Cached in the row view's tag so recycled rows skip the findViewById calls.
         */
        private class ViewHolder {
            StandardTextView tvTitle;
            StandardTextView tvScore;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            StandardTextView tvTitle;
            StandardTextView tvScore;

            // A null convertView means no row can be recycled, so a new one is inflated and
            // tagged; otherwise the cached holder is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_game_playboard_score_row, parent, false);
                ViewHolder holder = new ViewHolder();
                tvTitle = convertView.findViewById(R.id.textView_score_title);
                holder.tvTitle = tvTitle;
                tvScore = convertView.findViewById(R.id.textView_score_value);
                holder.tvScore = tvScore;
                convertView.setTag(holder);
            }
            else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                tvTitle = holder.tvTitle;
                tvScore = holder.tvScore;
            }

            // Make sure click on text view won't do anything.
            convertView.setOnClickListener(null);

            // Set labels
            tvTitle.setText(titles.get(position));
            // Plural is used when the magnitude is above 1: 3 and -3 read "points", while 1, 0 and
            // -1 read "point".
            tvScore.setText(String.valueOf(scores.get(position)) + " " +
                    ((scores.get(position) > 1 || scores.get(position) < -1)
                            ? context.getString(R.string.points)
                            : context.getString(R.string.point)));

            // Set total font style to bold
            if (titles.get(position).equals(context.getString(R.string.score_total))) {
                // A row is bold whenever its label equals the total string, so any other row with
                // that same text would be bold too.
                tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
                tvScore.setTypeface(tvScore.getTypeface(), Typeface.BOLD);
            }
            else {
                // Recycled rows may still be bold from a total row, so non-total rows are
                // explicitly reset to normal.
                tvTitle.setTypeface(Typeface.create(tvTitle.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                tvScore.setTypeface(Typeface.create(tvScore.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }

            // Add left/right swipe listener
            mFragment.registerSwipeListenerOnView(mContext, R.id.playboard, tvTitle);
            mFragment.registerSwipeListenerOnView(mContext, R.id.playboard, tvScore);

            return convertView;
        }
    }


    // ============= Visual Effects ============== //


    private void emitConfetis() {

        // Disabled animations in the global user setting skip the confetti entirely.
        if(!Discovery.sUserConfigAnimationsEnabled)
            return;

        // Gold comes from the top-right emitter with angle 180 and silver from the top-left with
        // angle 0, mirroring each other; both share a speed range from 0 to the configured value
        // and the same acceleration at angle 90.
        final ParticleSystem goldSystem = new ParticleSystem(mContext, mConfigConfetisMaxNumber, R.drawable.ic_confeti_gold, mConfigConfetisTimeToLive)
                .setSpeedModuleAndAngleRange(0f, mConfigConfetisSpeed, 180, 180)
                .setRotationSpeed(mConfigConfetisRotationSpeed)
                .setAcceleration(mConfigConfetisAcceleration, 90);
        final ParticleSystem silverSystem = new ParticleSystem(mContext, mConfigConfetisMaxNumber, R.drawable.ic_confeti_silver, mConfigConfetisTimeToLive)
                .setSpeedModuleAndAngleRange(0f, mConfigConfetisSpeed, 0, 0)
                .setRotationSpeed(mConfigConfetisRotationSpeed)
                .setAcceleration(mConfigConfetisAcceleration, 90);

        goldSystem.emit(mViewEmiterTopRight, mConfigConfetisParticulePerSec);
        silverSystem.emit(mViewEmiterTopLeft, mConfigConfetisParticulePerSec);

        // Emission stops after the configured duration; particles already emitted keep living for
        // their time to live.
        mViewEmiterTopRight.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goldSystem.stopEmitting();
            }
        }, mConfigConfetisEmitDurationMs);

        mViewEmiterTopLeft.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                silverSystem.stopEmitting();
            }
        }, mConfigConfetisEmitDurationMs);
    }

    /* *******************************************************
     *                  Public utils
     * ****************************************************** */

    @Override
    public boolean isEmpty() {
        // Empty only when both values are at most zero: a goal of 0 with a score of 5 is not
        // empty.
        return mGoalScore <= 0 && mUserScore <= 0;
    }

    @Override
    public void resetHolder() {
        // A full reset clears the goal too, while softResetHolder keeps it and only zeroes the
        // score.
        mGoalScore = 0;
        mUserScore = 0;
        refreshDisplay();
    }

    @Override
    public void softResetHolder() {
        mUserScore = 0;
        refreshDisplay();
    }

    @Override
    public void setDemoMode(boolean state) {
        mIsDemoActivated = state;

        if (mIsDemoActivated) {
            mTvUserScore.setClickable(false);
        }
        else mTvUserScore.setClickable(true);
    }

    public void appendTutorialScore(TutorialManager tutorialManager) {
        // Measuring with UNSPECIFIED gives the score text its natural size, so TutorialManager can
        // read the measured dimensions even before a layout pass.
        mTvUserScore.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tutorialManager.appendTutorialScore(mTvUserScore);
    }
}
