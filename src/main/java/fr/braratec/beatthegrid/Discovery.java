/*
 * Sets up process-wide state when the app process starts and keeps it in public static fields that
 * other code reads. onCreate runs the steps in a fixed order. It starts the logger, reapplies the
 * cached locale, records the network type and screen size, then works out the header, playboard
 * and footer screen percentages, then loads the user toggles and the FirebaseAuth instance. The
 * grid step reads the screen size, so it must come after getScreenDimensions. The static helpers
 * resolve the current player's id, name and picture from Firebase first, then from the last Google
 * Sign-In account, with fixed fallbacks.
 */
package fr.braratec.beatthegrid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.Locale;

public class Discovery extends Application {

    private static final String TAG = "Discovery";

    // --- DENSITY --- //
    private static final boolean DEBUG_DENSITY = false;
    /**
     * Extra value put under EXTRA_CONFIG_CHANGED on the intent that relaunches MainActivity after
     * updateConfigIfNeeded switches the locale.
     */
    public static final String LOCALE_CHANGED = "local_changed";
    public static final String EXTRA_CONFIG_CHANGED = "extra.config_changed";
    private static final int DEBUG_DENSITY_MS = 1000;

    // --- CONFIGURATION --- //
    // Device layout
    public static int sScreenWidth;
    /**
     * Pixel sizes of the default display, written by getScreenDimensions during onCreate and used
     * by computeGridRatioCompat.
     */
    public static int sScreenHeight;

    // Device features
    public static int sConfigScreenPercentGameHeader;
    /**
     * Percentages of the screen height, read from integer resources. computeGridRatioCompat may
     * raise the playboard value and lower the footer value by the same amount, so the three values
     * keep the same sum.
     */
    public static int sConfigScreenPercentGamePlayboard;
    public static int sConfigScreenPercentGameFooter;

    // --- GAMEPLAY --- //
    // Grid layout
    public static boolean sGridNeedAdjustment;

    private Handler mHandler;
    private Runnable mDensityLogger = new Runnable() {
        @Override
        public void run() {
        }
    };

    // --- USER CONFIG --- //
    public static boolean sUserConfigAnimationsEnabled;
    public static boolean sUserConfigSoundsEnabled;
    /**
     * Each toggle is the cached user choice, or the matching boolean resource when nothing has
     * been cached yet.
     */
    public static boolean sUserConfigVibrationsEnabled;
    public static boolean sUserConfigTutorialsEnabled;
    public static boolean sUserConfigGoogleGamesEnabled;

    // --- FIREBASE --- //
    public static FirebaseAuth sFirebaseAuth;

    @Override
    public void onCreate() {
        super.onCreate();

        // Init the logger
        Logger.initLogger(this);
        // Logging starts before every other step so that the steps after it can log.
        Logger.i(TAG, "--- START OF APPLICATION ---");

        // Re-apply previous selected language (usually before any calls to resources)
        updateConfigIfNeeded(this, CacheManager.getSelectedLocaleFromCache(this), false);

        // Init the current network type
        NetworkManager.initCurrentNetworkType(this);

        // Get current screen dimensions
        getScreenDimensions();

        // Computes grid ratio compat mode
        computeGridRatioCompat();

        // Get user config from cache
        getUserConfiguration();

        // Get the firebase authentication instance
        sFirebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated environments, so shutdown work placed
        // here will not run on real devices.
        Logger.i(TAG, "onTerminate");

        super.onTerminate();
    }

