/*
 * Static helpers that play vibration patterns for game events through the system Vibrator service.
 * Each pattern method does nothing unless Discovery.sUserConfigVibrationsEnabled is set. Each one
 * also cancels any running vibration before starting its own, so a new event replaces the looping
 * title vibration or any earlier pattern.
 */
package fr.braratec.beatthegrid.managers;

import android.content.Context;
import android.os.Vibrator;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.utils.Logger;

public class VibratorManager
{
	private static final String TAG = "VibratorManager";

	/**
	 * Pattern arrays alternate wait and vibrate durations, starting with a wait; this is the wait
	 * before each pulse.
	 */
	private static final long LEAD_IN_MS = 0L;

	/**
	 * Stops whatever vibration is running, regardless of the user setting.
	 */
	public static void cancel( Context context )
	{
		Vibrator vibrator = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
		vibrator.cancel();
	}

	public static void mainTitleVibration( Context context, int timeMs )
	{
		Logger.i( TAG, "mainTitleVibration requested" );
		if( Discovery.sUserConfigVibrationsEnabled )
		{
			// With timeMs 200, the motor waits 5 ms, vibrates 200 ms, then loops.
			long[] patern = { 5L, timeMs };
			Vibrator vibrator = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.cancel();
			// repeats from index 0 until cancelled
			vibrator.vibrate( patern, 0 );
		}
	}

	public static void bombVibration( Context context, int timeMs )
	{
		Logger.i( TAG, "bombVibration requested" );
		if( Discovery.sUserConfigVibrationsEnabled )
		{
			long[] patern = { LEAD_IN_MS, timeMs };
			Vibrator vibrator = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.cancel();
			// A repeat index of -1 plays the pattern once.
			vibrator.vibrate( patern, -1 );
		}
	}

	public static void hurryUpVibration( Context context, int timeMs )
	{
		Logger.i( TAG, "hurryUpVibration requested" );
		if( Discovery.sUserConfigVibrationsEnabled )
		{
			// Three pulses with zero gaps between them: with timeMs 100 this vibrates for about
			// 300 ms in a row.
			long[] patern = { LEAD_IN_MS, timeMs, LEAD_IN_MS, timeMs, LEAD_IN_MS, timeMs };
			Vibrator vibrator = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.cancel();
			vibrator.vibrate( patern, -1 );
		}
	}
	public static void timerEndedVibration( Context context, int timeMs )
	{
		Logger.i( TAG, "timerEndedVibration requested" );

		if( Discovery.sUserConfigVibrationsEnabled )
		{
			long[] patern = { LEAD_IN_MS, timeMs };
			Vibrator vibrator = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.cancel();
			vibrator.vibrate( patern, -1 );
		}
	}

	public static void shakeActionVibration( Context context, int timeMs )
	{
		Logger.i( TAG, "shakeActionVibration requested" );

		if( Discovery.sUserConfigVibrationsEnabled )
		{
			long[] patern = { LEAD_IN_MS, timeMs };
			Vibrator vibrator = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.cancel();
			vibrator.vibrate( patern, -1 );
		}
	}
}
