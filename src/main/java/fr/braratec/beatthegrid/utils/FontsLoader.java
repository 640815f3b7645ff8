/*
 * Creates the three custom typefaces from asset paths the first time one is requested, then serves
 * them from a static array. The FONT_ constants index both that array and sfontPath in the same
 * order.
 */
package fr.braratec.beatthegrid.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontsLoader {

	public static final int FONT_MAIN_TITLE		= 0;
	public static final int FONT_TEXT_DEFAULT	= 1;
	public static final int FONT_TEXT_BOLD		= 2;
	
	
	private static final int NUM_OF_CUSTOM_FONTS = 3;
	private static boolean fontsLoaded;
	private static Typeface[] fonts = new Typeface[NUM_OF_CUSTOM_FONTS];
	
	public static String[] sfontPath = {
		"fonts/R&C_font_default.otf",
		"fonts/CaviarDreams_font_default.ttf",
		"fonts/CaviarDreams_font_bold.ttf",
	};
	
	/**
	 * fontIndex must be in 0..2, or the array access throws.
	 */
	public static Typeface getTypeface(Context context, int fontIndex){
		if(!fontsLoaded){
			loadFonts(context);
		}
		return fonts[fontIndex];
	}
	

	private static void loadFonts(Context context){
		for (int i = 0; i < NUM_OF_CUSTOM_FONTS; i++) {
			fonts[i] = Typeface.createFromAsset(context.getAssets(), sfontPath[i]);
		}
		// The flag is set only after the loop finishes, so a failed load is retried on the next
		// request.
		fontsLoaded = true;
	}
}