    // --- MISC CONFIGURATION --- //
    private void getScreenDimensions() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The size follows the orientation at startup, so width and height are swapped when the
        // app starts in landscape.
        display.getSize(size);
        sScreenWidth = size.x;
        sScreenHeight = size.y;
        Logger.d(TAG, "screen width is " + sScreenWidth + ", and screen height is " + sScreenHeight);
        Logger.i(TAG, "density indicator : " + getString(R.string.density_indicator));
    }

    private void getUserConfiguration() {
        Resources res = getResources();
        // These resource defaults are passed to CacheManager and are used only when no value for
        // that toggle has been cached.
        boolean defaultAnim = res.getBoolean(R.bool.config_user_default_animations_enabled);
        boolean defaultSound = res.getBoolean(R.bool.config_user_default_sounds_enabled);
        boolean defaultVib = res.getBoolean(R.bool.config_user_default_vibrations_enabled);
        boolean defaultTuto = res.getBoolean(R.bool.config_user_default_tutorials_enabled);
        boolean defaultGG = res.getBoolean(R.bool.config_user_default_google_games_enabled);
        sUserConfigAnimationsEnabled = CacheManager.getUserConfigAnimationsEnabled(this, defaultAnim);
        sUserConfigSoundsEnabled = CacheManager.getUserConfigSoundsEnabled(this, defaultSound);
        sUserConfigVibrationsEnabled = CacheManager.getUserConfigVibrationsEnabled(this, defaultVib);
        sUserConfigTutorialsEnabled = CacheManager.getUserConfigTutorialsEnabled(this, defaultTuto);
        sUserConfigGoogleGamesEnabled = CacheManager.getUserConfigGoogleGamesEnabled(this, defaultGG);
        Logger.v(TAG, "getUserConfiguration.animations = " + sUserConfigAnimationsEnabled);
        Logger.v(TAG, "getUserConfiguration.sounds = " + sUserConfigSoundsEnabled);
        Logger.v(TAG, "getUserConfiguration.vibrations = " + sUserConfigVibrationsEnabled);
        Logger.v(TAG, "getUserConfiguration.tutorials = " + sUserConfigTutorialsEnabled);
        Logger.v(TAG, "getUserConfiguration.googleGames = " + sUserConfigGoogleGamesEnabled);
    }

    private void computeGridRatioCompat() {
        // Get screen percent values for each game header
        sConfigScreenPercentGameHeader = getResources().getInteger(R.integer.config_screen_percent_game_header);
        sConfigScreenPercentGamePlayboard = getResources().getInteger(R.integer.config_screen_percent_game_playboard);
        sConfigScreenPercentGameFooter = getResources().getInteger(R.integer.config_screen_percent_game_footer);
        Logger.d(TAG, "grid ratio is " + sConfigScreenPercentGamePlayboard + "%");

        // Computing effective grid space
        int gridSpace = sScreenHeight * sConfigScreenPercentGamePlayboard / 100;
        Logger.d(TAG, "grid effective space is " + gridSpace);

        // Check if adjustment is required
        if (gridSpace >= sScreenWidth) {
            sGridNeedAdjustment = false;
            Logger.d(TAG, "grid will fit properly the screen, no adjustment needed");
        }
        else {
            // Display a debug message
            sGridNeedAdjustment = true;
            Logger.w(TAG, "grid will not fit properly the screen, adjustement needed");

            // Compute the new values for grid and footer
            int newGridRatio = 100 * sScreenWidth / sScreenHeight;
            int newGridRatioDiff = newGridRatio - sConfigScreenPercentGamePlayboard;
            Logger.i(TAG, "min grid ratio should be " + newGridRatio + "% (diff. is " + newGridRatioDiff + "%");
            sConfigScreenPercentGamePlayboard = newGridRatio;
            sConfigScreenPercentGameFooter -= newGridRatioDiff;
        }
    }

    // --- USER SPECIFIC CONFIGURATION --- //
    public static String getCurrentPlayerId() {
        // Returns the Firebase uid of the signed-in user, or the literal "unknown" when no user is
        // signed in.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            return firebaseUser.getUid();
        }
        return "unknown";
    }

    /**
     * Every branch of the two-argument overload returns a non-null string, so this method never
     * returns null in practice.
     */
    @Nullable
    public static String getCurrentPlayerDisplayName(Context context) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        return getCurrentPlayerDisplayName(context, firebaseUser);
    }

    @Nullable
    public static String getCurrentPlayerDisplayName(Context context, @Nullable FirebaseUser firebaseUser) {
        // A Firebase name that is null or empty falls through to the Google account, then to
        // "unknown".
        if (firebaseUser != null && !TextUtils.isEmpty(firebaseUser.getDisplayName())) {
            return firebaseUser.getDisplayName();
        }

        // The last Google account signed in on this device, or null if there is none.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount != null && !TextUtils.isEmpty(googleSignInAccount.getDisplayName())) {
            return googleSignInAccount.getDisplayName();
        }

        return "unknown";
    }

    @Nullable
    public static Uri getCurrentPlayerPictureUri(Context context) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Same order as the display name: the Firebase photo first, then the Google account photo.
        // Unlike the name, this returns null when neither has one.
        if (firebaseUser != null && null != firebaseUser.getPhotoUrl()) {
            Uri uri = firebaseUser.getPhotoUrl();
            Logger.v(TAG, "getCurrentPlayerPictureUri.uri = " + uri);
            return uri;
        }
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount != null && null != googleSignInAccount.getPhotoUrl()) {
            return googleSignInAccount.getPhotoUrl();
        }

        return null;
    }

    public static String getCurrentOponnent() {
        return "";
    }

    public static Uri getCurrentOpponnentPicture() {
        return null;
    }

    public static String getParticipantId() {
        return "";
    }

    @SuppressLint("NewApi")
    public static void updateConfigIfNeeded(Context context, Locale newLocal, boolean restartApp) {
        if (Locale.getDefault().equals(newLocal)) {
            return;
        }
        else {
            // The Configuration obtained from the resources is changed in place and then applied
            // through updateConfiguration, so lookups on these resources resolve in the new
            // locale.
            Configuration config = context.getResources().getConfiguration();
            Locale.setDefault(newLocal);
            // Configuration.setLocale only exists from API 17. Older releases get the public
            // locale field set directly instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(newLocal);
            }
            else {
                config.locale = newLocal;
            }
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            Logger.i(TAG, "updateConfig.locale=" + newLocal);
            // The locale is saved so that onCreate reapplies it on the next process start.
            CacheManager.saveSelectedLocaleOnCache(context, newLocal);
            // Restarting MainActivity with the extra lets it know that a locale change caused the
            // relaunch, so screens can be rebuilt with strings from the new locale.
            if (restartApp) {
                // Restart the app
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra(EXTRA_CONFIG_CHANGED, LOCALE_CHANGED);
                context.startActivity(mainIntent);
            }
        }
    }
}
