/*
 * Runs as a dialog-styled activity that reads its text, button labels, per-button result codes and
 * optional game context from the starting intent, then shows either a progress spinner or up to
 * three labelled buttons. Every user action (a button callback, back, or a tap outside the
 * measured root bounds) goes through performAction, which puts the dialog identifier, the action
 * code and any game context into a RESULT_OK intent and then finishes. The dialog can also be
 * closed from outside by a broadcast registered in onResume or by a close request delivered to
 * onNewIntent, and onPause always finishes it. An optional checkbox row saves or clears an update
 * preference through CacheManager.
 */
package fr.braratec.beatthegrid.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.online.SharedGame;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;
import fr.braratec.beatthegrid.widgets.MaterialCheckBox;

/**
 * An alerts dialog, displaying text and up to 3 buttons (confirm, neutral, cancel).
 */
public class CustomDialog extends Activity implements View.OnClickListener
{
    private static final String TAG = "CustomDialog";
    
    /**
     * Request code for callers that start this activity for a result; the activity itself never
     * reads it.
     */
    public static final int      REQUEST_CODE = 8791;
    
    public static final String   EXTRA_PROGRESS_DIALOG = "extra.progress_dialog";
    /**
     * Serves two roles: as a boolean extra it is read in onCreate and onNewIntent, and as a
     * broadcast action string it is the filter for mCloseIntentReceiver.
     */
    public static final String   EXTRA_CLOSE_DIALOG = "extra.close_dialog";
    public static final String   EXTRA_DIALOG_IDENTIFIER = "extra.dialog_identifier";
    /**
     * Key under which performAction returns the chosen action code to the caller.
     */
    public static final String   EXTRA_RESULT = "extra.result";
    public static final String   EXTRA_TEXT_CONTENT = "extra.content";
    public static final String   EXTRA_TEXT_BUTTON_POSITIVE = "extra.button_positive";
    public static final String   EXTRA_TEXT_BUTTON_NEUTRAL = "extra.button_neutral";
    public static final String   EXTRA_TEXT_BUTTON_NEGATIVE = "extra.button_negative";
    /**
     * The four action extras let a caller map each input to any int; when they are absent the
     * DialogInterface button constants are used instead.
     */
    public static final String   EXTRA_ACTION_ON_POSITIVE = "extra.action_on_positive";
    public static final String   EXTRA_ACTION_ON_NEUTRAL = "extra.action_on_neutral";
    public static final String   EXTRA_ACTION_ON_NEGATIVE = "extra.action_on_negative";
    public static final String   EXTRA_ACTION_ON_BACK = "extra.action_on_back";
    public static final String   EXTRA_ACTION_ON_CLICK_OUTSIDE = "extra.action_on_click_outside";
    public static final String   EXTRA_ACTION_LISTENER = "extra.action_listener";
    public static final String   EXTRA_GAME_MODE = "extra.game_mode";
    public static final String   EXTRA_TURN_BASED_MATCH = "extra.turn_based_match";
    public static final String   EXTRA_SHARED_GAME = "extra.shared_game";
    public static final String   EXTRA_CANCELABLE = "extra_cancelable";
    public static final String   EXTRA_CHECKBOX_DO_NOT_SHOW_UPDATE_AGAIN = "extra.donot_show_update_again";
    public static final String   EXTRA_CURRENT_VERSION_NUMBER = "extra.current_version";
    public static final String   EXTRA_NEW_VERSION_NUMBER = "extra.new_version";
    
    private boolean     mProgressDialog;
    /**
     * Echoed unchanged into every result so the caller can tell which dialog answered; it is
     * Integer.MAX_VALUE when the extra is absent.
     */
    private int         mDialogIdentifier;
    /**
     * Controls back, outside-tap and onNewIntent close handling; the close broadcast receiver does
     * not check it.
     */
    private boolean     mCancelable;
    private String      mTextContent;
    private String      mTextPositive;
    private String      mTextNeutral;
    private String      mTextNegative;
    private int         mActionOnPositive;
    private int         mActionOnNeutral;
    private int         mActionOnNegative;
    private int         mActionOnBack;
    private int         mActionOnClickOustide;
    /**
     * Selects the first result branch whenever it is above 0. Because it defaults to
     * Integer.MAX_VALUE, the match branch is only reached when the caller passes a value of 0 or
     * less.
     */
    private int         mGameMode;
    private TurnBasedMatch  mTurnBasedMatch;
    private SharedGame  mSharedGame;
    private String      mCurrentVersionNumber;
    private String      mNewVersionNumber;
    
