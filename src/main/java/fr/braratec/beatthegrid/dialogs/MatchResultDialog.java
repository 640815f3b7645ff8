/*
 * Shows the outcome of a one-against-one match from values passed as Intent extras: the two names,
 * the two scores and optional picture URIs. onCreate reads the extras and compares the two scores
 * to pick a win, loss or draw message. It writes each name and score with a singular or plural
 * unit, then loads both pictures through showUserPicture. Every exit path (the OK button, the back
 * key, or leaving the foreground through onStop) ends in finish, which adds the dialog's exit
 * animation.
 */
package fr.braratec.beatthegrid.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;
import fr.braratec.beatthegrid.widgets.StandardTextView;

/**
 * <p>
 * {@link Activity} used to display 1 vs 1 game result.
 * </p>
 */
public class MatchResultDialog extends Activity {

	/**
	 * Tag passed to Logger for this screen's messages.
	 */
	private static final String TAG = "MatchResultDialog";

	/**
	 * Resquest code to use to reach current activity.
	 */
	public static final int REQUEST_CODE = 6984;

	/**
	 * Keys the caller must use when filling the launch Intent: names are read as strings, image
	 * URIs as Parcelable Uri values and scores as ints.
	 */
	@SuppressWarnings("WeakerAccess") public static final String EXTRA_USER_NAME            = "extra.user_name";
	@SuppressWarnings("WeakerAccess") public static final String EXTRA_USER_IMAGE_URI       = "extra.user_image_uri";
	@SuppressWarnings("WeakerAccess") public static final String EXTRA_USER_SCORE           = "extra.user_score";
	@SuppressWarnings("WeakerAccess") public static final String EXTRA_OPPONENT_NAME        = "extra.opponent_name";
	@SuppressWarnings("WeakerAccess") public static final String EXTRA_OPPONENT_IMAGE_URI   = "extra.opponent_image_uri";
	@SuppressWarnings("WeakerAccess") public static final String EXTRA_OPPONENT_SCORE       = "extra.opponent_score";

	/**
	 * {@inheritDoc}
	 */
	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keep screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Request volume keys to adjust media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Without extras there is nothing to show, so the activity finishes before any layout is
		// inflated; all later view lookups depend on this early return.
		final Bundle extras = getIntent().getExtras();
		if (extras == null) {

			Logger.w(TAG, "null extra, finish activity");
			close();
			return;
		}

		// Set content view.
		setContentView(R.layout.dialog_match_result);

		// Adjust current dialog size, if necessary.
		WindowUtil.adjustWindowWidth(this, getWindow());

		final StandardTextView tvStatus             = findViewById(R.id.textView_match_status);
		final ImageView ivOpponentImage             = findViewById(R.id.imageView_opponent_image);
		final StandardTextView tvOpponentName       = findViewById(R.id.textView_opponent_name);
		final StandardTextView tvOpponentScore      = findViewById(R.id.textView_opponent_score);
		final ImageView ivPlayerImage               = findViewById(R.id.imageView_player_image);
		final StandardTextView tvPlayerName         = findViewById(R.id.textView_player_name);
		final StandardTextView tvPlayerScore        = findViewById(R.id.textView_player_score);

		// A missing key yields null for the names and URIs and 0 for the scores, so an absent
		// score counts as zero in the comparison below.
		final String userName         = extras.getString(EXTRA_USER_NAME);
		final Uri userImageUri        = extras.getParcelable(EXTRA_USER_IMAGE_URI);
		final int userScore           = extras.getInt(EXTRA_USER_SCORE);
		final String opponentName     = extras.getString(EXTRA_OPPONENT_NAME);
		final Uri opponentImageUri    = extras.getParcelable(EXTRA_OPPONENT_IMAGE_URI);
		final int opponentScore       = extras.getInt(EXTRA_OPPONENT_SCORE);

		// Only the relative order of the scores matters: 12 against 7 selects the win text, 7
		// against 12 the loss text, and equal scores the draw text.
		if (userScore > opponentScore)
			tvStatus.setText(getString(R.string.match_result_win));
		else if (userScore < opponentScore)
			tvStatus.setText(getString(R.string.match_result_loose));
		else
			tvStatus.setText(getString(R.string.match_result_null));

		tvOpponentName.setText(opponentName + " : ");
		tvPlayerName.setText(userName + " : ");

		// The plural unit is used only above 1, so scores of 0 and 1 read with the singular unit,
		// as in "1 point" or "0 point", while 2 gives the plural.
		tvOpponentScore.setText(opponentScore > 1 ?
				opponentScore + " " + getString(R.string.points) :
				opponentScore + " " + getString(R.string.point));
		tvPlayerScore.setText(userScore > 1 ?
				userScore + " " + getString(R.string.points) :
				userScore + " " + getString(R.string.point));

		showUserPicture(ivPlayerImage, userImageUri);
		showUserPicture(ivOpponentImage, opponentImageUri);
	}

	/**
	 * Loads the picture through Picasso when a URI is present; a null URI clears the view so that
	 * no earlier image remains.
	 */
	private void showUserPicture(final ImageView ivUserPicture, final Uri imageUri) {

		if (imageUri != null)
			Picasso.with(this).load(imageUri.toString()).into(ivUserPicture);
		else
			ivUserPicture.setImageURI(null);
	}

	/**
	 * Ok button click method.
	 */
	@SuppressWarnings("WeakerAccess")
	public void okayButton(View theButton) {

		// Referenced by the layout as a click handler; it closes without calling setResult, so the
		// caller gets the result already set, which by default is RESULT_CANCELED.
		close();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {

		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {

		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {

		super.onStop();
		// Finishing on stop means the dialog is not shown again after the user leaves it, for
		// example by switching apps.
		close();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Back reports a cancelled result before closing.
		setResult(RESULT_CANCELED);
		close();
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
		// Runs after super.finish so the custom animation pair replaces the default window
		// transition; close and onStop both route here, so each exit uses it.
		overridePendingTransition(R.anim.animation_game_mode_dialog_in,
								  R.anim.animation_game_mode_dialog_out);
	}
}
