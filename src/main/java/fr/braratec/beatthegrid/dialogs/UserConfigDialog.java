/*
 * Lets the user switch five settings (animations, sounds, vibrations, tutorials and Google Play
 * Games) and reports to the caller which ones changed. onCreate snapshots the current values from
 * static fields in Discovery and builds two parallel lists, titles and values. Their fixed order
 * gives the indices that the row click listener uses as case numbers. Each click saves the setting
 * at once through CacheManager and updates the Discovery field. It also keeps an extras bundle
 * holding only the settings that now differ from the snapshot. The result starts as
 * RESULT_CANCELED, becomes RESULT_OK with those extras after the first click, and back or onStop
 * keeps it as it stands.
 */
package fr.braratec.beatthegrid.dialogs;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.online.GoogleApiManager;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;
import fr.braratec.beatthegrid.widgets.MaterialCheckBox;
import fr.braratec.beatthegrid.widgets.StandardTextView;

import java.util.LinkedList;

/**
 * <p>
 * {@link ListActivity} used to display and modify
 * user config for the current game session and
 * for next launches.
 * </p>
 */
public class UserConfigDialog extends ListActivity {

	/**
	 * Tag for this screen's Logger calls.
	 */
	private static final String TAG = "UserConfigDialog";

	/**
	 * Request code to use to reach current activity.
	 */
	public static final int REQUEST_CODE = 25489;

	/**
	 * A new animation mode is selected.
	 */
	public static final String EXTRA_CONFIG_ANIMATION         = "extra.animations";
	/**
	 * A new sounds mode is selected.
	 */
	public static final String EXTRA_CONFIG_SOUNDS            = "extra.sounds";
	/**
	 * A new vibration mode is selected.
	 */
	public static final String EXTRA_CONFIG_VIBRATIONS        = "extra.vibrations";
	/**
	 * A new tutorials mode is selected.
	 */
	public static final String EXTRA_CONFIG_TUTORIALS         = "extra.tutorials";
	/**
	 * A new Google Play Games mode is selected.
	 */
	public static final String EXTRA_CONFIG_GOOGLE_GAMES      = "extra.google";

	/**
	 * Values at opening. Each new value is compared with these so the result carries only the
	 * settings that differ from the start.
	 */
	private boolean mStartConfigAnimation;
	private boolean mStartConfigSounds;
	private boolean mStartConfigVibrations;
	private boolean mStartConfigTutorials;
	private boolean mStartConfigGoogle;

	/**
	 * Accumulates the changed settings; its content is copied into mResult's extras after every
	 * click.
	 */
	private Bundle mResultExtras;
	private Intent mResult;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keep screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Request volume keys to adjust media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set content view.
		setContentView(R.layout.dialog_user_config);
		// Until a row is clicked, the caller sees a cancellation, even if the dialog closes right
		// away.
		setResult(RESULT_CANCELED);
		mResultExtras = new Bundle();
		mResult = new Intent();

		// Adjust current dialog size, if necessary.
		WindowUtil.adjustWindowWidth(UserConfigDialog.this, getWindow());

		// init start config values.
		mStartConfigAnimation = Discovery.sUserConfigAnimationsEnabled;
		mStartConfigSounds = Discovery.sUserConfigSoundsEnabled;
		mStartConfigVibrations = Discovery.sUserConfigVibrationsEnabled;
		mStartConfigTutorials = Discovery.sUserConfigTutorialsEnabled;
		mStartConfigGoogle = Discovery.sUserConfigGoogleGamesEnabled;

		// The order of these additions fixes each row's position, and the click listener maps
		// positions 0 to 4 to settings in this same order; reordering here requires reordering the
		// switch cases.
		final LinkedList<String> titleList = new LinkedList<>();
		final LinkedList<Boolean> valueList = new LinkedList<>();

