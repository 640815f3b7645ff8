/*
 * Drives the start screen: it wires the menu controls to dialog activities and turns their results
 * into game launches, locale changes, leaderboard views or animation toggles. It also mirrors
 * Google sign-in and network state onto the connection controls. Lifecycle callbacks share one
 * Handler for delayed work (firework start, click unlocking, title vibration), which onPause and
 * onStop clear. Sign-in results flow from onActivityResult through GoogleApiManager back into
 * onSignIn, which updates the UI and lets OnlineActionBufferManager replay queued scores and
 * achievements one at a time through onBufferedAction and onOnlineActionPerformed. Starting any
 * game hands a GameConfiguration to GameActivity and finishes this activity.
 */
package fr.braratec.beatthegrid;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import fr.braratec.beatthegrid.databases.WordsDatabase;
import fr.braratec.beatthegrid.dialogs.CountryDialog;
import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.dialogs.GameModeDialog;
import fr.braratec.beatthegrid.dialogs.HelpDialog;
import fr.braratec.beatthegrid.dialogs.OnlineFeaturesDialog;
import fr.braratec.beatthegrid.dialogs.UserConfigDialog;
import fr.braratec.beatthegrid.listeners.OnImageLoadListener;
import fr.braratec.beatthegrid.listeners.OnNetworkStateListener;
import fr.braratec.beatthegrid.listeners.OnOnlineActionListener;
import fr.braratec.beatthegrid.listeners.OnProtectedClickListener;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.DialogManager;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.managers.UpdateManager;
import fr.braratec.beatthegrid.managers.VibratorManager;
import fr.braratec.beatthegrid.online.GoogleApiManager;
import fr.braratec.beatthegrid.online.basegameutils.BaseGameUtils;
import fr.braratec.beatthegrid.online.buffer.BufferedAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedIncrementalAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedOnlineAction;
import fr.braratec.beatthegrid.online.buffer.BufferedUserScore;
import fr.braratec.beatthegrid.online.buffer.OnlineActionBufferManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.animations.ParticleSystem;
import fr.braratec.beatthegrid.widgets.vibrations.VibrationField;

import java.util.Locale;

/**
 * Main (default) Activity of Beat the Grid !!!
 *
 */
