/*
 * Drives the game's back, validate and forward buttons, plus an alternate validate button that
 * shows the current word's score. Touch events feed onTouch, which keeps press and clickable state
 * so back and forward don't act together. When the finger is lifted inside the button, onTouch
 * calls onClick, which reports to the listener with a GAME_BTN code. After a back or forward
 * click, both buttons lose clickability until mProtectButtonsRunnable restores it after a
 * configured delay. In demo mode the buttons stay enabled but not clickable.
 * updateValidateButtonAltVisibility swaps the two validate buttons, with animations when the user
 * setting allows them.
 */
package fr.braratec.beatthegrid.holders;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.GameButtonsFragment;
import fr.braratec.beatthegrid.listeners.OnButtonActionListener;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.FormButton;

public class GameButtonsHolder implements Holder, View.OnTouchListener
{
	// ------- Constants
	
	private static final String TAG = "GameButtonsHolder";

	/**
	 * Codes passed to the listener. Taps on the alternate button are reported as
	 * GAME_BTN_VALIDATE, and setEnabled has no case for GAME_BTN_VALIDATE_ALT.
	 */
	public static final int GAME_BTN_BACK         = 10;
	public static final int GAME_BTN_VALIDATE     = 20;
	public static final int GAME_BTN_FORWARD      = 30;
	public static final int GAME_BTN_VALIDATE_ALT = 40;
	
	// ------- Members
	
	private int mProtectBackForwardButtonsDurationMs;
	
    /**
     * Resource durations: the changed value times the crossfade between the two validate buttons,
     * and the updated value times each half of the score pulse.
     */
    private int mStateChangedDurationMs;
    private int mStateUpdatedDurationMs;
    /**
     * Target scaleY for the first half of the pulse played when the score changes while the
     * alternate button is already visible.
     */
    private float mStateUpdatedScale;
	
	/**
	 * Created with no arguments inside the constructor, so it posts to the looper of the thread
	 * that builds the holder.
	 */
	private Handler mProtectHandler;
	private int	            mCurrentScore;

	private TextView        mBtnValidateAlt;
	private FormButton      mBtnBack, mBtnValidate, mBtnForward;
	private View            mViewTutorialSlider;
	private OnButtonActionListener mListener;
	private boolean         mIsDemoMode;

	// ------- Constructor

	public GameButtonsHolder(Activity activity, GameButtonsFragment f, OnButtonActionListener listener)
	{
        mProtectBackForwardButtonsDurationMs = activity.getResources().getInteger(R.integer.config_protect_back_forward_buttons_duration_ms);

		mBtnBack           = f.getView().findViewById(R.id.button_back);
		mBtnValidate       = f.getView().findViewById(R.id.button_validate);
		mBtnForward        = f.getView().findViewById(R.id.button_forward);
		mBtnValidateAlt    = f.getView().findViewById(R.id.button_validate_alt);
		mViewTutorialSlider = f.getView().findViewById(R.id.view_tutorial_slide);

        mStateChangedDurationMs = activity.getResources().getInteger(R.integer.config_validate_button_state_changed_animation_duration_ms);
        mStateUpdatedDurationMs = activity.getResources().getInteger(R.integer.config_validate_button_state_updated_animation_duration_ms);

        TypedValue typedValue = new TypedValue();
        activity.getResources().getValue(R.dimen.config_validate_button_state_updated_scale, typedValue, true);
        mStateUpdatedScale = typedValue.getFloat();

		mListener          = listener;
		
		// Default state

		setAllEnabled(false);
	    
		// Callbacks

	    mProtectHandler      = new Handler();
	    
		// We want to display the basic validate button at first
		updateValidateButtonAltVisibility(false, false);
		
		// Adding listeners

	    mBtnBack.setOnTouchListener(this);
	    mBtnValidate.setOnTouchListener(this);
	    mBtnForward.setOnTouchListener(this);
	    mBtnValidateAlt.setOnTouchListener(this);
	    
		mCurrentScore = 0;
	}
	
