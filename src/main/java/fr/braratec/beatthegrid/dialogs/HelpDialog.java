/*
 * Hosts two help pages, scoring and bonus, in one fragment container and switches between them
 * when a fragment reports a swipe through OnGestureEventListener. Both fragments are obtained once
 * in onCreate. Each is added under a fixed tag the first time it is needed, and is then shown or
 * hidden rather than replaced. With only two pages, a swipe in either direction toggles to the
 * other page, and the direction only picks the animations. Switching is blocked while either
 * fragment is locked. Back and onStop finish the activity, and the overridden finish applies the
 * closing animation.
 */
package fr.braratec.beatthegrid.dialogs;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.HelpBonusFragment;
import fr.braratec.beatthegrid.fragments.HelpScoringFragment;
import fr.braratec.beatthegrid.fragments.SwipeFragment;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;

/**
 * The help activity layer.
 * 
 */
public class HelpDialog extends FragmentActivity implements OnGestureEventListener
{
    private static final String TAG = "HelpDialog";

    
    /* The two available help fragments */
    private SwipeFragment   mFragmentScoring;
    /**
     * Kept as fields so displayNextFragment can test which page is visible and displayHelpFragment
     * can check the lock on both.
     */
    private SwipeFragment   mFragmentBonus;
    
    /**
     * Used for the tag lookups; the transactions themselves are started from
     * getSupportFragmentManager.
     */
    private FragmentManager mFragmentManager;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Keep the screen on while the dialog is displayed.
        //-----------------------------------------------------------------------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Sets the desired stream that this activity will be controlling the volume of.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load layout and Adjust width.
        //-----------------------------------------------------------------------------------------
        setContentView(R.layout.dialog_help);
        
        WindowUtil.adjustWindowWidth(this, getWindow());
        
        // Retrieve the two fragments references.
        //-----------------------------------------------------------------------------------------
        mFragmentManager = getSupportFragmentManager();
        mFragmentScoring = HelpScoringFragment.getInstance(this);
        mFragmentBonus = HelpBonusFragment.getInstance(this);

        // Display the first fragment by default.
        //-----------------------------------------------------------------------------------------
        displayHelpFragment(mFragmentScoring, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Stopping finishes the help dialog, so it does not remain behind another screen.
        close();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        close();
    }

    /**
     * Receive swipe event from the current (visible) fragment.
     * 
     * @param fragmentIndex
     * @param swipeDirection
     */
    @Override
    public void onSwipeEvent(int fragmentIndex, int swipeDirection)
    {
        Logger.v(TAG, "on swipe event " + swipeDirection);
        
        // Both swipe directions lead to the same toggle and differ only in their enter and exit
        // animations; other values are ignored.
        switch(swipeDirection)
        {
            // Left to right.
            //-------------------------------------------------------------------------------------
            case OnGestureEventListener.EVENT_SWIPE_LTR:
                displayNextFragment(R.anim.animation_fragment_in_ltr, R.anim.animation_fragment_out_ltr);
                break;

            // Right to left.
            //-------------------------------------------------------------------------------------
            case OnGestureEventListener.EVENT_SWIPE_RTL:
                displayNextFragment(R.anim.animation_fragment_in_rtl, R.anim.animation_fragment_out_rtl);
                break;
                
            default:
                break;
        }
    }

    /**
     * Hide the current visible fragment and display the next help fragment.
     * 
     * @param enterAnimationResId
     * @param exitAnimationResId
     */
    private void displayNextFragment(int enterAnimationResId, int exitAnimationResId)
    {
        // Visibility is checked on the scoring page first. If neither page is visible yet, for
        // example while an earlier commit has not run, the swipe does nothing.
        if(mFragmentScoring.isVisible())
            displayHelpFragment(mFragmentBonus, enterAnimationResId, exitAnimationResId);
        else if(mFragmentBonus.isVisible())
            displayHelpFragment(mFragmentScoring, enterAnimationResId, exitAnimationResId);
    }
    
    /**
     * Display the given fragment and hide the previous visible one.
     * 
     * @param nextFragment
     * @param enterAnimationResId
     * @param exitAnimationResId
     */
    private void displayHelpFragment(Fragment nextFragment, int enterAnimationResId, int exitAnimationResId)
    {
        // Do nothing while the scoring or bonus fragment is locked.
        //-----------------------------------------------------------------------------------------
        if(mFragmentScoring.isLocked() || mFragmentBonus.isLocked())
            return;
        
        // Display the scoring fragment.
        //-----------------------------------------------------------------------------------------
        if(nextFragment instanceof HelpScoringFragment)
        {
            // The tag must match the one used in the add below. The first call adds the fragment,
            // and later calls only show it again.
            if(mFragmentManager.findFragmentByTag("HelpScoringFragment") != null)
            {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(enterAnimationResId, exitAnimationResId)
                    .show(nextFragment)
                    .commit();
            }
            else
            {
                // The first add of the scoring page uses no transition, whereas the bonus page is
                // added with the swipe animations.
                getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .add(R.id.fragmentView, nextFragment, "HelpScoringFragment")
                    .commit();
            }
            
            // The other page is hidden in a separate transaction, so show and hide are committed
            // one after the other rather than together.
            if(mFragmentManager.findFragmentByTag("HelpBonusFragment") != null)
            {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(enterAnimationResId, exitAnimationResId)
                    .hide(mFragmentManager.findFragmentByTag("HelpBonusFragment"))
                    .commit();
            }
        }
        // Display the bonus fragment.
        //-----------------------------------------------------------------------------------------
        else if(nextFragment instanceof HelpBonusFragment)
        {
            // Same pattern as the scoring branch: add the page under its tag the first time, show
            // it afterwards.
            if(mFragmentManager.findFragmentByTag("HelpBonusFragment") != null)
            {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(enterAnimationResId, exitAnimationResId)
                    .show(nextFragment)
                    .commit();
            }
            else
            {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(enterAnimationResId, exitAnimationResId)
                    .add(R.id.fragmentView, nextFragment, "HelpBonusFragment")
                    .commit();
            }
            
            // Hides the scoring page, if it was ever added, using the same animations as the
            // swipe.
            if(mFragmentManager.findFragmentByTag("HelpScoringFragment") != null)
            {
                getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(enterAnimationResId, exitAnimationResId)
                    .hide(mFragmentManager.findFragmentByTag("HelpScoringFragment"))
                    .commit();
            }
        }
    }

    /**
     * Close activity with animation.
     */
    private void close()
    {
        // Routing through finish gives back presses and onStop the same closing animation.
        finish();
    }
    
    @Override
    public void finish()
    {
        super.finish();
        
        // Setting the transition after super.finish makes it the animation used when the help
        // dialog closes.
        overridePendingTransition(R.anim.animation_help_dialog_in, R.anim.animation_help_dialog_out);
    }
}