    /**
     * Bounds of the root layout used for outside-tap detection, filled once by the global layout
     * listener; until that runs all four stay 0.
     */
    private int         mRootLeftPosition;
    private int         mRootRightPosition;
    private int         mRootTopPosition;
    private int         mRootBottomPosition;
    /**
     * Keeps the register and unregister calls paired, so the receiver is registered at most once
     * per resume.
     */
    private boolean     mReceiverRegistered;
    
    private LinearLayout    mLlRootView;
    private View            mPbSpinner;
    private TextView        mTvContent;
    private Button          mBtnPositive;
    private Button          mBtnNeutral;
    private Button          mBtnNegative;
    private TextView        mTvDonotShowUpdateAgain;
    private View            mLayoutDonotShowUpdateAgain;
    private MaterialCheckBox mCbDonotShowUpdateAgain;
    
    private boolean         mShowDonotShowUpdateAgain;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Logger.v(TAG, "onCreate");
        
        // Keep the screen on while the dialog is displayed.
        //-----------------------------------------------------------------------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Sets the desired stream that this activity will be controlling the volume of.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // Retrieve starting intent.
        //-----------------------------------------------------------------------------------------
        Intent intent = getIntent();
        // With no extras, every field keeps its Java default: no text, no buttons shown,
        // mCancelable false and mGameMode 0.
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            boolean closeRequest = extras.getBoolean(EXTRA_CLOSE_DIALOG, false);
            
