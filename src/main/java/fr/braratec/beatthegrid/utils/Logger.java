/*
 * Gates android.util.Log behind seven static flags that are read from boolean resources, one flag
 * per level. Every method logs only when its own flag is set, and the three verbose tiers all
 * write through Log.v. The flags default to false, so nothing is logged until initLogger has run.
 */
package fr.braratec.beatthegrid.utils;

import android.content.Context;
import android.util.Log;

import fr.braratec.beatthegrid.R;

public class Logger {

	private static boolean VVVERBOSE;
	private static boolean VVERBOSE;
	private static boolean VERBOSE;
	private static boolean DEBUG;
	private static boolean INFO;
	private static boolean WARNING;
	private static boolean ERROR;
	
	/**
	 * Call this once with any Context before logging. Calling it again re-reads every flag from
	 * resources.
	 */
	public static void initLogger(Context context) {
		VVVERBOSE	= context.getResources().getBoolean(R.bool.config_logger_vvverbose);
		VVERBOSE	= context.getResources().getBoolean(R.bool.config_logger_vverbose);
		VERBOSE		= context.getResources().getBoolean(R.bool.config_logger_verbose);
		DEBUG		= context.getResources().getBoolean(R.bool.config_logger_debug);
		INFO		= context.getResources().getBoolean(R.bool.config_logger_info);
		WARNING		= context.getResources().getBoolean(R.bool.config_logger_warning);
		ERROR		= context.getResources().getBoolean(R.bool.config_logger_error);
	}
	
	/**
	 * vvv, vv and v differ only in their gating flag. Each flag comes from its own resource, so
	 * turning on one tier does not turn on the others.
	 */
	public static void vvv(String tag, String msg) {
		if (VVVERBOSE) {
			Log.v(tag, msg);
		}
	}
	
	public static void vvv(String tag, String msg, Throwable tr) {
		if (VVVERBOSE) {
			Log.v(tag, msg, tr);
		}
	}
	
	public static void vv(String tag, String msg) {
		if (VVERBOSE) {
			Log.v(tag, msg);
		}
	}
	
	public static void vv(String tag, String msg, Throwable tr) {
		if (VVERBOSE) {
			Log.v(tag, msg, tr);
		}
	}
	
	public static void v(String tag, String msg) {
		if (VERBOSE) {
			Log.v(tag, msg);
		}
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if (VERBOSE) {
			Log.v(tag, msg, tr);
		}
	}
	
	/**
	 * The levels are not nested: DEBUG being true says nothing about VERBOSE or INFO.
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(tag, msg, tr);
		}
	}
	
	public static void i(String tag, String msg) {
		if (INFO) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (INFO) {
			Log.i(tag, msg, tr);
		}
	}
	
	public static void w(String tag, String msg) {
		if (WARNING) {
			Log.w(tag, msg);
		}
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if (WARNING) {
			Log.w(tag, msg, tr);
		}
	}
	
	/**
	 * Errors are gated too, so a false error resource silences Log.e calls made through this
	 * class.
	 */
	public static void e(String tag, String msg) {
		if (ERROR) {
			Log.e(tag, msg);
		}
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if (ERROR) {
			Log.e(tag, msg, tr);
		}
	}
}
