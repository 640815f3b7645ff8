/*
 * Drives the app under Robolectric from the main screen into a game and through the walkthrough
 * screen, then checks the walkthrough's steps and the play states saved once it ends. Each test
 * starts a game from the main screen's start button, uses awaitWalkThrough to pump the main looper
 * until the game asks for TutorialActivity, and replays that request through walkThrough.
 * walkThrough's result code is then handed back to the game. The two tests differ only in the
 * stored tutorial state, which decides whether the start button opens the game at once or first
 * asks for a mode.
 */
package fr.braratec.beatthegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.widgets.tutorials.Tutorial;
import fr.braratec.beatthegrid.widgets.tutorials.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The first game and the first timer game run their walkthrough, and its result ends the demo.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest
{
	@Before
	public void setUp()
	{
		// Robolectric's media player needs media info for these raw sounds before it can prepare
		// them.
		TestSupport.registerSounds( RuntimeEnvironment.getApplication() );
		// Offline, so the main screen starts no update check.
		GameScreenTest.setNetwork( RuntimeEnvironment.getApplication(), false );
	}

	@Test
	public void firstNewGameWalksThroughTheDemoThenPlaysNormally() throws Exception
	{
		final MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
		// With no tutorial state saved yet, the start button opens GameActivity at once instead of
		// a screen started for a result.
		main.findViewById( R.id.button_start_game ).performClick();
		final Intent gameIntent = shadowOf( main ).getNextStartedActivity();
		assertEquals( GameActivity.class.getName(), gameIntent.getComponent().getClassName() );

		final GameActivity game = Robolectric.buildActivity( GameActivity.class, gameIntent ).setup().get();
		final ShadowActivity.IntentForResult started = awaitWalkThrough( game );
		final ArrayList<Tutorial> steps = started.intent.getParcelableArrayListExtra( "extra.walkthrough_list" );
		// welcome, ten highlighted targets, end
		assertEquals( 12, steps.size() );
		assertEquals( game.getString( R.string.tutorial_welcome ), steps.get( 0 ).getInfoText() );
		assertEquals( game.getString( R.string.tutorial_end ), steps.get( 11 ).getInfoText() );
		for( int i = 1; i <= 10; i++ )
		{
			// Only the ten middle steps are checked for a non-empty surround; the welcome and end
			// steps are not.
			assertTrue( "step " + i, steps.get( i ).getPositionToSurroundWidth() > 0 && steps.get( i ).getPositionToSurroundHeight() > 0 );
		}
		// The score step surrounds the score as laid out with the text it got just before.
		final View score = game.findViewById( R.id.textView_user_score );
		final int[] scoreOnScreen = new int[ 2 ];
		// Only the x position and the width are compared, so the score's vertical place is not
		// checked here.
		score.getLocationOnScreen( scoreOnScreen );
		assertEquals( game.getString( R.string.tutorial_score ), steps.get( 9 ).getInfoText() );
		assertEquals( scoreOnScreen[ 0 ], steps.get( 9 ).getPositionToSurroundX(), 0f );
		assertEquals( score.getWidth(), steps.get( 9 ).getPositionToSurroundWidth() );

		// Back does nothing in the demo; after the walkthrough's result it leaves the game.
		shadowOf( game ).clearNextStartedActivities();
		game.onBackPressed();
		assertNull( shadowOf( game ).getNextStartedActivity() );
		// Passing back the same intent lets the shadow match it to the request code it was started
		// with.
		shadowOf( game ).receiveResult( started.intent, walkThrough( started.intent, steps ), null );
		assertFalse( CacheManager.getTutorialPlayState( game, true ) );
		// Only the first-game state is cleared; the timer walkthrough stays pending for a later
		// timer game.
		assertTrue( CacheManager.getTimerTutorialPlayState( game, true ) );
		game.onBackPressed();
		assertEquals( MainActivity.class.getName(), shadowOf( game ).getNextStartedActivity().getComponent().getClassName() );
	}

	@Test
	public void firstTimerGameWalksThroughItsThreeSteps() throws Exception
	{
		// Marking the first walkthrough as played makes the start button open a mode choice for a
		// result instead of the game.
		CacheManager.saveTutorialPlayState( RuntimeEnvironment.getApplication(), false );
		final MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
		main.findViewById( R.id.button_start_game ).performClick();
		// Answers the mode choice with RESULT_OK and the timer extra, as if the timer game were
		// picked.
		shadowOf( main ).receiveResult( shadowOf( main ).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra( "extra.new_timer_action", true ) );
		final Intent gameIntent = shadowOf( main ).getNextStartedActivity();
		final GameConfiguration configuration = (GameConfiguration) gameIntent.getSerializableExtra( "extra.configuration" );
		assertEquals( 2, configuration.getGameType() );
		assertEquals( -3, configuration.getGameHistory() );

		final GameActivity game = Robolectric.buildActivity( GameActivity.class, gameIntent ).setup().get();
		final ShadowActivity.IntentForResult started = awaitWalkThrough( game );
		final ArrayList<Tutorial> steps = started.intent.getParcelableArrayListExtra( "extra.walkthrough_list" );
		assertEquals( 3, steps.size() );
		assertEquals( game.getString( R.string.tutorial_timer_view ), steps.get( 1 ).getInfoText() );
		assertTrue( steps.get( 1 ).getPositionToSurroundWidth() > 0 && steps.get( 1 ).getPositionToSurroundHeight() > 0 );

		shadowOf( game ).receiveResult( started.intent, walkThrough( started.intent, steps ), null );
		assertFalse( CacheManager.getTimerTutorialPlayState( game, true ) );
		// Finishing the timer walkthrough also turns off the shared tutorials flag.
		assertFalse( Discovery.sUserConfigTutorialsEnabled );
	}

	/**
	 * Lets the grid build and the delayed tutorial start run, and returns the walkthrough request.
	 */
	private static ShadowActivity.IntentForResult awaitWalkThrough( GameActivity game ) throws InterruptedException
	{
		// 300 rounds of a 10 ms real sleep and 100 ms of looper time bound the wait to about 30 s
		// of simulated time.
		for( int i = 0; i < 300; i++ )
		{
			// Other screens (the loading dialog) are started on the way.
			for( ShadowActivity.IntentForResult started = shadowOf( game ).getNextStartedActivityForResult(); started != null;
					started = shadowOf( game ).getNextStartedActivityForResult() )
			{
				// Every request started for a result in a round is drained, and any not aimed at
				// TutorialActivity is dropped.
				if( TutorialActivity.class.getName().equals( started.intent.getComponent().getClassName() ) )
				{
					// The game must start the walkthrough with request code 9854.
					assertEquals( 9854, started.requestCode );
					return started;
				}
			}
			// The grid is built on a background thread.
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
		}
		throw new AssertionError( "walkthrough not started" );
	}

	/**
	 * Runs the walkthrough screen, checks back is ignored and each step's text is shown, taps to
	 * the end and returns the result code it finished with.
	 */
	private static int walkThrough( Intent intent, ArrayList<Tutorial> steps )
	{
		// The walkthrough screen is built from the very intent the game sent, so it reads the same
		// step list.
		final TutorialActivity tutorial = Robolectric.buildActivity( TutorialActivity.class, intent ).setup().get();
		// The overlay is the first child of the content view, and its first child is the TextView
		// that shows the current step's text.
		final ViewGroup overlay = (ViewGroup) ( (ViewGroup) tutorial.findViewById( android.R.id.content ) ).getChildAt( 0 );
		// Back is pressed before any tap; the first pass of the loop then proves it did not finish
		// the screen.
		tutorial.onBackPressed();
		for( Tutorial step : steps )
		{
			assertFalse( tutorial.isFinishing() );
			assertEquals( step.getInfoText(), ( (TextView) overlay.getChildAt( 0 ) ).getText().toString() );
			// Each click advances one step, so after the last step's click the screen must be
			// finishing with RESULT_OK.
			overlay.performClick();
		}
		assertTrue( tutorial.isFinishing() );
		assertEquals( Activity.RESULT_OK, shadowOf( tutorial ).getResultCode() );
		return shadowOf( tutorial ).getResultCode();
	}
}
