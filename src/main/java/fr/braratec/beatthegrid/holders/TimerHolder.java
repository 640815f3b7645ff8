package fr.braratec.beatthegrid.holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnTimerActionListener;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.managers.VibratorManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.StringUtils;

public class TimerHolder implements Holder {

	private static final String		TAG = "TimerHolder";

   private TextView				   mTvCountDownTimer;
   private boolean                  mIsDemoActivated;

   /**
    * Replaced by setCountDownTimer whenever the timer is not running; it may be null before the
    * first start.
    */
   private CountDownTimer         mCountDownTimer;
	private long					      mTimeUntilEnd;
	private int						   mCountDownInterval;
   private int                      mDefaultTime;
	private boolean					   mExtendedTimer;
	private boolean				      mInitiated;
	private boolean				      mIsRunning;
	private boolean 				   mHurryUp;

	// Hurry up ratio fraction 0..1
	// Ex ratio => 0.1
	//    default time => 60 sec
	//    hurry up timer starts at : 0.1 * 60SEC == 6 sec
	private float                    mHurryUpRatio;
	private int                      mHurryUpVibrationDurationMs;
   private int                      mTimerEndedVibrationDurationMs;

	// *** COLORS
	private int						   mTimerColorDefault;
	private int						   mTimerColorHurryUp;

   private Context               mContext;
	private OnTimerActionListener mListener;

	/**
	 * Constructor.
    *
    * @param listener listener to delegate timer actions to
	 */
	public TimerHolder(Activity activity, OnTimerActionListener listener) {
      mContext = activity;

      mTvCountDownTimer = activity.findViewById(R.id.countDownTimer);

		// Get configuration
		Resources  res = activity.getResources();
		TypedValue value = new TypedValue();

		res.getValue(R.dimen.config_countdown_hurry_up_ratio, value, true);
		mHurryUpRatio = value.getFloat();

		mDefaultTime = res.getInteger(R.integer.config_countdown_timer_default_init_time_ms);

		mCountDownInterval = res.getInteger(R.integer.config_countdown_timer_interval_ms);
		mExtendedTimer = res.getBoolean(R.bool.config_countdown_timer_extended);

		mTimerColorDefault = res.getColor(R.color.countdown_timer_default);
		mTimerColorHurryUp = res.getColor(R.color.countdown_timer_hurry_up);

		// Define flags
		mInitiated = false;
		mIsRunning = false;
		mHurryUp = false;

		mListener = listener;

		mHurryUpVibrationDurationMs = res.getInteger(R.integer.config_timer_hurry_up_vibration_duration_ms);
      mTimerEndedVibrationDurationMs = res.getInteger(R.integer.config_timer_ended_vibration_duration_ms);
	}

	/**
	 * Prepare the count down timer (associated {@link TextView}).
	 */
	public void prepareTimer() {
		Logger.d(TAG, "prepare timer");

		mInitiated = true;
		// startCountDownTimer refuses to run unless this has been called since the last full
		// reset.
		mTimeUntilEnd = mDefaultTime;
	}

	/**
	 * Start the count down timer.
	 */
	public void startCountDownTimer() {
		Logger.d(TAG, "start count down timer");

		if (mInitiated) {
			setCountDownTimer(mTimeUntilEnd);
			mCountDownTimer.start();
			mIsRunning = true;
		} else {
			Logger.w(TAG, "count down timer not initiated");
		}
	}

	/**
	 * Stop the count down timer.
	 */
	public void stopCountDownTimer() {
		Logger.d(TAG, "stop count down timer");

		// Cancels but keeps the remaining time, so a later start resumes from that time as long as
		// mInitiated is still true.
		softResetHolder();
	}