            // A close request that arrives as the starting intent finishes at once with
            // RESULT_CANCELED, before any layout is inflated.
            if(closeRequest)
            {
                Logger.w(TAG, "do not send close request from start activity (regression onlifecycle on the given context)");
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        
            mTextContent    = extras.getString(EXTRA_TEXT_CONTENT, null);
            mTextPositive   = extras.getString(EXTRA_TEXT_BUTTON_POSITIVE, null);
            mTextNegative   = extras.getString(EXTRA_TEXT_BUTTON_NEGATIVE, null);
            mTextNeutral    = extras.getString(EXTRA_TEXT_BUTTON_NEUTRAL, null);
            mDialogIdentifier   = extras.getInt(EXTRA_DIALOG_IDENTIFIER, Integer.MAX_VALUE);
            mActionOnPositive   = extras.getInt(EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
            mActionOnNeutral    = extras.getInt(EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
            mActionOnNegative   = extras.getInt(EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
            // Back and outside taps both report BUTTON_NEUTRAL unless the caller overrides them.
            mActionOnBack       = extras.getInt(EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_NEUTRAL);
            mActionOnClickOustide = extras.getInt(EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEUTRAL);
            // Cancelable defaults to true only when extras exist; the no-extras path leaves it
            // false.
            mCancelable     = extras.getBoolean(EXTRA_CANCELABLE, true);
            mGameMode       = extras.getInt(EXTRA_GAME_MODE, Integer.MAX_VALUE);
            // The match and shared game are only echoed back; the result carries them only when
            // both are non-null and the game mode is 0 or less.
            mTurnBasedMatch = extras.getParcelable(EXTRA_TURN_BASED_MATCH);
            mSharedGame     = (SharedGame)extras.getSerializable(EXTRA_SHARED_GAME);
            mProgressDialog = extras.getBoolean(EXTRA_PROGRESS_DIALOG, false);
            mShowDonotShowUpdateAgain = extras.getBoolean(EXTRA_CHECKBOX_DO_NOT_SHOW_UPDATE_AGAIN, false);
            mNewVersionNumber = extras.getString(EXTRA_NEW_VERSION_NUMBER, null);
            mCurrentVersionNumber = extras.getString(EXTRA_CURRENT_VERSION_NUMBER, null);
        }   

       
        // Load layout and Adjust width.
        //-----------------------------------------------------------------------------------------
        setContentView(R.layout.dialog_alerts);
        
        WindowUtil.adjustWindowWidth(this, getWindow());
        
        
        // Retrieve layout references.
        //-----------------------------------------------------------------------------------------
        mLlRootView     = findViewById(R.id.linearLayout_root_view);
        mPbSpinner      = findViewById(R.id.progress);
        mTvContent      = findViewById(R.id.textView_content);
        mBtnPositive    = findViewById(R.id.button_positive);
        mBtnNeutral     = findViewById(R.id.button_neutral);
        mBtnNegative    = findViewById(R.id.button_negative);
        mLayoutDonotShowUpdateAgain    = findViewById(R.id.checkBox_donot_show_update_again);
        mTvDonotShowUpdateAgain    = findViewById(R.id.textView_config_title);
        mCbDonotShowUpdateAgain    = findViewById(R.id.checkBox_config_value);
        
        // The container, label and box all use this activity as click listener, so a tap on any of
        // the three reaches onClick and toggles the box; the box starts unchecked.
        if(mShowDonotShowUpdateAgain)
        {
            mTvDonotShowUpdateAgain.setText(R.string.do_not_show_update_again);
            mCbDonotShowUpdateAgain.setChecked(false);
            mLayoutDonotShowUpdateAgain.setVisibility(View.VISIBLE);
            mTvDonotShowUpdateAgain.setVisibility(View.VISIBLE);
            mCbDonotShowUpdateAgain.setVisibility(View.VISIBLE);
            mLayoutDonotShowUpdateAgain.setOnClickListener(this);
            mCbDonotShowUpdateAgain.setOnClickListener(this);
            mTvDonotShowUpdateAgain.setOnClickListener(this);
        }
        else
        {
            // All three views are hidden so that no part of the checkbox row shows or takes
            // clicks.
            mLayoutDonotShowUpdateAgain.setVisibility(View.GONE);
            mTvDonotShowUpdateAgain.setVisibility(View.GONE);
            mCbDonotShowUpdateAgain.setVisibility(View.GONE);
        }

        
        // Update dialog components.
        //-----------------------------------------------------------------------------------------
        if(!mProgressDialog)
        {
            // A button becomes visible only when it has a label. In progress mode none of these
            // calls run, so the buttons keep the visibility the layout gives them and only the
            // spinner is shown.
            if(mTextPositive != null)
                mBtnPositive.setVisibility(View.VISIBLE);
            
            if(mTextNeutral != null)
                mBtnNeutral.setVisibility(View.VISIBLE);
            
            if(mTextNegative != null)
                mBtnNegative.setVisibility(View.VISIBLE);
        }
        else
        {
            mPbSpinner.setVisibility(View.VISIBLE);
        }
        
        // The text is applied in both modes, so a progress dialog can still show a message.
        mTvContent.setText(mTextContent);
        
        mBtnPositive.setText(mTextPositive);
        mBtnNeutral.setText(mTextNeutral);
        mBtnNegative.setText(mTextNegative);

        
        // Register on global layout listener to find rootview dimensions.
        //-----------------------------------------------------------------------------------------
        registerGlobalLayoutListener();

        // Reset broadcast receiver flag.
        //-----------------------------------------------------------------------------------------
        mReceiverRegistered = false;
    }
    
    /**
     * Register a listener on a global layout to find rootview dimensions.
     */
    private void registerGlobalLayoutListener()
    {
        // Measures the root once it has been laid out, because its width and height are 0 until
        // then.
        ViewTreeObserver observer = mLlRootView.getViewTreeObserver();
        
        // Adding a listener to an observer that is no longer alive throws IllegalStateException,
        // so registration is skipped in that case.
        if(observer.isAlive())
        {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    // The listener removes itself, so the bounds reflect only the first layout
                    // pass; later size changes do not update them.
                    mLlRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    
                    int rootWidth   = mLlRootView.getWidth();
                    int rootHeight  = mLlRootView.getHeight();
                    
                    // Assumes the root is centred horizontally on a screen of width
                    // Discovery.sScreenWidth. For example, a screen of 1080 and a root of 900 give
                    // left 90 and right 990.
                    mRootLeftPosition   = (Discovery.sScreenWidth - rootWidth) / 2;
                    mRootRightPosition  = mRootLeftPosition + rootWidth;
                    
                    // Vertically the root is taken to start at 0, so its bottom is simply its
                    // height.
                    mRootTopPosition    = 0;
                    mRootBottomPosition = rootHeight;
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        
        Logger.v(TAG, "onNewIntent");
        
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            // A close request delivered to a running dialog is ignored when the dialog is not
            // cancelable. When it is honoured, no result is set, so the caller gets whatever
            // result was set before, or RESULT_CANCELED by default.
            if(mCancelable)
            {
                boolean isCloseRequest = extras.getBoolean(EXTRA_CLOSE_DIALOG, false);
                
                if(isCloseRequest)
                    close();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        if(!mReceiverRegistered)
        {
            IntentFilter filter = new IntentFilter();
            // Any broadcast with this action closes the dialog whether or not it is cancelable,
            // and it also leaves the result unset.
            filter.addAction(EXTRA_CLOSE_DIALOG);
            registerReceiver(mCloseIntentReceiver, filter);
            
            mReceiverRegistered = true;
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();

        // Unregistering here matches the registration in onResume.
        if(mReceiverRegistered)
           unregisterReceiver(mCloseIntentReceiver);
        
        // Pausing always finishes the dialog, so it never survives going to the background.
        close();
    }

    /**
     * The activity receives only touches that no child view has consumed, which is how taps beside
     * the dialog content arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float touchX = event.getX();
        float touchY = event.getY();
        
        if(mCancelable && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // With bounds 90..990 horizontally and 0..400 vertically, a press at x=50 counts as
            // outside and triggers mActionOnClickOustide; a press at x=500, y=200 does nothing
            // here.
            if(    touchX < mRootLeftPosition
                || touchX > mRootRightPosition
                || touchY < mRootTopPosition
                || touchY > mRootBottomPosition)
                performAction(mActionOnClickOustide);
        }
        
        // The event is still passed to the default handler after any outside action.
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        // super is never called, so a non-cancelable dialog ignores back entirely.
        if(mCancelable)
            performAction(mActionOnBack);
    }

    // -----------------
    // Public callbacks.
    // -----------------
    
    public void positive(View view)
    {
        // The three public callbacks take a View so they can act as click handlers; each forwards
        // only its configured action code.
        Logger.v(TAG, "positive button, action is " + mActionOnPositive);
        performAction(mActionOnPositive);
    }
    
    public void neutral(View view)
    {
        Logger.v(TAG, "neutral button, action is " + mActionOnNeutral);
        performAction(mActionOnNeutral);
    }

    public void negative(View view)
    {
        Logger.v(TAG, "negative button, action is " + mActionOnNegative);
        performAction(mActionOnNegative);
    }

    
    /**
     * Perform the given action.
     * 
     * @param action
     */
    private void performAction(int action)
    {
        // Each branch returns the identifier and action code; the branches differ only in which
        // game context they add.
        if(mGameMode > 0)
        {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DIALOG_IDENTIFIER, mDialogIdentifier);
            intent.putExtra(EXTRA_RESULT, action);
            intent.putExtra(EXTRA_GAME_MODE, mGameMode);
            setResult(Activity.RESULT_OK, intent);
        }
        else if(mTurnBasedMatch != null && mSharedGame != null)
        {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DIALOG_IDENTIFIER, mDialogIdentifier);
            intent.putExtra(EXTRA_RESULT, action);
            intent.putExtra(EXTRA_TURN_BASED_MATCH, mTurnBasedMatch);
            intent.putExtra(EXTRA_SHARED_GAME, mSharedGame);
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DIALOG_IDENTIFIER, mDialogIdentifier);
            intent.putExtra(EXTRA_RESULT, action);
            setResult(Activity.RESULT_OK, intent);
        }
        
        // Finishing after setResult delivers the result to the caller; performAction is the only
        // place that sets RESULT_OK.
        close();
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the update-checkbox views are handled; other clicks are ignored.
        if( v.equals(mCbDonotShowUpdateAgain) ||
            v.equals(mTvDonotShowUpdateAgain) ||
            v.equals(mLayoutDonotShowUpdateAgain))
        {
            // The box is toggled in code, and its new state decides whether the preference is
            // written or removed.
            mCbDonotShowUpdateAgain.setChecked( !mCbDonotShowUpdateAgain.isChecked() );
            if(mCbDonotShowUpdateAgain.isChecked())
            {
                // Checking stores both version strings; unchecking clears the stored entry.
                CacheManager.saveDoNotShowUpdateAgain(this,mCurrentVersionNumber,mNewVersionNumber);
            }
            else
            {
                CacheManager.removeShowUpdateAgain(this);
            }
        }
    }
    
    /**
     * Close activity with animation.
     */
    private void close()
    {
        // overridePendingTransition runs right after finish so that the closing transition uses
        // these animations.
        finish();
        overridePendingTransition(R.anim.animation_game_mode_dialog_in, R.anim.animation_game_mode_dialog_out);
    }
    
    /* ************************************************************************
     * 
     * Private broadcast receiver.
     * 
     **************************************************************************/
    
    /**
     * The close dialog broadcast receiver.
     */
    private BroadcastReceiver mCloseIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Close dialog.
            //-------------------------------------------------------------------------
            Logger.d(TAG, "attempt to close custom dialog");
            // Finishes without setting a result, so the caller sees RESULT_CANCELED unless a
            // result was set earlier.
            close();
        }
    };
}
