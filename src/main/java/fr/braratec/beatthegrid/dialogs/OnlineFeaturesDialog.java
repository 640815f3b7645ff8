/*
 * Offers four online destinations, three leaderboards and the achievements, and returns the user's
 * choice to the launching activity as a boolean Intent extra. Button availability follows the
 * network state: NetworkManager holds this listener from onResume to onPause. Each callback
 * enables the buttons only when the player is signed in to Google and also connected. A button
 * press sets RESULT_OK with the key of the chosen destination, back sets RESULT_CANCELED, and
 * every exit, including onStop, finishes with the dialog's animation.
 */
package fr.braratec.beatthegrid.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnNetworkStateListener;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.online.GoogleApiManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;

public class OnlineFeaturesDialog extends Activity
        implements OnNetworkStateListener {

    private static final String TAG = "OnlineFeaturesDialog";

    /**
     * Resquest code to use to reach current activity.
     */
    public static final int REQUEST_CODE = 5645;

    /**
     * {@link Intent} argument for leaderboard display.
     */
    public static final String EXTRA_GENERAL_LEADERBOARD = "extra.general_leaderboard";
    /**
     * {@link Intent} argument for leaderboard display.
     */
    public static final String EXTRA_CLASSIC_LEADERBOARD = "extra.classic_leaderboard";
    /**
     * {@link Intent} argument for leaderboard display.
     */
    public static final String EXTRA_TIMER_LEADERBOARD   = "extra.timer_leaderboard";
    /**
     * {@link Intent} argument for achievements display.
     */
    public static final String EXTRA_ACHIEVEMENTS        = "extra.achievements";

    /**
     * Buttons are kept as fields so onNetworkStateChanged can toggle them; they are assigned in
     * onCreate, before onResume registers the listener that uses them.
     */
    private Button mBtnGeneral;
    private Button mBtnClassic;
    private Button mBtnTimer;
    private Button mBtnAchievements;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Request volume keys to adjust media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set content view.
        setContentView(R.layout.dialog_online_features);

        // Adjust current dialog size, if necessary.
        WindowUtil.adjustWindowWidth(this, getWindow());

        mBtnGeneral = findViewById(R.id.button_show_overall_leaderboard);
        mBtnClassic = findViewById(R.id.button_show_classic_leaderboard);
        mBtnTimer = findViewById(R.id.button_show_timer_leaderboard);
        mBtnAchievements = findViewById(R.id.button_show_achievements);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {

        super.onResume();

        // The listener is registered only while the activity is in the foreground, and the
        // unregister in onPause pairs with this call so the manager stops calling a paused
        // activity through this registration.
        NetworkManager.registerListener(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {

        // Unregistering happens before super.onPause, the reverse of the order used in onResume.
        NetworkManager.unregisterListener(this);

        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {

        super.onStop();
        // Leaving the foreground ends the dialog, so it is not shown again when the user returns.
        close();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Layout click handler. The caller learns the choice from which key is present: here the
     * general leaderboard key, set to true, comes back with RESULT_OK. The three handlers below
     * follow the same pattern with their own key.
     */
    public void onOverallLeaderboard(View theView) {
        Logger.v(TAG, "onOverallLeaderboard");
        final Intent result = new Intent();
        result.putExtra(EXTRA_GENERAL_LEADERBOARD, true);
        setResult(RESULT_OK, result);
        close();
    }

    public void onClassicLeaderboard(View theView) {
        Logger.v(TAG, "onClassicLeaderboard");
        final Intent result = new Intent();
        result.putExtra(EXTRA_CLASSIC_LEADERBOARD, true);
        setResult(RESULT_OK, result);
        close();
    }

    public void onTimerLeaderboard(View theView) {
        Logger.v(TAG, "onTimerLeaderboard");
        final Intent result = new Intent();
        result.putExtra(EXTRA_TIMER_LEADERBOARD, true);
        setResult(RESULT_OK, result);
        close();
    }

    public void onAchievements(View theView) {
        Logger.v(TAG, "onAchievements");
        final Intent result = new Intent();
        result.putExtra(EXTRA_ACHIEVEMENTS, true);
        setResult(RESULT_OK, result);
        close();
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // Back reports a cancelled result, so the caller receives no extras.
        setResult(RESULT_CANCELED);
        close();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        Logger.v(TAG, "on network state changed : " + isConnected);

        // Each button needs both conditions, so being signed in but offline, or online but signed
        // out, leaves all four disabled. Sign-in is checked again at each network change rather
        // than being cached.
        mBtnGeneral.setEnabled(GoogleApiManager.isSignedIn(this) && isConnected);
        mBtnClassic.setEnabled(GoogleApiManager.isSignedIn(this) && isConnected);
        mBtnTimer.setEnabled(GoogleApiManager.isSignedIn(this) && isConnected);
        mBtnAchievements.setEnabled(GoogleApiManager.isSignedIn(this) && isConnected);
    }
    /**
     * Close current activity.
     */
    private void close() {
        finish();
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so this dialog's animation pair replaces the default
        // transition on every exit.
        overridePendingTransition(R.anim.animation_game_mode_dialog_in,
                                  R.anim.animation_game_mode_dialog_out);
    }
}
