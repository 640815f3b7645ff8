package fr.braratec.beatthegrid.online.basegameutils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.managers.DialogManager;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.Locale;

/**
 * Various utility methods used by the samples.
 *
 */
public class BaseGameUtils {

    /**
     * Tag for the logs
     */
    private static final String TAG = "BaseGameUtils";

    /* DIALOGS UTILITY METHODS */

    /**
     * Shows an alert with OK button and given message on the given activity.
     *
     * @param activity  The activity to show the alert within
     * @param dialogMgr Manager to show the alert dialog
     * @param message   The alert to show
     */
    public static void showAlert(Activity activity, DialogManager dialogMgr, String message) {
        // The activity parameter is not used here; the dialog manager alone decides where the
        // alert appears.
        dialogMgr.startSimpleAlertDialog(message);
    }

    /* GOOGLE APIs UTILITY METHODS */

    /**
     * Tries to resolve a connection failure. If the result has a resolution, the
     * resolution activity is started; otherwise an alert with the given message is shown.
     *
     * @param activity          Activity to host the dialog
     * @param dialogMgr         Manager to help with dialogs
     * @param apiClient         The Api Client used for the sign in
     * @param resolvedCode      REQUEST_RESOLVE_ERR to communicate resolution for connection failure
     * @param resolutionMessage in case of Connection failure
     * @return If the resolution was started
     */
    public static boolean resolveConnectionFailure(final Activity activity, final DialogManager dialogMgr, final GoogleApiClient apiClient, ConnectionResult connectionResult,
                                                   int resolvedCode,
                                                   String resolutionMessage) {
        if (connectionResult.hasResolution()) {
            try {
                // Hands the failure to the platform resolution flow; the result comes back to the
                // activity under resolvedCode, so the caller must match that code in its activity
                // result handling.
                connectionResult.startResolutionForResult(activity, resolvedCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                apiClient.connect();
            }
        } else {
            // not resolvable... so show an error message
            BaseGameUtils.showAlert(activity, dialogMgr, resolutionMessage);
            // Only the unresolvable branch shows the alert; a failed resolution intent reconnects
            // silently instead.
            return false;
        }
        // Reached only when the resolution intent could not be sent; the reconnect above then
        // produces a fresh ConnectionResult.
        return false;
    }

    /**
     * Check that the developer has properly set up the game.
     *
     * @param activity  Activity used to read the package name and resources
     * @param dialogMgr Manager to show the alert dialog
     * @param resIds    String resource ids that must not be placeholders
     * @return true if no problem was found
     */
    public static boolean verifySampleSetup(Activity activity, DialogManager dialogMgr, int... resIds) {
        // Did the developer forget to change the package name?
        StringBuilder problems = new StringBuilder();
        // This header is shown only if at least one problem is appended below; otherwise the
        // builder is discarded.
        problems.append("The following set up problems were found:\n\n");

        boolean problemFound = false;
        // A package still under the sample namespace counts as a setup problem.
        if (activity.getPackageName().startsWith("com.google.example.games")) {
            problemFound = true;
            problems.append(
                    "- Package name cannot be com.google.*. You need to "
                            + "change the sample's package name to your own package.")
                    .append("\n");
        }

        // Did the developer forget to properly set up the IDs in ids.xml?
        for (int id : resIds) {
            // The check is case-insensitive, so any casing of the placeholder marker is caught; it
            // uses the default locale for lowercasing.
            if (activity.getString(id).toLowerCase(Locale.getDefault()).contains("replaceme")) {
                problemFound = true;
                problems.append("- You must replace all placeholder IDs in the ids.xml file by your "
                        + "project's IDs.")
                        .append("\n");
                // One placeholder is enough to report the problem, so the message appears once
                // however many ids are wrong.
                break;
            }
        }

        // Are there resource problems?
        if (problemFound) {
            problems.append("\n\nThese problems may prevent the app from working properly.");
            showAlert(activity, dialogMgr, problems.toString());
            return false;
        }

        // Also true when resIds is empty and the package name is acceptable.
        return true;
    }

    /**
     * Shows an alert matching the given activity result code.
     *
     * @param activity     Activity used to read the messages
     * @param dialogmgr    Manager to show the alert dialog
     * @param requestCode  The request code of the activity result
     * @param responseCode The response code of the activity result
     * @param message      Message shown for any other response code
     */
    public static void showActivityResultError(Activity activity, DialogManager dialogmgr, int requestCode, int responseCode, String message) {
        // Without an activity neither the strings nor the alert can be obtained, so the failure is
        // only logged.
        if (activity == null) {
            Logger.e(TAG, "*** No Activity. Can't show failure dialog!");
            return;
        }
        // Only the response code is inspected; requestCode does not change which message is shown.
        switch (responseCode) {
            case 10002:
                showAlert(activity, dialogmgr, activity.getString(R.string.gamehelper_sign_in_failed));
                break;
            case 10003:
                showAlert(activity, dialogmgr, activity.getString(R.string.gamehelper_license_failed));
                break;
            case 10004:
                showAlert(activity, dialogmgr, activity.getString(R.string.gamehelper_app_misconfigured));
                break;
            default:
                // Any response code other than the three handled above falls back to the caller's
                // message.
                showAlert(activity, dialogmgr, message);
                break;
        }
    }
}