public class MainActivity extends FragmentActivity implements OnNetworkStateListener,
        View.OnClickListener,
        OnOnlineActionListener,
        GoogleApiManager.OnGoogleSignInListener,
        OnImageLoadListener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "MainActivity";

    // UI stuff
    private ImageView mIvTitle,
            mIvCountryFlag,
            mIvUserConfig,
            mIvHelp,
            mIvUserPicture;
    /**
     * mBtnConnection also carries a string tag, "0" while signed out and "1" while signed in,
     * which connection() reads to choose between sign-in and sign-out.
     */
    private Button mBtnNewGame,
            mBtnReloadGame,
            mBtnScores,
            mBtnOnlineMatches,
            mBtnConnection;
    /**
     * Shows one of three states: offline, no internet connection, or the connected player's name.
     */
    private TextView mTvConnectionState;

    /* Set when the user explicitly asked to sign in. */
    private boolean mSignInClicked = false;

    /* Reset on the first sign-in failure */
    private boolean mAutoStartSignInFlow = true;

    // Title firework animation
    private FrameLayout mFlBelowTitle;
    /**
     * Replaced by a fresh instance each time startFireworkAnimation emits; the instance built in
     * onCreate lets stopFireworkAnimation run from onPause before any emission has happened.
     */
    private ParticleSystem mParticuleSystem;
    /**
     * The emitting flag stops a second emission from starting while one runs; the measured flag
     * records that the area below the title has had its first layout, so later resumes need not
     * wait for it again.
     */
    private boolean mParticuleSystemEmiting,
                    mParticuleSystemViewMeasured;
    /**
     * All four are read from integer resources in onCreate and reused for every new particle
     * system.
     */
    private int     mFirstFireworkAnimationDelayMs,
                    mTitleAnimationParticulePerSec,
                    mTitleAnimationMaxParticules,
                    mTitleAnimationParticulesTimeToLive;
    /**
     * Read as raw floats from dimension resources and passed to setSpeedRange.
     */
    private float   mTitleAnimationMinSpeed,
                    mTitleAnimationMaxSpeed;

    // Game stuff
    private GameConfiguration mConfiguration;
    /**
     * Created in onCreate and released in onDestroy.
     */
    private WordsDatabase mWordsDatabase;

    // Vibration stuff
    private VibrationField mVibrationField;
    /**
     * Delay between a tap on the title and the start of mVibrationRunnable.
     */
    private int mVibrateOffsetDelayMs;

    // Managers
    private UpdateManager        mUpdateManager;
    /**
     * Queue of pending scores and achievements; processing is allowed only after
     * setCanProcess(true), which follows both sign-in and network state.
     */
    private OnlineActionBufferManager       mOnlineBufferManager;
    private DialogManager        mDialogManager;
    /**
     * Shared by all delayed work, so removeCallbacksAndMessages(null) drops every pending runnable
     * of this activity at once.
     */
    private Handler mHandler;

    /**
     * Delay after onResume before the five menu buttons are made clickable.
     */
    private static final int PROTECT_BUTTONS_CLICK_DELAY_MS = 500;


    //============================================================================================//
    //                                       ACTIVITY METHODS                                     //
    //============================================================================================//

    /**
     * Called when the activity is first created.
     * For this activity, you should<BR>
     * <UL>
     * <LI>
     *      Create and define the content view
     * </LI>
     * <LI>
     *      Create event listeners and manager
     * </LI>
     * <LI>
     *      Define animation parameters
     * </LI>
     * </UL>
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        Logger.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Prevent the screen from going off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If the volume keys are pressed, the "Media" volume will be modified
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Defines the content view of this Activity
        setContentView(R.layout.activity_main);

        // Attach a vibration effect to the Activity window
        mVibrationField = VibrationField.attach2Window(MainActivity.this);

        // Retrieves shared components
        final Resources r = getResources();
        // Read once here and used by onClick to delay the title vibration.
        mVibrateOffsetDelayMs = r.getInteger(R.integer.config_title_vibration_offset_delay_ms);

        // Creates what's needed
        mWordsDatabase       = new WordsDatabase(this);
        mDialogManager       = new DialogManager(this);
        mOnlineBufferManager = new OnlineActionBufferManager();

        // Retrieves the saved configuration, if needed
        mConfiguration = CacheManager.getConfigFromCache(this);
        // A cached configuration means a saved game exists, so the reload button is enabled;
        // without one the button stays as the layout defines it.
        if (mConfiguration != null) {
            Logger.v(TAG, "configuration loaded from cache : " + mConfiguration.toString());
            findViewById(R.id.button_load_previous_game).setEnabled(true);
        }

        // Retrieves UI components pointers
        mFlBelowTitle       = findViewById(R.id.frameLayout_below_title);
        // These lookups must come after setContentView, since before it the window has no views to
        // find.
        mIvTitle            = findViewById(R.id.imageView_title);
        mBtnNewGame         = findViewById(R.id.button_start_game);
        mBtnReloadGame      = findViewById(R.id.button_load_previous_game);
        mIvCountryFlag      = findViewById(R.id.imageView_country_flag);
        mIvUserConfig       = findViewById(R.id.imageView_user_config);
        mIvHelp             = findViewById(R.id.imageView_help);
        mBtnOnlineMatches   = findViewById(R.id.button_show_online_games);
        mBtnScores          = findViewById(R.id.button_show_scores);
        mBtnConnection      = findViewById(R.id.button_connection);
        mIvUserPicture      = findViewById(R.id.imageView_user_picture);
        mTvConnectionState  = findViewById(R.id.textView_gplay_user);

        // UI actions
        mBtnNewGame.setOnClickListener(new OnProtectedClickListener(this));
        // Only these four controls get a listener here; the reload, scores, online matches and
        // connection buttons are served by the public methods below that take a View, and the
        // title gets this activity as listener in onResume.
        mIvCountryFlag.setOnClickListener(new OnProtectedClickListener(this));
        mIvUserConfig.setOnClickListener(new OnProtectedClickListener(this));
        mIvHelp.setOnClickListener(new OnProtectedClickListener(this));

        // Defines the Animation settings on the Main Activity
        mParticuleSystemEmiting             = false;
        mFirstFireworkAnimationDelayMs      = r.getInteger(R.integer.config_title_animation_offset_ms);
        mTitleAnimationParticulePerSec      = r.getInteger(R.integer.config_title_animation_particules_per_sec);
        mTitleAnimationMaxParticules        = r.getInteger(R.integer.config_title_animation_max_particules);
        mTitleAnimationParticulesTimeToLive = r.getInteger(R.integer.config_title_animation_particules_time_to_live);
        // getValue with resolveRefs true follows resource references before getFloat reads the
        // stored float.
        TypedValue typedValue = new TypedValue();
        r.getValue(R.dimen.config_title_animation_min_speed, typedValue, true);
        mTitleAnimationMinSpeed = typedValue.getFloat();
        typedValue = new TypedValue();
        r.getValue(R.dimen.config_title_animation_max_speed, typedValue, true);
        mTitleAnimationMaxSpeed = typedValue.getFloat();

        // For now, let's the animation loop.
        mParticuleSystem = new ParticleSystem(
                this,
                mTitleAnimationMaxParticules,
                R.drawable.ic_star_white,
                mTitleAnimationParticulesTimeToLive,
                R.id.frameLayout_below_title
        ).setSpeedRange(mTitleAnimationMinSpeed, mTitleAnimationMaxSpeed);

        // Create stuff
        mHandler = new Handler();
    }

    /**
     * Starts the firework only once the view below the title has been laid out. The listener
     * removes itself on its first call, so it runs once, then sets the measured flag so later
     * resumes start the animation directly. When the observer is not alive nothing is registered
     * and no animation starts on this resume.
     */
    private void registerGlobalLayoutListener(final View view) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The observer is fetched again from the view because the one captured when
                    // registering may have been replaced; the deprecated method name is why the
                    // warning is suppressed.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mParticuleSystemViewMeasured = true;
                    startFireworkAnimationDelayed();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(@NonNull final Intent intent) {
        super.onNewIntent(intent);
        // Text is reloaded only when the new intent carries EXTRA_CONFIG_CHANGED equal to
        // LOCALE_CHANGED; missing extras or any other value are ignored.
        if (intent.getExtras() != null && intent.getExtras().getString(Discovery.EXTRA_CONFIG_CHANGED) != null) {
            if (TextUtils.equals(intent.getExtras().getString(Discovery.EXTRA_CONFIG_CHANGED), Discovery.LOCALE_CHANGED)) {
                reloadContentView();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Update checking
        if (NetworkManager.isConnected()) {
            // A new UpdateManager is made on each start while connected; when offline the field
            // keeps its previous value, possibly null, which is why later uses check it.
            mUpdateManager = new UpdateManager(this, mDialogManager);
            mUpdateManager.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.v(TAG, "onResume");

        // Update interface
        mBtnConnection.setEnabled(NetworkManager.isConnected() && Discovery.sUserConfigGoogleGamesEnabled);
        if (Discovery.sUserConfigAnimationsEnabled) {
            // Start animation
            if (!mParticuleSystemViewMeasured) {
                registerGlobalLayoutListener(mFlBelowTitle);
            }
            else {
                startFireworkAnimationDelayed();
            }
            mIvTitle.setOnClickListener(this);
        }

        // BTG Events
        NetworkManager.registerListener(this);

        // Clickable
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs PROTECT_BUTTONS_CLICK_DELAY_MS after resume; since onPause clears the
                // Handler, a pause inside that window leaves the buttons' clickable state
                // untouched.
                mBtnNewGame.setClickable(true);
                mBtnReloadGame.setClickable(true);
                mBtnOnlineMatches.setClickable(true);
                mBtnScores.setClickable(true);
                mBtnConnection.setClickable(true);
            }
        }, PROTECT_BUTTONS_CLICK_DELAY_MS);
    }

    @Override
    protected void onPause() {
        // Undoes the work of onResume: pending runnables, the network listener, the firework and
        // any running vibration.
        Logger.v(TAG, "onPause");
        // Reset Handle for all Runnables which are not necessary here
        mHandler.removeCallbacksAndMessages(null);
        // BTG Events
        NetworkManager.unregisterListener(this);
        // Stop animation
        stopFireworkAnimation();
        // Needed because clearing the Handler above also dropped mCancelVibrationRunnable, which
        // would otherwise have stopped a vibration begun by a title tap.
        VibratorManager.cancel(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.v(TAG, "onStop");
        // Clears the Handler again and closes any dialog the DialogManager is showing.
        mHandler.removeCallbacksAndMessages(null);
        mDialogManager.stopDialog();
    }

    @Override
    protected void onDestroy() {
        // Releases the connection of the WordsDatabase created in onCreate before the activity
        // goes away.
        mWordsDatabase.closeDatabaseConnection();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity through close(), so the custom exit transition is used.
        close();
    }

    @Override
    public void onClick(@NonNull final View view) {
        // Dispatches by view identity; a title tap does not vibrate at once but posts
        // mVibrationRunnable after mVibrateOffsetDelayMs.
        if (view.equals(mBtnNewGame)) {
            startGameModeSelector();
        }
        else if (view.equals(mIvCountryFlag)) {
            onCountryFlagClicked();
        }
        else if (view.equals(mIvUserConfig)) {
            startUserConfigurationDialog();
        }
        else if (view.equals(mIvHelp)) {
            help();
        }
        else if (view.equals(mIvTitle)) {
            mHandler.postDelayed(mVibrationRunnable, mVibrateOffsetDelayMs);
        }
    }

    /**
     * Handles the results of the dialogs started from this Activity :<BR>
     * <UL>
     * <LI>
     *      2004 : country dialog, in order to change locale
     * </LI>
     * <LI>
     *      9001 : Google sign in
     * </LI>
     * <LI>
     *      5645 : online features, in order to show Leaderboards or Achievements
     * </LI>
     * <LI>
     *      3793 : game mode dialog, in order to start a game
     * </LI>
     * <LI>
     *      8791 : update and locale changed dialogs
     * </LI>
     * <LI>
     *      25489 : user configuration dialog
     * </LI>
     * </UL>
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent intent) {

        // Each request code handles only its own result codes; unknown request codes fall through
        // with no effect.
        Logger.d(TAG, "onActivityResult.requestCode = " + requestCode + ", resultCode = " + resultCode);

        switch(requestCode) {

            case CountryDialog.REQUEST_CODE: {

                switch(resultCode) {

                    // Only RESULT_FIRST_USER carries a chosen locale; a cancel or any other result
                    // leaves the configuration as it is.
                    case RESULT_FIRST_USER: {

                        if (intent != null && intent.getExtras() != null) {
                            // The locale arrives as a Serializable extra and is cast back; this
                            // path passes true to updateConfigIfNeeded, while the saved-game path
                            // passes false.
                            Locale local = (Locale) intent.getExtras().get(CountryDialog.EXTRA_COUNTRY);
                            Discovery.updateConfigIfNeeded(this, local, true);
                            Logger.d(TAG, "user change locale for " + local);
                        }
                        break;
                    }
                }
                break;
            }

            case GoogleApiManager.GOOGLE_API_RC_SIGN_IN: {

                // The explicit sign-in attempt is over whatever its outcome, so the flag is
                // cleared before the result is read.
                mSignInClicked = false;
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

                // On success sign-in continues through signInSilently with this activity as
                // listener, whose outcome arrives in onSignIn.
                if (result.isSuccess()) {
                    // Sign in succeeded into Google Play Services
                    GoogleApiManager.signInSilently(this, this);
                } else {
                    // Bring up an error dialog to alert the user that sign-in failed
                    String message = result.getStatus().getStatusMessage();
                    // A null or empty status message falls back to the generic sign-in-failed
                    // string.
                    if (message == null || message.isEmpty()) {
                        message = getString(R.string.gamehelper_sign_in_failed);
                    }
                    BaseGameUtils.showActivityResultError(this, mDialogManager, requestCode, resultCode, message);
                }
                break;

            }
            case OnlineFeaturesDialog.REQUEST_CODE: {

                // The extras are tested in order and only the first one set to true acts; with
                // none set, nothing is shown.
                if (resultCode == RESULT_OK) {
                    if (intent.getBooleanExtra(OnlineFeaturesDialog.EXTRA_CLASSIC_LEADERBOARD, false)) {
                        GoogleApiManager.showScores(this, GameConfiguration.CONFIG_CLASSIC_GAME);
                    }
                    else if (intent.getBooleanExtra(OnlineFeaturesDialog.EXTRA_TIMER_LEADERBOARD, false)) {
                        GoogleApiManager.showScores(this, GameConfiguration.CONFIG_TIMER_GAME);
                    }
                    else if (intent.getBooleanExtra(OnlineFeaturesDialog.EXTRA_ACHIEVEMENTS, false)) {
                        GoogleApiManager.showAchievements(this);
                    }
                    else if (intent.getBooleanExtra(OnlineFeaturesDialog.EXTRA_GENERAL_LEADERBOARD, false)) {
                        GoogleApiManager.showScores(this, GameConfiguration.CONFIG_GENERAL_GAME);
                    }
                }
                break;

            }
            case GameModeDialog.REQUEST_CODE: {

                switch (resultCode) {

                    case RESULT_OK: {
                        // Classic, timer and demo are tested in that order; each path ends in
                        // startConfiguredGame, which finishes this activity.
                        if (intent.getBooleanExtra(GameModeDialog.EXTRA_NEW_CLASSIC_ACTION, false)) {
                            startClassicGame();
                        }
                        else if (intent.getBooleanExtra(GameModeDialog.EXTRA_NEW_TIMER_ACTION, false)) {
                            startTimerGame();
                        }
                        else if (intent.getBooleanExtra(GameModeDialog.EXTRA_DEMO_ACTION, false)) {
                            startDemoClassicGame();
                        }
                        break;
                    }
                }
                break;
            }
            case CustomDialog.REQUEST_CODE: {
                // Missing extras give identifier -1 and result Integer.MAX_VALUE, and the latter
                // never equals RESULT_OK, so a dialog without a result does nothing.
                if (intent != null && resultCode == RESULT_OK) {
                    final int identifier = intent.getIntExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, -1);
                    final int result = intent.getIntExtra(CustomDialog.EXTRA_RESULT, Integer.MAX_VALUE);
                    switch (identifier) {
                        case DialogManager.ALERT_DIALOG_UPDATE_AVAILABLE: {
                            if (result == RESULT_OK) {
                                // Start update activity
                                if (mUpdateManager != null) {
                                    // mUpdateManager is null when every onStart ran offline, and
                                    // then accepting the update does nothing.
                                    mUpdateManager.startUpdateIntent();
                                }
                            }
                            break;
                        }
                        case DialogManager.ALERT_DIALOG_ADJUST_LOCALE: {
                            if (result == RESULT_OK) {
                                // Update Locale/Config and start the game
                                Discovery.updateConfigIfNeeded(this, mConfiguration.getGameLocale(), false);
                                loadPreviousGame();
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case UserConfigDialog.REQUEST_CODE: {
                if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
                    final Bundle b = intent.getExtras();
                    // Only a result that holds the animation key toggles the firework and the
                    // title listener; any other result keeps the current state.
                    if (b.containsKey(UserConfigDialog.EXTRA_CONFIG_ANIMATION)) {
                        if (b.getBoolean(UserConfigDialog.EXTRA_CONFIG_ANIMATION)) {
                            startFireworkAnimationDelayed();
                            mIvTitle.setOnClickListener(this);
                        }
                        else {
                            stopFireworkAnimation();
                            mIvTitle.setOnClickListener(null);
                        }
                    }
                }
                break;
            }
        }
    }

    //============================================================================================//
    //                                      BTG DIALOG SETTINGS                                   //
    //============================================================================================//
    @Override
    public void onNetworkStateChanged(final boolean enabled) {
        // enabled is the network state from NetworkManager while connected is the Google sign-in
        // state; the scores and online match buttons need both.
        final boolean connected = GoogleApiManager.isSignedIn(this);
        Logger.v(TAG, "onNetworkStateChanged.enabled=" + enabled + " connected=" + connected);

        // Update buttons
        mBtnConnection.setEnabled(enabled && Discovery.sUserConfigGoogleGamesEnabled);
        mBtnScores.setEnabled(enabled && connected);
        mBtnOnlineMatches.setEnabled(enabled && connected);

        // Update the connection state
        if (enabled) {
            Logger.d(TAG, "Ask to connect to Google API client");
            if (connected) {
                String name = Discovery.getCurrentPlayerDisplayName(this);
                mTvConnectionState.setText(String.format(getString(R.string.connected_as), name));
                mBtnConnection.setText(R.string.button_disconnection);
                // Setting the tag to "1" makes the next tap on this button sign out.
                mBtnConnection.setTag("1");
                showUserPicture(true);
            }
            else {
                mTvConnectionState.setText(getString(R.string.offline));
                mBtnConnection.setText(R.string.button_connection);
                mBtnConnection.setTag("0");
                showUserPicture(false);
            }
            // Queued actions may run only while signed in; the next one is then requested, so a
            // reconnect drains whatever was buffered while offline.
            mOnlineBufferManager.setCanProcess(connected);

            // Perform any remaining online action if needed
            mOnlineBufferManager.performNextBufferedAction(this, this);
        }
        else {
            // Offline, processing is blocked even if still signed in, so queued actions wait for
            // the next state change; the connection button text and tag keep their last values.
            mOnlineBufferManager.setCanProcess(false); // avoid false positive
            mTvConnectionState.setText(getString(R.string.no_internet_connection));
            showUserPicture(false);
        }
    }

    //============================================================================================//
    //                                     BTG GAME SETTINGS                                      //
    //============================================================================================//

    private void startClassicGame() {
        // A new game discards the saved one: the cache is cleared, the field nulled and the reload
        // button disabled, so it cannot be resumed later.
        if (mConfiguration != null) {
            CacheManager.clearConfigCache(this);
            mConfiguration = null;
            mBtnReloadGame.setEnabled(false);
        }
        startConfiguredGame(new GameConfiguration(GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_NEW_GAME));
    }

    private void startTimerGame() {
        if (mConfiguration != null) {
            CacheManager.clearConfigCache(this);
            mConfiguration = null;
            mBtnReloadGame.setEnabled(false);
        }
        // With the cached state true, or absent and thus defaulting to true, the timer game starts
        // in demo mode instead of a new game.
        boolean demo = CacheManager.getTimerTutorialPlayState(this, true);
        if (!demo) {
            startConfiguredGame(new GameConfiguration(GameConfiguration.CONFIG_TIMER_GAME, GameConfiguration.CONFIG_NEW_GAME));
        }
        else {
            Logger.v(TAG, "startDemoTimerGame");
            startConfiguredGame(new GameConfiguration(GameConfiguration.CONFIG_TIMER_GAME, GameConfiguration.CONFIG_DEMO_GAME));
        }
    }

    /**
     * Unlike the classic and timer starts, this path keeps the saved game, so running the tutorial
     * does not erase it.
     */
    private void startDemoClassicGame() {
        if (mUpdateManager != null) {
            mUpdateManager.cancelTask();
        }
        Logger.v(TAG, "startDemoClassicGame");
        startConfiguredGame(new GameConfiguration(GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_DEMO_GAME));

    }

    /**
     * Common launch path for every mode: it stops any update task, passes the configuration to
     * GameActivity as an extra and then finishes this activity.
     */
    private void startConfiguredGame(final GameConfiguration configuration) {
        if (mUpdateManager != null) {
            mUpdateManager.cancelTask();
        }
        final Intent returnIntent = new Intent(this, GameActivity.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        returnIntent.putExtra(GameConfiguration.EXTRA_CONFIGURATION, configuration);
        startActivity(returnIntent);
        close();
    }

    //============================================================================================//
    //                                          UI SETTINGS                                       //
    //============================================================================================//

    // === ACTIONS === //

    public void startGameModeSelector() {
        // Also called from onClick for the new game button.
        Logger.d(TAG, "startGameModeSelector");
        // Until the tutorial state is stored as false (default true), the button skips the mode
        // dialog and runs the classic demo directly.
        if (CacheManager.getTutorialPlayState(this, true)) {
            // Start a tutorial game by default
            startDemoClassicGame();
        }
        else {
            Intent intent = new Intent(this, GameModeDialog.class);
            // The dialog receives whether a saved game exists and whether the network is up; its
            // choice returns under GameModeDialog.REQUEST_CODE.
            intent.putExtra(GameModeDialog.EXTRA_SAVED_GAME_EXISTS, mConfiguration != null);
            intent.putExtra(GameModeDialog.EXTRA_NETWORK_CONNECTED, NetworkManager.isConnected());
            startActivityForResult(intent, GameModeDialog.REQUEST_CODE);
        }
        // The transition override runs on both paths, including right after startConfiguredGame
        // has finished this activity.
        overridePendingTransition(R.anim.animation_game_mode_dialog_in, R.anim.animation_game_mode_dialog_out);
    }

    @SuppressWarnings("unused")
    public void loadPreviousGameSafe(@NonNull final View view) {
        Logger.d(TAG, "loadPreviousGameSafe");
        // If the saved game's locale differs from the device default, the user is asked first and
        // the answer comes back through onActivityResult; for example a game saved in French on a
        // device now set to English shows the dialog, while matching locales resume at once.
        if (mConfiguration != null && !mConfiguration.getGameLocale().equals(Locale.getDefault())) {
            mDialogManager.startLocaleChangedDialog(mConfiguration.getGameLocale());
        }
        else {
            loadPreviousGame();
        }
    }

    private void loadPreviousGame() {
        Logger.d(TAG, "loadPreviousGame");

        // Reloading a saved game unlocks the coffee break achievement
        GoogleApiManager.unlockCoffeeBreakAchievement(this);

        // Resumes the cached configuration as is, so the game continues where it was saved.
        startConfiguredGame(mConfiguration);
    }

    @SuppressWarnings("unused")
    public void showOnlineFeatures(@NonNull final View view) {
        Logger.d(TAG, "showOnlineFeatures");
        // Opens the chooser between leaderboards and achievements; its choice returns under
        // OnlineFeaturesDialog.REQUEST_CODE.
        Intent intent = new Intent(this, OnlineFeaturesDialog.class);
        startActivityForResult(intent, OnlineFeaturesDialog.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_game_mode_dialog_in, R.anim.animation_game_mode_dialog_out);
    }

    public void help() {
        Logger.v(TAG, "help requested");
        // Not started for a result, so nothing comes back to onActivityResult when help closes.
        final Intent returnIntent = new Intent(this, HelpDialog.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(returnIntent);
        overridePendingTransition(R.anim.animation_help_dialog_in, R.anim.animation_help_dialog_out);
    }

    @SuppressWarnings("unused")
    public void connection(@NonNull final View view) {
        Logger.d(TAG, "connection");
        // Tag "0" starts the interactive sign-in, whose result returns with GOOGLE_API_RC_SIGN_IN;
        // tag "1" signs out and resets the UI at once without waiting for a callback; any other
        // tag does nothing.
        if (view.getTag().equals("0")) {
            mSignInClicked = true;
            GoogleApiManager.startSignInIntent(this);
        }
        else if (view.getTag().equals("1")) {
            GoogleApiManager.signOut(this);

            mTvConnectionState.setText(getString(R.string.offline));
            mBtnScores.setEnabled(false);
            mBtnOnlineMatches.setEnabled(false);
            mBtnConnection.setText(R.string.button_connection);
            mBtnConnection.setTag("0");
            showUserPicture(false);
        }
    }

    // === DIALOGS === //

    /**
     * Shows the country dialog.<BR>
     * We're updating the config user locale at Discovery.updateConfigIfNeeded(...)
     */
    public void onCountryFlagClicked() {
        Logger.d(TAG, "country flag clicked");
        final Intent returnIntent = new Intent(this, CountryDialog.class);
        // Sends the current default locale; the chosen one returns under
        // CountryDialog.REQUEST_CODE and is applied there.
        returnIntent.putExtra(CountryDialog.EXTRA_COUNTRY, Locale.getDefault());
        startActivityForResult(returnIntent, CountryDialog.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_country_dialog_in, R.anim.animation_country_dialog_out);

    }

    /**
     * Starts device vibration for the configured pattern duration and the title shake, then
     * schedules the device vibration to stop after half the animation duration; with an 800 ms
     * animation it is cancelled 400 ms later. Removing any earlier cancel first keeps an older tap
     * from stopping the new vibration early.
     */
    private Runnable mVibrationRunnable = new Runnable() {
        @Override
        public void run() {

            // Vibrate Activity content
            int visibilityDurationTime = getResources().getInteger(R.integer.config_title_vibration_animation_duration_ms) / 2;
            int vibrateDuration = getResources().getInteger(R.integer.config_title_vibration_vibrate_pattern_duration);
            VibratorManager.mainTitleVibration(MainActivity.this, vibrateDuration);

            // Prepares vibrate effect stop
            mHandler.removeCallbacks(mCancelVibrationRunnable);
            mHandler.postDelayed(mCancelVibrationRunnable, visibilityDurationTime);
            mVibrationField.vibrate(mIvTitle);
        }
    };

    /**
     * Stops only the device vibration; the title shake started through mVibrationField is left to
     * run.
     */
    private Runnable mCancelVibrationRunnable = new Runnable() {
        @Override
        public void run() {
            VibratorManager.cancel(MainActivity.this);
        }
    };

    // === OTHERS === //

    private void startUserConfigurationDialog() {
        Logger.d(TAG, "startUserConfigurationDialog");
        // Its result returns under UserConfigDialog.REQUEST_CODE, where the animation setting is
        // applied.
        Intent intent = new Intent(this, UserConfigDialog.class);
        startActivityForResult(intent, UserConfigDialog.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_user_config_dialog_in, R.anim.animation_user_config_dialog_in);
    }

    private void close() {
        // The transition override is called after finish so that it applies to the transition
        // finish starts.
        this.finish();
        overridePendingTransition(R.anim.animation_main_activity_in, R.anim.animation_main_activity_out);
    }

    private void startFireworkAnimation() {
        // Skips when animations are disabled or an emission is running, so the delayed starts from
        // onResume, the layout listener and the config dialog never stack up.
        if (Discovery.sUserConfigAnimationsEnabled && !mParticuleSystemEmiting) {
            // A new particle system is created for each emission
            mParticuleSystem = new ParticleSystem(
                    this,
                    mTitleAnimationMaxParticules,
                    R.drawable.ic_star_white,
                    mTitleAnimationParticulesTimeToLive,
                    R.id.frameLayout_below_title
            ).setSpeedRange(mTitleAnimationMinSpeed, mTitleAnimationMaxSpeed);
            // Particles are emitted from the title view at the configured rate per second.
            mParticuleSystem.emit(mIvTitle, mTitleAnimationParticulePerSec);
            mParticuleSystemEmiting = true;
        }
    }

    private void startFireworkAnimationDelayed() {
        // Each call posts a new runnable; extra posts do no harm because startFireworkAnimation
        // checks the emitting flag.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startFireworkAnimation();
            }
        }, mFirstFireworkAnimationDelayMs);
    }

    private void stopFireworkAnimation() {
        // Also called from onPause when nothing is emitting; the flag is cleared so the next start
        // can emit again.
        mParticuleSystem.stopEmitting();
        mParticuleSystemEmiting = false;
    }

    @Override
    public void onSignIn(boolean success, @Nullable FirebaseUser user) {
        // Update Google Play user interface and
        // update the user information
        if (success) {
            // The user may be null and is handed on unchanged to onConnected.
            onConnected(user);
        }
        else {
            onConnectionFailed();
        }
    }


    @SuppressWarnings("ConstantConditions")
    private void onConnected(@Nullable final FirebaseUser user) {
        // Update Google Play user interface and
        // update the user information
        Logger.i(TAG, "Google Play Services : connected");
        // Builds the name from the Firebase user, while the other paths read it from Discovery
        // without one.
        final String name = Discovery.getCurrentPlayerDisplayName(this, user);
        Logger.d(TAG, "Google Play Services : player is " + name);
        // Mirrors the signed-in branch of onNetworkStateChanged, but reads the network state
        // directly instead of receiving it.
        mTvConnectionState.setText(String.format(getString(R.string.connected_as), name));

        showUserPicture(true);

        // Update Leaderboards button
        mBtnScores.setEnabled(NetworkManager.isConnected());
        mBtnOnlineMatches.setEnabled(NetworkManager.isConnected());

        mBtnConnection.setText(R.string.button_disconnection);
        mBtnConnection.setTag("1");

        // Only the user setting decides here; the network is assumed up because sign-in has just
        // succeeded.
        mBtnConnection.setEnabled(Discovery.sUserConfigGoogleGamesEnabled);

        // Allow buffered online actions
        mOnlineBufferManager.setCanProcess(NetworkManager.isConnected());

        // Perform any remaining online action if needed
        mOnlineBufferManager.performNextBufferedAction(this, this);

        // Launch score retrieving
        GoogleApiManager.retrieveUserOverallScore(this);
        // Asks for the overall score and the best score of both game modes after the UI is
        // updated.
        GoogleApiManager.retrieveUserBestScore(this, GameConfiguration.CONFIG_CLASSIC_GAME);
        GoogleApiManager.retrieveUserBestScore(this, GameConfiguration.CONFIG_TIMER_GAME);

        // Get scores from cache
        Logger.vv(TAG, "onConnected.user scores on cache :");

        // The cache reads return values that are not used here; the calls sit under the verbose
        // log heading for the cached scores.
        String id = Discovery.getCurrentPlayerId();
        CacheManager.getUserBestScore(this, id, GameConfiguration.CONFIG_CLASSIC_GAME);
        CacheManager.getUserBestScore(this, id, GameConfiguration.CONFIG_TIMER_GAME);
        CacheManager.getUserOverallScore(this, id);
    }

    private void onConnectionFailed() {
        mTvConnectionState.setText(getString(R.string.offline));

        showUserPicture(false);

        Logger.w(TAG, "Google Play Services : connection failed");

        // Reset the sign-in flags
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
        }
        mBtnConnection.setText(R.string.button_connection);
        mBtnConnection.setTag("0");

        // The button stays usable after a failure as long as the network is up and Google games
        // are enabled, so the user can retry.
        mBtnConnection.setEnabled(NetworkManager.isConnected() && Discovery.sUserConfigGoogleGamesEnabled);
        // The network is rechecked and queued online actions are blocked until a later sign-in
        // allows them again.
        NetworkManager.checkNetworkConnection(this);

        // Block buffered online actions
        mOnlineBufferManager.setCanProcess(false);
    }

    private void showUserPicture(boolean show) {
        // Showing moves the picture's layout weight away from the name text and hiding gives it
        // back; the visibility checks make each direction act only once, so repeated calls do not
        // keep shrinking or growing the text. Example: picture weight 1 and text weight 3 give
        // text 2 when shown and 3 again when hidden. A null picture URI leaves the picture hidden
        // and the weights unchanged.
        final Uri uri = show && mIvUserPicture.getVisibility() != View.VISIBLE ? Discovery.getCurrentPlayerPictureUri(this) : null;
        if (uri != null) {
            Picasso.with(this)
                    .load(uri.toString())
                    .into(mIvUserPicture);
            mIvUserPicture.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams paramsIvPicture = ((LinearLayout.LayoutParams)mIvUserPicture.getLayoutParams());
            LinearLayout.LayoutParams paramsTvName = ((LinearLayout.LayoutParams)mTvConnectionState.getLayoutParams());
            paramsTvName.weight -= paramsIvPicture.weight;
            mTvConnectionState.setLayoutParams(paramsTvName);
        }
        else if (!show && mIvUserPicture.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams paramsIvPicture = ((LinearLayout.LayoutParams)mIvUserPicture.getLayoutParams());
            mIvUserPicture.setVisibility(View.GONE);
            LinearLayout.LayoutParams paramsTvName = ((LinearLayout.LayoutParams)mTvConnectionState.getLayoutParams());
            paramsTvName.weight += paramsIvPicture.weight;
            mTvConnectionState.setLayoutParams(paramsTvName);
            // Clears the old picture so it does not reappear before a new one is loaded.
            mIvUserPicture.setImageURI(null);
        }
    }

    @Override
    public void onImageLoaded(boolean visible, boolean canBeDisplayed, Bitmap bmp, ImageView imageView, TextView textView) {
        // The bitmap is set only when both flags are true; otherwise the view keeps its current
        // image.
        if (visible && canBeDisplayed) {
            imageView.setImageBitmap(bmp);
        }
    }

    @Override
    public void onBufferedAction(final BufferedOnlineAction boa) {
        // Routes each queued action by subclass to the matching GoogleApiManager call, passing the
        // action and this listener so completion comes back to onOnlineActionPerformed; other
        // types are ignored.
        if (boa instanceof BufferedUserScore) {
            BufferedUserScore bus = ((BufferedUserScore)boa);
            GoogleApiManager.submitUserScoreAndShowLB(this, bus.mLeaderboard, bus.mScore, bus, this);
        }
        else if (boa instanceof BufferedAchievement) {
            BufferedAchievement ba = ((BufferedAchievement)boa);
            GoogleApiManager.unlockAchievement(this, ba.mAchievement, ba, this);
        }
        else if (boa instanceof BufferedIncrementalAchievement) {
            BufferedIncrementalAchievement bia = (BufferedIncrementalAchievement)boa;
            GoogleApiManager.incrementAchievement(this, bia.mAchievement, bia.mHowMuch, bia, this);
        }
    }

    @Override
    public void onOnlineActionPerformed(final BufferedOnlineAction boa) {
        // The finished action is removed before the next is requested, so the queue drains one
        // action at a time.
        mOnlineBufferManager.removeBufferedAction(this, boa);
        mOnlineBufferManager.performNextBufferedAction(this, this);
    }

    //============================================================================================//
    //                                      ANDROID SETTINGS                                      //
    //============================================================================================//

    /**
     * Called when the Locale change on the system settings.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Logger.v(TAG, "onConfigurationChanged");
        // The texts are reloaded before the superclass call so the new configuration's strings are
        // in place.
        reloadContentView();
        super.onConfigurationChanged(newConfig);
    }

    private void reloadContentView() {
        // Just in case the user change the system locale, without killing the Activity
        mBtnNewGame.setText(R.string.button_new_game);
        mBtnReloadGame.setText(R.string.button_load_previous_game);
        mBtnScores.setText(R.string.button_show_scores);
        mBtnOnlineMatches.setText(R.string.button_show_online_games);
        // The flag image goes back to the default drawable.
        mIvCountryFlag.setImageResource(R.drawable.ic_flag_default);

        // getString with a format argument here gives the same text as the String.format used
        // elsewhere.
        if (GoogleApiManager.isSignedIn(this)) {
            mBtnConnection.setText(R.string.button_disconnection);
            String name = Discovery.getCurrentPlayerDisplayName(this);
            mTvConnectionState.setText(getString(R.string.connected_as, name));
            showUserPicture(true);
        }
        else {
            mBtnConnection.setText(R.string.button_connection);
            mTvConnectionState.setText(R.string.offline);
            showUserPicture(false);
        }
    }
}
