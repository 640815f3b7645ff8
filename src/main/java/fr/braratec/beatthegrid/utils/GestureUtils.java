package fr.braratec.beatthegrid.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GestureUtils {

	/**
	 * Checks is a touch from a {@link MotionEvent} was done inside of a {@link View}
	 * 
	 * @param view {@link View} in which the touch is required to take place.
	 * @param event {@link MotionEvent} which contains the touch coordinates.
	 * @return A <code>boolean</code> flag indicating if the touch happens inside the {@link View}.
	 */
	public static boolean isFingerInside(View view, MotionEvent event) {
		// The coordinates are checked against the view's own size, so they are taken as relative
		// to the view's top-left corner. Edges count as inside.
		return 	event.getX() >= 0 &&
				event.getX() <= view.getWidth() &&
				event.getY() >= 0 &&
				event.getY() <= view.getHeight();
	}
	
	/**
	 * Checks is a touch from a {@link MotionEvent} was done inside of a {@link View}, considering view's margins.
	 * 
	 * @param view {@link View} in which the touch is required to take place.
	 * @param event {@link MotionEvent} which contains the touch coordinates.
	 * @return A <code>boolean</code> flag indicating if the touch happens inside the {@link View}.
	 */
	public static boolean isFingerInside(View view, RelativeLayout.LayoutParams params, MotionEvent event) {
		// Each margin widens the accepted area outward. A leftMargin of 10 accepts x down to -10,
		// and a rightMargin of 10 accepts up to width + 10.
		return 	event.getX() >= 0 - params.leftMargin &&
				event.getX() <= view.getWidth() + params.rightMargin &&
				event.getY() >= 0 - params.topMargin &&
				event.getY() <= view.getHeight() + params.bottomMargin;
	}
	
	/**
	 * Checks is a touch from a {@link MotionEvent} was done inside of a {@link View}, considering view's margins.
	 * 
	 * @param view {@link View} in which the touch is required to take place.
	 * @param event {@link MotionEvent} which contains the touch coordinates.
	 * @return A <code>boolean</code> flag indicating if the touch happens inside the {@link View}.
	 */
	public static boolean isFingerInside(View view, LinearLayout.LayoutParams params, MotionEvent event) {
		// Same widening by margins as the RelativeLayout version, but reading LinearLayout params.
		return 	event.getX() >= 0 - params.leftMargin &&
				event.getX() <= view.getWidth() + params.rightMargin &&
				event.getY() >= 0 - params.topMargin &&
				event.getY() <= view.getHeight() + params.bottomMargin;
	}
	
	/**
	 * Checks is a touch from a {@link MotionEvent} was done inside of a {@link View}, considering view's margins.
	 * 
	 * @param view {@link View} in which the touch is required to take place.
	 * @param event {@link MotionEvent} which contains the touch coordinates.
	 * @return A <code>boolean</code> flag indicating if the touch happens inside the {@link View}.
	 */
	public static boolean isFingerInside(View view, FrameLayout.LayoutParams params, MotionEvent event) {
		// Same widening by margins as the RelativeLayout version, but reading FrameLayout params.
		return 	event.getX() >= 0 - params.leftMargin &&
				event.getX() <= view.getWidth() + params.rightMargin &&
				event.getY() >= 0 - params.topMargin &&
				event.getY() <= view.getHeight() + params.bottomMargin;
	}
}
