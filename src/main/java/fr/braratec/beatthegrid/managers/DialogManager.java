/*
 * Launches a CustomDialog activity from the held Activity, describing each dialog entirely through
 * Intent extras. Each builder first asks any open dialog to close, then sets the message, button
 * labels, a dialog identifier and the DialogInterface button code to report for each button, back
 * press and outside touch. startDialog then starts the activity for a result under
 * CustomDialog.REQUEST_CODE, so answers come back to the held activity's result handling. Progress
 * dialogs get no buttons and cannot be cancelled, so they stay up until stopDialog is called.
 */
package fr.braratec.beatthegrid.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.online.SharedGame;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.Locale;

/**
 * Utility class to manage custom alert dialogs.
 */
@SuppressLint("InflateParams")
public class DialogManager {

	// == Constants ==

	private static final String TAG = "DialogManager";

	/**
	 * Identifiers sent as EXTRA_DIALOG_IDENTIFIER so the result handling can tell which dialog
	 * answered; the online abort dialog reuses ALERT_DIALOG_QUIT_GAME rather than a constant of
	 * its own.
	 */
	public static final int ALERT_DIALOG_QUIT_GAME					= 2;
	public static final int ALERT_DIALOG_ADJUST_LOCALE				= 5;
	public static final int ALERT_DIALOG_ADJUST_ONLINE_LOCALE		= 8;
	public static final int ALERT_DIALOG_UPDATE_AVAILABLE			= 9;
	public static final int ALERT_DIALOG_ABORT_TIMER_GAME			= 10;


	// == Fields ==

	/** The associated context. */
	private Activity				mContext;



	// ==================================================================================
	// == Constructors ==
	// ==================================================================================

	public DialogManager(Activity context) {
		// startDialog and stopDialog tolerate a null activity, but every builder calls getString
		// on it before reaching them, so builders need a non-null activity.
		mContext = context;
	}



	// ==================================================================================
	// == Public methods ==
	// ==================================================================================


	// == Start custom dialogs with parameters ==
	// ==========================================


	public void startDialog(Intent intent) {
		// A finishing activity is skipped so no dialog is launched on top of a screen that is
		// closing.
		if (mContext != null && !mContext.isFinishing()) {
			mContext.startActivityForResult(intent, CustomDialog.REQUEST_CODE);
			// Called right after starting the activity so the custom enter and exit animations
			// replace the default transition for this launch.
			mContext.overridePendingTransition(R.anim.animation_game_mode_dialog_in, R.anim.animation_game_mode_dialog_out);
		}
	}

	/**
	 * Broadcasts a close request rather than holding a dialog reference; the broadcast is sent
	 * whether or not a dialog is showing, and a dialog listening for this action can close itself.
	 */
	public void stopDialog() {
		Logger.d(TAG, "launch intent to stop dialog");
		if (mContext != null) {
			Intent response = new Intent();
			response.setAction(CustomDialog.EXTRA_CLOSE_DIALOG);
			response.putExtra(CustomDialog.EXTRA_CLOSE_DIALOG, true);
			mContext.sendBroadcast(response);
		}
	}

	// == Progress ==

