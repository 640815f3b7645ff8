/*
 * Robolectric tests of three image widgets, each built on its own activity: a ContrastImageView
 * made with no picture, a LoaderSkype measured with adjustSize set, and a SelectableImageView
 * turning one touch down and up into a click.
 */
package fr.braratec.beatthegrid.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.braratec.beatthegrid.R;

/**
 * The image views' own rules: the contrast view with no picture, the loader sized against its
 * parent, and a flag's tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageWidgetsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, already taken
     * through its lifecycle by setup().
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void contrastViewWithoutAPictureIsBuilt() {
        assertNull(new ContrastImageView(mActivity).getDrawable());
        // Goes through the attribute-set constructor with an empty set, which must still leave the
        // view without a drawable.
        assertNull(new ContrastImageView(mActivity, Robolectric.buildAttributeSet().build()).getDrawable());
    }

    @Test
    public void adjustedLoaderFollowsTheWidthWhenItsParentIsTallerThanThat() {
        final FrameLayout parent = new FrameLayout(mActivity);
        final LoaderSkype loader = new LoaderSkype(mActivity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adjustSize, "true").build());
        parent.addView(loader);
        parent.layout(0, 0, 200, 100);

        // Asked for exactly 50 by 80, the loader is expected to measure 50 by 50, taking the width
        // for both sides.
        loader.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        assertEquals(50, loader.getMeasuredWidth());
        assertEquals(50, loader.getMeasuredHeight());
    }

    @Test
    public void aTappedFlagClicksOnce() {
        final SelectableImageView flag = new SelectableImageView(mActivity);
        flag.setImageResource(R.drawable.ic_flag_fr);
        mActivity.setContentView(flag);
        // Runs the main looper's pending work so the view is attached and laid out before it is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-slot array lets the anonymous listener count clicks, since it can only capture
        // effectively final locals.
        final int[] clicks = {0};
        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks[0]++;
            }
        });

        final long now = SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart, so the pair reads as a tap.
        flag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        flag.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The framework may post the click to the main looper instead of calling it at once, so
        // the looper runs again before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }
}