		titleList.add(getString(R.string.config_animations));
		valueList.add(mStartConfigAnimation);
		titleList.add(getString(R.string.config_sounds));
		valueList.add(mStartConfigSounds);
		titleList.add(getString(R.string.config_vibrations));
		valueList.add(mStartConfigVibrations);
		titleList.add(getString(R.string.config_tutorials));
		valueList.add(mStartConfigTutorials);
		titleList.add(getString(R.string.config_google_games));
		valueList.add(mStartConfigGoogle);

		final ConfigAdapter adapter = new ConfigAdapter(this, titleList, valueList);
		getListView().setAdapter(adapter);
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
		// Leaving the foreground ends the dialog with the result set so far.
		close();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Close current activity, keeping the result set so far.
	 */
	@Override
	public void onBackPressed() {

		// Back sets no result of its own, so the caller gets RESULT_CANCELED if nothing was
		// clicked, or RESULT_OK with the changed settings otherwise.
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
		// Runs after super.finish so this dialog's own animation pair replaces the default
		// transition on every exit.
		overridePendingTransition(R.anim.animation_user_config_dialog_in,
								  R.anim.animation_user_config_dialog_out);
	}


	/**
	 * Binds each title and its boolean to a row made of a text view and a check box. The values
	 * list is shared with the click listener, which writes toggled values back into it.
	 */
	public class ConfigAdapter extends ArrayAdapter<String> {

		/**
		 * Holds a row's views in the row's tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder {

			StandardTextView tvTitle;
			MaterialCheckBox cbValue;
		}

		private Context context;
		private final LinkedList<String> titles;
		private final LinkedList<Boolean> values;

		ConfigAdapter(Context context, LinkedList<String> titles, LinkedList<Boolean> values) {

			// The resource id -1 is never used for inflation, because getView inflates
			// dialog_user_config_row itself; titles gives the adapter its item count.
			super(context, -1, titles);

			this.context = context;
			this.titles = titles;
			this.values = values;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {

			ViewHolder viewHolder;
			StandardTextView tvTitle;
			MaterialCheckBox cbValue;

			// A recycled row already carries its ViewHolder. A new row is inflated without being
			// attached to the parent, because the list view attaches it.
			if (convertView != null) {

				viewHolder = (ViewHolder) convertView.getTag();

				tvTitle = viewHolder.tvTitle;
				cbValue = viewHolder.cbValue;

			} else {

				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.dialog_user_config_row, parent, false);
				viewHolder = new ViewHolder();

				tvTitle = convertView.findViewById(R.id.textView_config_title);
				viewHolder.tvTitle = tvTitle;

				cbValue = convertView.findViewById(R.id.checkBox_config_value);
				viewHolder.cbValue = cbValue;

				convertView.setTag(viewHolder);
			}

			tvTitle.setText(titles.get(position));
			// The click handler keeps the values list up to date, so a recycled row shows the
			// toggled value.
			cbValue.setChecked(values.get(position));
			// The position stored in the tag is how the click listener knows which setting a check
			// box belongs to, including after the row is reused for another position.
			cbValue.setTag(position);

			Logger.d(TAG, titles.get(position) + " " + values.get(position) + " " + position);

			// New listeners are attached on every bind, replacing those from the row's previous
			// position. All three toggle the same check box, so a click anywhere on the row has
			// one effect.
			cbValue.setOnClickListener(new OnRowClickListener(cbValue));
			tvTitle.setOnClickListener(new OnRowClickListener(cbValue));
			convertView.setOnClickListener(new OnRowClickListener(cbValue));

			return convertView;
		}

		/**
		 * Applies a click on a row, its title or its check box to the shared values list, to
		 * storage, to the Discovery field and to the activity result.
		 */
		private class OnRowClickListener implements View.OnClickListener {

			private MaterialCheckBox cb;

			OnRowClickListener(MaterialCheckBox cb) {
				this.cb = cb;
			}

