package fr.braratec.beatthegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;

import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.dialogs.UserConfigDialog;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The check box of a settings row and of the update notice changes once per tap, whether the tap
 * lands on the box, on its label or on its row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingCheckBoxesTest
{
	@Test
	public void eachTapOnTheAnimationsRowTogglesTheSettingOnce()
	{
		final UserConfigDialog dialog = Robolectric.buildActivity( UserConfigDialog.class ).setup().get();
		final View row = dialog.getListView().getChildAt( 0 );
		final View box = row.findViewById( R.id.checkBox_config_value );
		// The box may open either way, so each expectation starts from its opening state instead
		// of a fixed value.
		final boolean opening = ( (Checkable) box ).isChecked();

		boolean expected = opening;
		// Box, then label, then row: each tap must flip the setting exactly once, so three taps
		// leave it opposite to how it opened.
		for( View tapped : new View[] { box, row.findViewById( R.id.textView_config_title ), row } )
		{
			tapped.performClick();
			expected = !expected;
			assertEquals( expected, ( (Checkable) box ).isChecked() );
			// The default passed is the opposite of the expected value, so this only passes when
			// the value was actually saved.
			assertEquals( expected, CacheManager.getUserConfigAnimationsEnabled( dialog, !expected ) );
			assertEquals( expected, Discovery.sUserConfigAnimationsEnabled );
			// The result holds the change only while the box differs from how it opened.
			assertEquals( expected != opening,
					shadowOf( dialog ).getResultIntent().hasExtra( UserConfigDialog.EXTRA_CONFIG_ANIMATION ) );
		}
	}

	@Test
	public void eachTapOnTheDoNotShowAgainOptionTogglesItOnce()
	{
		final Activity host = Robolectric.buildActivity( Activity.class ).setup().get();
		// The dialog is started for a result from the host, and the test builds it from that same
		// intent.
		new DialogManager( host ).startUpdateAvailableDialog( "1.0", "1.1" );
		final CustomDialog dialog = Robolectric.buildActivity( CustomDialog.class,
				shadowOf( host ).getNextStartedActivityForResult().intent ).setup().get();
		final View box = dialog.findViewById( R.id.checkBox_config_value );
		assertFalse( ( (Checkable) box ).isChecked() );

		boolean expected = false;
		for( View tapped : new View[] { box, dialog.findViewById( R.id.textView_config_title ),
				dialog.findViewById( R.id.checkBox_donot_show_update_again ) } )
		{
			tapped.performClick();
			expected = !expected;
			assertEquals( expected, ( (Checkable) box ).isChecked() );
			// Checked, this update is not offered again.
			assertEquals( !expected, CacheManager.getShowUpdateAgain( dialog, "1.0", "1.1" ) );
		}
	}
}