	/**
	 * Create a new (non running) count down timer (associated {@link TextView}).
	 *
	 * @param time the wanted timer time
	 */
	public void setCountDownTimer(final long time) {
		Logger.d(TAG, "set count down timer " + time);

		// While running, the old timer is kept so two timers never tick at once; the new time is
		// then ignored.
		if (!mIsRunning) {
			mTimeUntilEnd = time;

			mCountDownTimer = new CountDownTimer(time, mCountDownInterval) {
				@Override
				public void onTick(long millisUntilFinished) {
					mTimeUntilEnd = millisUntilFinished;

					refreshDisplay();
				}
	
				@Override
				public void onFinish() {
					// Mark as finished
					mTimeUntilEnd = 0;
					mIsRunning = false;

					refreshDisplay();

					// Notify user to end of time
               VibratorManager.timerEndedVibration(mContext, mTimerEndedVibrationDurationMs);

					// Notify activity to end of time
					mListener.onTimerFinished();
				}
			};
		}
	}

	/**
	 * Get the current count down timer remaining time.
	 */
	public long getCountDownTimer() {
		return mTimeUntilEnd;
	}

   public void setVisibility(int visibility) {
      mTvCountDownTimer.setVisibility(visibility);
   }

	/**
	 * Refresh the display according to the current remaining time of the count down timer (associated {@link TextView}).
	 */
	private void refreshDisplay() {
		mTvCountDownTimer.setText(StringUtils.formatTimer(mTimeUntilEnd, mExtendedTimer));

		// Refresh clock interface
		if (mTimeUntilEnd <= mHurryUpRatio * mDefaultTime && !mHurryUp) {
			// Update the clock color
			mTvCountDownTimer.setTextColor(mTimerColorHurryUp);

			// Notify user time is running out
			VibratorManager.hurryUpVibration(mContext, mHurryUpVibrationDurationMs);

			mHurryUp = true;

			// Notify activity time is running out
			mListener.onTimerHurryUp();
		}
	}

   /**
    * Full reset.
    *
    * Reset the display and reinitialize the timer time.
    */
	@Override
	public void resetHolder() {
		softResetHolder();

		// Reset the display and default timer time
		mTimeUntilEnd = mDefaultTime;

		// Reset flags
		mInitiated = false;
		mHurryUp = false;

		// Shows the full default time again. mHurryUp was cleared just before, but the default
		// time is above the hurry-up threshold when the ratio is below 1, so the threshold test
		// does not fire here.
		refreshDisplay();

		// Reset the display
		mTvCountDownTimer.setTextColor(mTimerColorDefault);
	}

	/**
	 * Soft reset.
	 *
	 * Only cancel the count down timer. Do not reset neither the display nor the timer time.
	 */
	@Override
	public void softResetHolder() {
		mIsRunning = false;

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	/**
	 * The holder is considered as empty if the timer as no time remaining.
	 */
	@Override
	public boolean isEmpty() {
		return mTimeUntilEnd == 0;
	}

	/**
	 * If enabled, prevent any actions.
	 * If disabled, reset then start a fresh count down timer.
	 */
	@Override
	public void setDemoMode(boolean enabled) {
		mIsDemoActivated = enabled;

		mTvCountDownTimer.setClickable(!enabled);

		// Both branches reset. Leaving demo mode also restarts a fresh countdown from the default
		// time.
		if (enabled) {
			resetHolder();
		} else {
			resetHolder();
			prepareTimer();
			startCountDownTimer();
		}
	}

	@Override
	@Deprecated
	public void setInteractive(boolean enabled) {
      // Nothing to do here
	}

   /**
    * Append the tutorial countdown timer to the given manager.
    *
    * @param tutorialManager the active tutorial manager
    */
   public void appendTutorialCountdownTimer(TutorialManager tutorialManager) {
      // Use the default given timer
      mTvCountDownTimer.setText(StringUtils.formatTimer(mDefaultTime, mExtendedTimer));

      // Measures the view with the new text, presumably so the tutorial manager gets up-to-date
      // dimensions before it is laid out.
      mTvCountDownTimer.measure(0, 0);

      tutorialManager.appendTutorialCountdownTimer(mTvCountDownTimer);
   }
}
