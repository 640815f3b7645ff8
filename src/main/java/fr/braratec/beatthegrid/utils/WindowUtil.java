package fr.braratec.beatthegrid.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;

public class WindowUtil {

	
	/**
	 * Adjusts a {@link Window} width depending on the screen width and a configured ratio
	 * 
	 * @param context Current context of the application - Only use for resources
	 * @param window {@link Window} to adjust
	 */
	public static void adjustWindowWidth(Context context, Window window) {
		// Reads the ratio from a dimen resource, clamps it to 0..1, then sets width to screen
		// width times ratio, e.g. 1080 * 0.8 = 864.
		final TypedValue ratio = new TypedValue();
		context.getResources().getValue(R.dimen.config_dialog_width_ratio, ratio, true);
		float r = Math.min(ratio.getFloat(), 1);
		r = Math.max(r, 0);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Starting from a copy of the current attributes keeps every other window setting when the
		// new params are applied.
		params.copyFrom(window.getAttributes());
		params.width = (int) (Discovery.sScreenWidth * r);
		window.setAttributes(params);
	}
	
	
	
	/**
	 * Adjusts a {@link Window} width and height enforcing a 1:1 scale depending on the screen width and a configured ratio
	 * 
	 * @param context Current context of the application - Only use for resources
	 * @param window {@link Window} to adjust
	 */
	public static void adjustCountryWindow(Context context, Window window) {
		final TypedValue ratio = new TypedValue();
		context.getResources().getValue(R.dimen.config_country_dialog_ratio, ratio, true);
		float r = Math.min(ratio.getFloat(), 1);
		r = Math.max(r, 0);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(window.getAttributes());
		params.width = (int) (Discovery.sScreenWidth * r);
		// Height is set equal to the width, which forces a square window.
		params.height = params.width;
		window.setAttributes(params);
	}
	
	
	
	/**
	 * @param root Main view containing the dialog contents
	 * @param window Provides the minimal width for the layout
	 */
	public static void adjustGameMenuWindow(final Context context, final View root, final Window window) {
		// Sizing waits for layout so the decor view has a real height. Without a live observer,
		// nothing is adjusted.
		final ViewTreeObserver vto = root.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {

					// Removed first so the adjustment runs only once and the layout pass it
					// triggers does not fire it again.
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					final TypedValue ratio = new TypedValue();
					context.getResources().getValue(R.dimen.config_game_menu_dialog_ratio, ratio, true);
					float r = Math.min(ratio.getFloat(), 1);
					r = Math.max(r, 0);
					final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(window.getAttributes());
					final int exp = window.getDecorView().getHeight();
					final int max = (int) (Discovery.sScreenWidth * r);
					// Width takes the smaller of the decor height and screen width times ratio,
					// e.g. height 900 against a max of 864 gives 864.
					if (exp > max) {
						params.width = max;
					} else {
						params.width = exp;
					}
					Logger.i("TAG", "exp = " + exp + ", max = " + max + ", eff = " + params.width);
					window.setAttributes(params);
				}
			});
		}
	}
	
}
