package fr.braratec.beatthegrid.widgets.vibrations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import fr.braratec.beatthegrid.R;

/**
 * Shakes views of an activity on screen. Nothing is added to the window: the view itself is moved
 * back and forth by its translation, so it keeps taking touches.
 */
public class VibrationField {

    // Largest offset in dp, and the number of back-and-forth moves in one vibration.
    private static final float AMPLITUDE    = 4f;
    private static final int   OSCILLATIONS = 12;

    private final long  mDurationMs;
    private final float mAmplitude;
    /**
     * One animator per instance, which is what lets a new shake cancel the running one.
     */
    private ValueAnimator mAnimator;

    private VibrationField(Activity activity) {
        mDurationMs = activity.getResources().getInteger(R.integer.config_title_vibration_animation_duration_ms);
        // 4 dp at density 3.0 gives 12 px.
        mAmplitude  = AMPLITUDE * activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Each call returns a new instance. Shakes started through different instances do not cancel
     * each other.
     */
    public static VibrationField attach2Window(Activity activity) {
        return new VibrationField(activity);
    }

    /**
     * Shakes the view with a fading amplitude, then puts it back in place. A new call restarts the
     * shake instead of adding to it.
     */
    public void vibrate(final View view) {
        if (mAnimator != null) {
            // Cancelling also runs onAnimationEnd, so the view is back at zero before the new
            // shake starts.
            mAnimator.cancel();
        }

        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(mDurationMs);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = animation.getAnimatedFraction();
                // 12 full sine periods over the duration. Halfway through, the amplitude has
                // fallen to half.
                final double phase = 2 * Math.PI * OSCILLATIONS * fraction;
                final float amplitude = mAmplitude * (1f - fraction);
                view.setTranslationX((float) (amplitude * Math.sin(phase)));
                // The vertical move runs at 0.7 of the phase and half the amplitude (at most 2
                // dp), so the path is not a straight line.
                view.setTranslationY((float) (amplitude * Math.sin(phase * 0.7) / 2));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs on cancel too, so every shake ends with the view in place.
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        });
        mAnimator.start();
    }
}
