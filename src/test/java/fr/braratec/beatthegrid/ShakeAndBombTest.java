package fr.braratec.beatthegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fr.braratec.beatthegrid.managers.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/**
 * A shake pulls the boxes' letters back once per gesture, and a bombed letter is reported once its
 * explosion is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndBombTest
{
	private Sensor mAccelerometer;
	private ShadowSensorManager mSensors;

	@Before
	public void setUp()
	{
		final Context context = RuntimeEnvironment.getApplication();
		TestSupport.registerSounds( context );
		// The walkthrough is done, so the mode dialog is shown and a plain classic game starts.
		CacheManager.saveTutorialPlayState( context, false );
		mAccelerometer = ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER );
		mSensors = shadowOf( (SensorManager) context.getSystemService( Context.SENSOR_SERVICE ) );
		// The sensor is added before the game starts, so the game finds an accelerometer when it
		// registers its listener.
		mSensors.addSensor( mAccelerometer );
	}

	@Test
	public void aShakeGesturePullsTheBoxLettersBackOnce() throws Exception
	{
		final ActivityController<GameActivity> controller = startClassicGame();
		final GameActivity game = controller.get();
		final TextView box = cell( game, "box_cell_idstr", 0 );

		tap( cell( game, "active_letter_cell_idstr", 0 ) );
		assertFalse( box.getText().toString().isEmpty() );

		// First strong reading of a gesture: the letters go back.
		shake();
		assertTrue( box.getText().toString().isEmpty() );

		// Another strong reading of the same gesture does nothing.
		tap( cell( game, "active_letter_cell_idstr", 1 ) );
		// 100 ms is well short of the calm second, so the next reading still counts as the same
		// gesture.
		idle( 100 );
		shake();
		assertFalse( box.getText().toString().isEmpty() );

		// After a calm second, a new gesture pulls them back again.
		idle( 1000 );
		shake();
		assertTrue( box.getText().toString().isEmpty() );

		// Paused, the game does not listen.
		tap( cell( game, "active_letter_cell_idstr", 2 ) );
		idle( 1000 );
		controller.pause();
		// After pause, only this reading arrives, and the letter tapped above must stay in its
		// box.
		shake();
		assertFalse( box.getText().toString().isEmpty() );
	}

	@Test
	public void aBombedLetterIsReportedAfterItsExplosion() throws Exception
	{
		final GameActivity game = startClassicGame().get();
		final TextView bombs = (TextView) game.findViewById( R.id.textView_bombs_notification );
		final TextView letter = cell( game, "active_letter_cell_idstr", 3 );
		final String bombsBefore = bombs.getText().toString();

		// Frames come with the clock, so the explosion takes its time.
		ShadowChoreographer.setPaused( true );
		game.findViewById( R.id.button_bomb ).performClick();
		tap( letter );
		// While it explodes, nothing is reported yet.
		idle( 500 );
		assertEquals( 0f, letter.getAlpha(), 0f );
		assertEquals( bombsBefore, bombs.getText().toString() );

		idle( 3000 );
		// The bomb counter drops by one only once the explosion is done.
		assertEquals( String.valueOf( Integer.parseInt( bombsBefore ) - 1 ), bombs.getText().toString() );
		// The letter is back at full scale and opacity, ready to be shown again.
		assertEquals( 1f, letter.getScaleX(), 0f );
		assertEquals( 1f, letter.getAlpha(), 0f );
	}

	/**
	 * Starts a classic game as the main screen does and waits until its letters are in place.
	 */
	private static ActivityController<GameActivity> startClassicGame() throws InterruptedException
	{
		final MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
		main.findViewById( R.id.button_start_game ).performClick();
		shadowOf( main ).receiveResult( shadowOf( main ).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra( "extra.new_classic_action", true ) );
		// The mode dialog's result makes the main screen start the game with a plain start.
		final ActivityController<GameActivity> controller = Robolectric.buildActivity( GameActivity.class, shadowOf( main ).getNextStartedActivity() ).setup();
		final GameActivity game = controller.get();

		// Waits up to 300 rounds for the eighth active cell to exist and hold a letter; a missing
		// cell counts as not ready.
		for( int i = 0; i < 300 && ( cell( game, "active_letter_cell_idstr", 7 ) == null || cell( game, "active_letter_cell_idstr", 7 ).getText().length() == 0 ); i++ )
		{
			// The grid is built on a background thread; until then the loading fragment has no cells.
			Thread.sleep( 10 );
			idle( 100 );
		}
		// Lets the letters' fall end.
		idle( 5000 );
		assertFalse( cell( game, "active_letter_cell_idstr", 7 ).getText().toString().isEmpty() );
		return controller;
	}

	private static TextView cell( Activity activity, String baseIdName, int index )
	{
		// Ids are numbered from 1: "box_cell_idstr" with index 0 looks up "box_cell_idstr1".
		final int id = activity.getResources().getIdentifier( baseIdName + ( index + 1 ), "id", activity.getPackageName() );
		return (TextView) activity.findViewById( id );
	}

	private static void tap( View view )
	{
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 1, 1, 0 ) );
		// Down and up 50 ms apart at (1,1), a tap just inside the view's top-left corner.
		view.dispatchTouchEvent( MotionEvent.obtain( now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0 ) );
		idle( 50 );
	}

	private void shake()
	{
		mSensors.sendSensorEventToListeners( SensorEventBuilder.newBuilder()
				.setSensor( mAccelerometer ).setValues( new float[] { 30f, 5f, 9.8f } ).build() );
		// Lets the work the listener posted to the main looper run.
		idle( 10 );
	}

	private static void idle( long ms )
	{
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
	}
}