	private void startProgressDialog(String msg) {
		Logger.vv(TAG, "start progress dialog with message : " + msg);
		stopDialog();
		Intent intent = new Intent(mContext, CustomDialog.class);
		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, msg);
		// Not cancelable, so back and outside touches cannot dismiss it; it closes only through
		// stopDialog or a later builder's close request.
		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, false);
		intent.putExtra(CustomDialog.EXTRA_PROGRESS_DIALOG, true);
		startDialog(intent);
	}


	public void startOnlineGridProgressDialog() {
		startProgressDialog(mContext.getString(R.string.online_grid_loading_dialog_msg));
	}

	public void startOnlineProgressDialog() {
		startProgressDialog(mContext.getString(R.string.online_loading_dialog_msg));
	}

	public void startVersionCheckProgressDialog() {
		startProgressDialog(mContext.getString(R.string.update_check_in_progress));
	}


	// == Multi Buttons ==

	public void startAbortTimerDialog() {

		// Closing first means a progress dialog still on screen is asked to go away before this
		// one opens.
		stopDialog();

		Intent intent = new Intent(mContext, CustomDialog.class);

		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, mContext.getString(R.string.alert_quit_timer_game_msg));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_POSITIVE, mContext.getString(android.R.string.yes));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel));

		intent.putExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, ALERT_DIALOG_ABORT_TIMER_GAME);

		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
		// Back and outside touches both report BUTTON_NEGATIVE here, so they act exactly like
		// pressing cancel.
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_NEGATIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEGATIVE);

		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, true);

		startDialog(intent);
	}

	public void startAbortOnlineDialog() {

		stopDialog();

		Intent intent = new Intent(mContext, CustomDialog.class);

		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, mContext.getString(R.string.alert_abort_online_game_msg));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_POSITIVE, mContext.getString(android.R.string.yes));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel));

		intent.putExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, ALERT_DIALOG_QUIT_GAME);

		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
		// Unlike the timer abort dialog, back reports BUTTON_POSITIVE, so pressing back confirms
		// the abort while an outside touch still counts as cancel.
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEGATIVE);

		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, true);

		startDialog(intent);
	}

	public void startDifferentLocaleDialog(Locale currentOnlineGameLocale, TurnBasedMatch match, SharedGame sharedGame) {

		stopDialog();

		Intent intent = new Intent(mContext, CustomDialog.class);

		// The language name is upper-cased using the default locale and inserted into the message;
		// for example Locale.FRENCH under an English default gives "FRENCH".
		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, mContext.getString(R.string.alert_locale_is_different_msg, currentOnlineGameLocale.getDisplayLanguage().toUpperCase(Locale.getDefault())));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_POSITIVE, mContext.getString(android.R.string.yes));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel));

		intent.putExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, ALERT_DIALOG_ADJUST_ONLINE_LOCALE);

		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
		// Back and outside touches report BUTTON_NEUTRAL, which the result handling can treat
		// differently from an explicit cancel.
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEUTRAL);

		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, true);

		// The match and shared game travel with the intent so the result can be acted on without
		// the caller keeping them.
		intent.putExtra(CustomDialog.EXTRA_TURN_BASED_MATCH, match);
		intent.putExtra(CustomDialog.EXTRA_SHARED_GAME, sharedGame);

		startDialog(intent);
	}

	public void startLocaleChangedDialog(Locale newLocale) {

		stopDialog();

		Intent intent = new Intent(mContext, CustomDialog.class);

		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, mContext.getString(R.string.alert_locale_changed_msg, newLocale.getDisplayLanguage().toUpperCase(Locale.getDefault())));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_POSITIVE, mContext.getString(android.R.string.yes));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel));

		intent.putExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, ALERT_DIALOG_ADJUST_LOCALE);

		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEUTRAL);

		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, true);

		startDialog(intent);
	}

	public void startUpdateAvailableDialog(String oldVersionName, String newVersionName) {

		stopDialog();

		Intent intent = new Intent(mContext, CustomDialog.class);

		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, mContext.getString(R.string.update_available));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_POSITIVE, mContext.getString(android.R.string.yes));
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_NEGATIVE, mContext.getString(R.string.later));
		// Asks the dialog to show a do-not-show-again checkbox and passes both version names so it
		// can display or record them.
		intent.putExtra(CustomDialog.EXTRA_CHECKBOX_DO_NOT_SHOW_UPDATE_AGAIN, true);
		intent.putExtra(CustomDialog.EXTRA_NEW_VERSION_NUMBER, newVersionName);
		intent.putExtra(CustomDialog.EXTRA_CURRENT_VERSION_NUMBER, oldVersionName);

		intent.putExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, ALERT_DIALOG_UPDATE_AVAILABLE);

		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEUTRAL);

		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, true);

		startDialog(intent);
	}


	// == One button alerts ==

	public void startSimpleAlertDialog(String alertTxt) {

		stopDialog();

		Intent intent = new Intent(mContext, CustomDialog.class);

		intent.putExtra(CustomDialog.EXTRA_TEXT_CONTENT, alertTxt);
		// Only the positive label is set, so one button shows, yet all action codes are still
		// mapped for back and outside touches.
		intent.putExtra(CustomDialog.EXTRA_TEXT_BUTTON_POSITIVE, mContext.getString(android.R.string.ok));

		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEUTRAL, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_BACK, DialogInterface.BUTTON_NEUTRAL);
		intent.putExtra(CustomDialog.EXTRA_ACTION_ON_CLICK_OUTSIDE, DialogInterface.BUTTON_NEUTRAL);

		intent.putExtra(CustomDialog.EXTRA_CANCELABLE, true);

		startDialog(intent);
	}

	public void startAlreadyPlayedDialog() {
		startSimpleAlertDialog(mContext.getString(R.string.alert_already_played_msg));
	}

	public void startUpdateNOKDialog() {
		startSimpleAlertDialog(mContext.getString(R.string.update_error));
	}

	public void startNoUpdateDialog() {
		startSimpleAlertDialog(mContext.getString(R.string.update_not_available));
	}

}