			@Override
			public void onClick(View view) {

				// The check box toggles itself, other views toggle it here.
				if (!(view instanceof CheckBox)) {
					cb.setChecked(!cb.isChecked());
				}

				final boolean isChecked = cb.isChecked();
				Logger.v(TAG, "onTouch.isChecked : " + isChecked + ", tag : " + cb.getTag());
				// The tag gives the row position, which is used both to update the shared list
				// and, below, to choose the setting.
				values.set((int) cb.getTag(), isChecked);

				switch ((int) cb.getTag()) {

					case 0: // Animations
						CacheManager.saveUserConfigAnimationsEnabled(UserConfigDialog.this,
								isChecked);
						Discovery.sUserConfigAnimationsEnabled = isChecked;
						// For example, if animations started enabled and the user unchecks them,
						// the key is put as false; checking them again matches the start value, so
						// the key is removed and the result no longer lists it.
						if (isChecked != mStartConfigAnimation) {
							mResultExtras.putBoolean(EXTRA_CONFIG_ANIMATION, isChecked);
						} else if (mResultExtras.containsKey(EXTRA_CONFIG_ANIMATION)) {
							mResultExtras.remove(EXTRA_CONFIG_ANIMATION);
						}
						break;

					case 1: // Sounds
						CacheManager.saveUserConfigSoundsEnabled(UserConfigDialog.this,
								isChecked);
						Discovery.sUserConfigSoundsEnabled = isChecked;
						if (isChecked != mStartConfigSounds) {
							mResultExtras.putBoolean(EXTRA_CONFIG_SOUNDS, isChecked);
						} else if (mResultExtras.containsKey(EXTRA_CONFIG_SOUNDS)) {
							mResultExtras.remove(EXTRA_CONFIG_SOUNDS);
						}
						break;

					case 2: // Vibrations
						CacheManager.saveUserConfigVibrationsEnabled(UserConfigDialog.this,
								isChecked);
						Discovery.sUserConfigVibrationsEnabled = isChecked;
						if (isChecked != mStartConfigVibrations) {
							mResultExtras.putBoolean(EXTRA_CONFIG_VIBRATIONS, isChecked);
						} else if (mResultExtras.containsKey(EXTRA_CONFIG_VIBRATIONS)) {
							mResultExtras.remove(EXTRA_CONFIG_VIBRATIONS);
						}
						break;

					case 3: // Tutorial
						CacheManager.saveUserConfigTutorialsEnabled(UserConfigDialog.this,
								isChecked);
						Discovery.sUserConfigTutorialsEnabled = isChecked;
						if (isChecked != mStartConfigTutorials) {
							mResultExtras.putBoolean(EXTRA_CONFIG_TUTORIALS, isChecked);
						} else if (mResultExtras.containsKey(EXTRA_CONFIG_TUTORIALS)) {
							mResultExtras.remove(EXTRA_CONFIG_TUTORIALS);
						}
						break;

					case 4: // Google Play Games
						CacheManager.saveUserConfigGoogleGamesEnabled(UserConfigDialog.this,
								isChecked);
						Discovery.sUserConfigGoogleGamesEnabled = isChecked;
						// Turning Google Play Games off also signs the player out at once; turning
						// it on only records the choice.
						if (!isChecked) {
							GoogleApiManager.signOut(UserConfigDialog.this);
						}
						if (isChecked != mStartConfigGoogle) {
							mResultExtras.putBoolean(EXTRA_CONFIG_GOOGLE_GAMES, isChecked);
						} else {
							if (mResultExtras.containsKey(EXTRA_CONFIG_GOOGLE_GAMES)) {
								mResultExtras.remove(EXTRA_CONFIG_GOOGLE_GAMES);
							}
						}
						break;

					// A position above 4 matches no setting, yet the values list is still updated
					// and the result is still set.
					default:
						break;
				}

				// The current extras bundle replaces the result's extras on every click, so the
				// result always reflects the latest state.
				mResult.replaceExtras(mResultExtras);
				// Even when every setting is back at its start value, the result is RESULT_OK,
				// only with no setting keys.
				setResult(RESULT_OK, mResult);
			}
		}
	}
}