	// ------- On touch listener part
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returns false at the end, so the button's own touch handling still runs after this
		// bookkeeping.
		switch (event.getAction()) 
		{
		    case MotionEvent.ACTION_DOWN:
		    	
		    	// On press, one navigation button makes the other non-clickable for the rest of
		    	// the gesture.
		    	if (v.equals(mBtnBack)) 
                    mBtnForward.setClickable(false);
		    	else if (v.equals(mBtnForward))
                    mBtnBack.setClickable(false);

		    	break;

		    case MotionEvent.ACTION_MOVE: 
		    	
		    	// Pressed feedback is suppressed in demo mode, because setPressed receives
		    	// !mIsDemoMode.
		    	if (isFingerInside(v, event)) 
		    	{
		    		if (v.equals(mBtnBack))
		    		{
		    			mBtnBack.setPressed(!mIsDemoMode);
		    			mBtnForward.setClickable(false);
		    		}
		    		else if (v.equals(mBtnForward))
		    		{
		    			mBtnForward.setPressed(!mIsDemoMode);
		    			mBtnBack.setClickable(false);
		    		}
		    	} 
		    	else 
		    	{
		    		// Leaving the button area clears both pressed states and restores
		    		// clickability, except in demo mode.
		    		mBtnBack.setPressed(false);
		    		mBtnForward.setPressed(false);
	    			mBtnBack.setClickable(!mIsDemoMode);
	    			mBtnForward.setClickable(!mIsDemoMode);
		    	}
		    	
		    	break;

		    case MotionEvent.ACTION_CANCEL:
		    	
	    		mBtnBack.setPressed(false);
	    		mBtnForward.setPressed(false);
    			mBtnBack.setClickable(!mIsDemoMode);
    			mBtnForward.setClickable(!mIsDemoMode);
    			
    			break;

		    case MotionEvent.ACTION_UP:
		    	
		    	// A release inside the bounds counts as a click; a release outside only gives
		    	// clickability back to the other button.
		    	if (isFingerInside(v, event)) 
		    	{
		    		mBtnBack.setPressed(false);
		    		mBtnForward.setPressed(false);

		    		onClick(v);
		    	}
		    	else
		    	{
		    		if (v.equals(mBtnBack))
		    			mBtnForward.setClickable(!mIsDemoMode);
		    		else if (v.equals(mBtnForward))
		    			mBtnBack.setClickable(!mIsDemoMode);
		    	}

		    	break;
	    }

