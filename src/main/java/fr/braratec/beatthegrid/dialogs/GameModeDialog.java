/*
 * Runs as a dialog-styled activity that lets the user start a classic, timer, online or demo game
 * and reports the choice as a RESULT_OK intent carrying one true boolean flag. Extras are
 * required: without them the activity finishes before inflating its layout. When a saved game
 * exists, a warning message is shown; otherwise the three mode layouts get equal weights. A
 * network listener is registered only between onResume and onPause and does nothing but log.
 * onStop finishes the activity, and the overridden finish applies the closing animation on every
 * exit path.
 */
package fr.braratec.beatthegrid.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnNetworkStateListener;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;

/**
 * An alerts dialog, displaying up to 3 buttons (classic, timer and online).
 */
public class GameModeDialog extends Activity implements OnNetworkStateListener
{
    private static final String TAG = "GameModeDialog";
    
    public static final int      REQUEST_CODE = 3793;
    
    public static final String EXTRA_NETWORK_CONNECTED          = "extra.network_connected";
    public static final String EXTRA_SAVED_GAME_EXISTS          = "extra.saved_game_exists";
    public static final String EXTRA_NEW_CLASSIC_ACTION         = "extra.new_classic_action";
    public static final String EXTRA_NEW_TIMER_ACTION           = "extra.new_timer_action";
    public static final String EXTRA_NEW_ONLINE_ACTION          = "extra.new_online_action";
    public static final String EXTRA_DEMO_ACTION                = "extra.demo_action";
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Keep the screen on while the dialog is displayed.
        //-----------------------------------------------------------------------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Sets the desired stream that this activity will be controlling the volume of.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Retrieve starting intent.
        //-----------------------------------------------------------------------------------------
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the dialog closes at once and leaves the result as RESULT_CANCELED.
        if(extras == null)
        {
            close();
            return;
        }
        
        extras.getBoolean(EXTRA_NETWORK_CONNECTED, false);
        // This is the only extra that changes the layout.
        boolean savedGameExists     = extras.getBoolean(EXTRA_SAVED_GAME_EXISTS, false);
        
        // Load layout and Adjust width.
        //-----------------------------------------------------------------------------------------
        setContentView(R.layout.dialog_game_mode);
        
        WindowUtil.adjustWindowWidth(this, getWindow());
        
        // Retrieve layout references.
        //-----------------------------------------------------------------------------------------
        View layoutClassic  = findViewById(R.id.layout_classic_game);
        View layoutTimer    = findViewById(R.id.layout_timer_game);
        View layoutOnline   = findViewById(R.id.layout_online_game);
        TextView tvMessage  = findViewById(R.id.textView_game_message);
        
        // Update components.
        //-----------------------------------------------------------------------------------------
        if(savedGameExists)
        {
            tvMessage.setVisibility(View.VISIBLE);
            // The warning string resource is parsed as HTML, so its markup is rendered as
            // formatting.
            tvMessage.setText(Html.fromHtml(getString(R.string.new_game_warning_message)));
        }
        else
        {
            tvMessage.setVisibility(View.GONE);
            
            LinearLayout.LayoutParams layoutParams = null;
            
            // Giving the three mode layouts the same weight of 33 splits the weighted space
            // equally among them when no message is shown.
            layoutParams = (LinearLayout.LayoutParams)layoutClassic.getLayoutParams();
            layoutParams.weight = 33.0f;
            layoutClassic.setLayoutParams(layoutParams);
            
            layoutParams = (LinearLayout.LayoutParams)layoutTimer.getLayoutParams();
            layoutParams.weight = 33.0f;
            layoutTimer.setLayoutParams(layoutParams);
            
            layoutParams = (LinearLayout.LayoutParams)layoutOnline.getLayoutParams();
            layoutParams.weight = 33.0f;
            layoutOnline.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
       
        // Registering in onResume and unregistering in onPause keeps the listener active only
        // while the dialog is in the foreground.
        NetworkManager.registerListener(this);
    }
    
    @Override
    protected void onPause()
    {
        NetworkManager.unregisterListener(this);
        
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Stopping always finishes the dialog, so it is never left behind a newly opened screen.
        close();
    }    

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // -----------------
    // Public callbacks.
    // -----------------
    
    public void newClassic(View view)
    {
        Logger.v(TAG, "new classic");
        
        // The caller tells the choice apart by which of the four action extras is present and
        // true; only one is ever set per result.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEW_CLASSIC_ACTION, true);
        setResult(Activity.RESULT_OK, intent);
        close();
    }
    
    public void newTimer(View view)
    {
        Logger.v(TAG, "new timer");
        
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEW_TIMER_ACTION, true);
        setResult(Activity.RESULT_OK, intent);
        close();
    }

    public void newOnline(View view)
    {
        Logger.v(TAG, "new online");
        
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEW_ONLINE_ACTION, true);
        setResult(Activity.RESULT_OK, intent);
        close();
    }

    public void demoMode(View view)
    {
        Logger.v(TAG, "demo mode");
        
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEMO_ACTION, true);
        setResult(Activity.RESULT_OK, intent);
        close();
    }

    @Override
    public void onBackPressed()
    {
        // Back reports RESULT_CANCELED explicitly, so the caller starts no game.
        setResult(Activity.RESULT_CANCELED);
        close();
    }

    // ---------------------------------------
    // Implements OnNetworkStateListener.
    // ---------------------------------------
    
    @Override
    public void onNetworkStateChanged(boolean isConnected)
    {
        // Connectivity changes are only logged and do not alter the layout.
        Logger.v(TAG, "on network state changed : " + isConnected);
    }
    
    
    /**
     * Close activity with animation.
     */
    private void close()
    {
        finish();
    }

    @Override
    public void finish()
    {
        // Every finish path, including close and the system finishing the activity, gets the
        // dialog's closing animation.
        super.finish();
        
        overridePendingTransition(R.anim.animation_game_mode_dialog_in, R.anim.animation_game_mode_dialog_out);
    }
}