		return false;
	}
	
	private boolean isFingerInside(View view, MotionEvent event)
	{
	    // Coordinates are relative to the view, and the bounds are inclusive: with a width of 200,
	    // x = 200 counts as inside and x = 201 does not.
	    return event.getX() >= 0 && event.getX() <= view.getWidth() 
	    		&& event.getY() >= 0 && event.getY() <= view.getHeight();
	}
	
	// ------- Click listener part

	public void onClick(View v)
	{
		if (v.equals(mBtnBack))
		{
			mBtnBack.setClickable(false);
			mBtnForward.setClickable(false);

			// Both buttons stay non-clickable until the runnable fires,
			// mProtectBackForwardButtonsDurationMs later.
			mProtectHandler.postDelayed(mProtectButtonsRunnable, mProtectBackForwardButtonsDurationMs);

			mListener.onClick(v, GAME_BTN_BACK, true);
		}
		else if (v.equals(mBtnForward))
		{
			mBtnBack.setClickable(false);
			mBtnForward.setClickable(false);

			mProtectHandler.postDelayed(mProtectButtonsRunnable, mProtectBackForwardButtonsDurationMs);

			mListener.onClick(v, GAME_BTN_FORWARD, true);
		}
		else if (v.equals(mBtnValidate) || v.equals(mBtnValidateAlt))
			mListener.onClick(v, GAME_BTN_VALIDATE, true);
	}
	
	/**
	 * For example, a score of 12 shows the alternate button with "+12", pulsing if it is already
	 * visible. A score of 0 or less brings back the normal button and clears the text.
	 */
	public void setCurrentWordScore(int score)
	{
		mCurrentScore = score;
		
		if (mCurrentScore > 0)
		{
			updateValidateButtonAltVisibility(true, true);
			
			mBtnValidateAlt.setText("+" + mCurrentScore);
		}
		else
		{
			updateValidateButtonAltVisibility(false, true);
			
			mBtnValidateAlt.setText("");
		}
    }
	
	// ------- Enable methods

	public void setBombActivated(boolean activate, boolean validate, boolean back, boolean forward)
	{
		// An active bomb disables all three buttons whatever the other flags say.
		setEnabled(GAME_BTN_VALIDATE, !activate && validate);
		setEnabled(GAME_BTN_BACK,     !activate && back);
		setEnabled(GAME_BTN_FORWARD,  !activate && forward);
	}
	
	/**
	 * The requester argument is not used here; the alt button visibility depends on mCurrentScore.
	 */
	public void adapteStates(boolean canNavigate, boolean canValidate, boolean canGoPrevious, boolean canGoNext, int requester)
	{
		// Validate is enabled by canValidate alone, while back and forward also need canNavigate.
		mBtnValidateAlt.setClickable(!mIsDemoMode && canNavigate);
    	mBtnValidate.setClickable(!mIsDemoMode && canNavigate);
    	
    	setEnabled(GAME_BTN_VALIDATE, canValidate);
    	setEnabled(GAME_BTN_BACK,     canNavigate && canGoPrevious);
    	setEnabled(GAME_BTN_FORWARD,  canNavigate && canGoNext);
    }
	
	private void setAllEnabled(boolean enabled)
    {
		setEnabled(GAME_BTN_BACK, enabled);
		setEnabled(GAME_BTN_VALIDATE, enabled);
		setEnabled(GAME_BTN_FORWARD, enabled);
    }
	
	/**
	 * Demo mode forces every button enabled. An unknown code matches no case and changes nothing.
	 */
	public void setEnabled(int button, boolean enabled)
	{
		switch (button)
		{
			case GAME_BTN_BACK:
				
            	mBtnBack.setEnabled(enabled || mIsDemoMode);
            	break;

			case GAME_BTN_VALIDATE:
				
				boolean enableAsked = enabled || mIsDemoMode;
				// The alternate button is shown only when enabled and the score is positive; with
				// enabled false and a score of 5, the normal button is shown.
				boolean showAlt     = enableAsked && mCurrentScore > 0;
				
            	mBtnValidate.setEnabled(enableAsked);
            	mBtnValidateAlt.setEnabled(enableAsked);
            	updateValidateButtonAltVisibility(showAlt, true);
            	
		    	break;
		    	
			case GAME_BTN_FORWARD:
				
            	mBtnForward.setEnabled(enabled || mIsDemoMode);
            	break;
		}
	}

	/**
	 * Switches between the normal validate button and the alt button showing the score.
	 * Nothing is done when the normal button is asked and already visible.
	 * =======================================================
	 * - alt = true  => alt button : 1, normal button : 0
	 * - alt = false => alt button : 0, normal button : 1
	 * =======================================================
	 *
	 * @param alt          true to show the alt button, false to show the normal button
	 * @param animateState true to animate the change when animations are enabled
	 */
	private void updateValidateButtonAltVisibility(boolean alt, boolean animateState)
	{
		// Three cases: the normal button is asked for and already shown, so nothing happens; the
		// alternate button is already shown, so it pulses; otherwise the buttons are swapped, with
		// or without animation.
		if (!alt && mBtnValidate.getVisibility() == View.VISIBLE)
		{
			Logger.vv(TAG, "updateValidateButtonAltVisibility : normal button already showing, no animation");
		}
		else if (alt && mBtnValidateAlt.getVisibility() == View.VISIBLE && animateState && Discovery.sUserConfigAnimationsEnabled)
        {
            Logger.vv(TAG, "updateValidateButtonAltVisibility : alt button already showing, scale animation");

            Animator.AnimatorListener listener = new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    // nothing here
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    mBtnValidateAlt.invalidate();
                    mBtnValidateAlt.clearAnimation();
                    // Second half of a pulse: after scaling to mStateUpdatedScale, the button
                    // scales back to 1. The animator keeps its listener, so it is removed here or
                    // this end would start the second half again.
                    mBtnValidateAlt.animate()
                                   .scaleY(1)
                                   .setInterpolator(new AccelerateDecelerateInterpolator())
                                   .setDuration(mStateUpdatedDurationMs)
                                   .setListener(null)
                                   .start();
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                    // nothing here
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                    // nothing here
                }
            };

            mBtnValidateAlt.animate()
                           .scaleY(mStateUpdatedScale)
                           .setInterpolator(new AccelerateDecelerateInterpolator())
                           .setDuration(mStateUpdatedDurationMs)
                           .setListener(listener)
                           .start();
        }
		else
		{
			if (animateState && Discovery.sUserConfigAnimationsEnabled)
			{
				Logger.vv(TAG, "updateValidateButtonAltVisibility : alt button not showing, appear animation");
				
				// Resets any scale left over from a pulse before the crossfade starts.
				mBtnValidateAlt.animate().scaleY(1).setDuration(0).start();

				Animator.AnimatorListener listener = new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{
						// nothing here
					}
					
					@Override
					public void onAnimationEnd(Animator animator)
					{
						// Both fade animators share this listener, so it runs twice, and each run
						// sets the same final visibility.
						mBtnValidate.setVisibility(alt ? View.GONE : View.VISIBLE);
						mBtnValidateAlt.setVisibility(alt ? View.VISIBLE : View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animator)
					{
						// nothing here
                    }
					
					@Override
					public void onAnimationRepeat(Animator animator)
					{
						// nothing here
					}
				};

				if (alt)
				{
                    mBtnValidateAlt.animate().alpha(0).setDuration(0).start();
					mBtnValidate.animate().alpha(0)
								 .setDuration(mStateChangedDurationMs)
								 .setInterpolator(new AccelerateDecelerateInterpolator())
								 .setListener(listener)
								 .start();
					
					mBtnValidateAlt.animate().alpha(1)
									 .setDuration(mStateChangedDurationMs)
									 .setInterpolator(new AccelerateDecelerateInterpolator())
									 .setListener(listener)
									 .start();
				}
				else
				{
					mBtnValidate.animate().alpha(0).setDuration(0).start();				
					mBtnValidate.animate().alpha(1)
									 .setDuration(mStateChangedDurationMs)
									 .setInterpolator(new AccelerateDecelerateInterpolator())
									 .setListener(listener)
									 .start();
					
					mBtnValidateAlt.animate().alpha(0)
									 .setDuration(mStateChangedDurationMs)
									 .setInterpolator(new AccelerateDecelerateInterpolator())
									 .setListener(listener)
									 .start();
				}
			}
			else
			{
				Logger.vv(TAG, "updateValidateButtonAltVisibility : animations deactivated");
				
    			// Instant path, taken when animations are off or not requested, including an alt
    			// request while the alternate button is already visible.
    			mBtnValidate.animate().alpha(alt ? 0 : 1).setDuration(0).start();
    			mBtnValidate.setVisibility(alt ? View.GONE : View.VISIBLE);
				
    			mBtnValidateAlt.animate().alpha(alt ? 1 : 0).setDuration(0).start();
				mBtnValidateAlt.setVisibility(alt ? View.VISIBLE : View.GONE);
			}
		}
	}
	 
	// ------- Other methods
	
	@Override
	@Deprecated
	public boolean isEmpty()
	{
		// Does nothing in this case
		return false;
	}

	@Override
	public void setInteractive(boolean interactive)
	{
		// Clickability is untouched, and in demo mode the buttons stay enabled.
		setAllEnabled(interactive);
	}

	@Override
	public void resetHolder()
	{
		// Ends with a zero score, the normal validate button shown, clickability set from demo
		// mode, and every button disabled unless demo mode forces it enabled.
		mCurrentScore = 0;
		
		mBtnValidateAlt.setText("");
		updateValidateButtonAltVisibility(false, true);
		
		mBtnValidate.setClickable(!mIsDemoMode);
		mBtnValidateAlt.setClickable(!mIsDemoMode);
		
		setAllEnabled(false);
	}
	
	@Override
	public void softResetHolder()
	{
		mCurrentScore = 0;
		
		mBtnValidateAlt.setText("");
		updateValidateButtonAltVisibility(false, true);
		
		// Ends in the same state as resetHolder.
		resetHolder();
	}
	
	@Override
	public void setDemoMode(boolean demoMode)
	{
		// With demo mode true, all four buttons become enabled but not clickable. With false, they
		// become clickable but disabled, until adapteStates or setInteractive enables them.
		mIsDemoMode = demoMode;
		
    	mBtnBack.setClickable(!mIsDemoMode);
    	mBtnValidate.setClickable(!mIsDemoMode);
        mBtnValidateAlt.setClickable(!mIsDemoMode);
    	mBtnForward.setClickable(!mIsDemoMode);
    	
    	setEnabled(GAME_BTN_VALIDATE, mIsDemoMode);
    	setEnabled(GAME_BTN_FORWARD,  mIsDemoMode);
    	setEnabled(GAME_BTN_BACK,     mIsDemoMode);
	}

	/**
	 * These methods hand the matching view to the tutorial manager.
	 */
	public void appendTutorialValidateButton(TutorialManager tutorialManager)
	{
		tutorialManager.appendTutorialValidateButton(mBtnValidate);
	}

	public void appendTutorialBackButton(TutorialManager tutorialManager)
	{
		tutorialManager.appendTutorialBackButton(mBtnBack);
	}

	public void appendTutorialForwardButton(TutorialManager tutorialManager)
	{
		tutorialManager.appendTutorialForwardButton(mBtnForward);
	}

	public void appendTutorialSlider(TutorialManager tutorialManager)
	{
		tutorialManager.appendTutorialSlider(mViewTutorialSlider);
	}

	// ------- Runnable part

	private Runnable mProtectButtonsRunnable = new Runnable()
	{
		// Reads mIsDemoMode when it runs, so a demo mode change made during the delay is
		// respected.
		@Override
		public void run()
		{
			mBtnBack.setClickable(!mIsDemoMode);
			mBtnForward.setClickable(!mIsDemoMode);
		}
	};
}
