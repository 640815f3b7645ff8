/*
 * An image view that shows its touch and selection state by scaling the colour and alpha channels
 * of its current drawable, rather than swapping images. onTouchEvent picks a look from the action
 * and from whether GestureUtils reports the finger inside; setSelected picks full or faded; and
 * all of these go through convert. A selected view stays at full colour through a touch. An
 * unselected one drops to half alpha while the finger is inside, and goes faded when the finger
 * moves or lifts outside. A lift inside shows full colour and calls performClick.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.braratec.beatthegrid.utils.GestureUtils;

public class SelectableImageView extends AppCompatImageView {

    public SelectableImageView(Context context) {
        super(context);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isFingerInside = GestureUtils.isFingerInside(this, event);
        if (event.getAction() == MotionEvent.ACTION_DOWN && isFingerInside) {
            if (isSelected()) {
                setImageDrawable(convertToEnabled(getDrawable()));
            } else {
                setImageDrawable(convertToTouched(getDrawable()));
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE && !isFingerInside) {
                if (isSelected()) {
                    setImageDrawable(convertToEnabled(getDrawable()));
                } else {
                    setImageDrawable(convertToDisabled(getDrawable()));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && isFingerInside) {
                if (isSelected()) {
                    setImageDrawable(convertToEnabled(getDrawable()));
                } else {
                    setImageDrawable(convertToTouched(getDrawable()));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && !isFingerInside) {
                if (isSelected()) {
                    setImageDrawable(convertToEnabled(getDrawable()));
                } else {
                    setImageDrawable(convertToDisabled(getDrawable()));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && isFingerInside) {
                // A lift inside restores full colour even when the view is unselected.
                setImageDrawable(convertToEnabled(getDrawable()));
                performClick();
                // Clicked here: the superclass gets a cancel instead, which clears the press
                // without a second click.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        // The superclass still gets every event, so the normal press handling runs too.
        return super.onTouchEvent(event);
    }

    /**
     * The filter goes on the drawable that is current now, so a drawable set later through
     * setImageDrawable shows unfiltered until the next touch or setSelected call.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setImageDrawable(convertToEnabled(getDrawable()));
        } else {
            setImageDrawable(convertToDisabled(getDrawable()));
        }
        super.setSelected(selected);
    }

    /**
     * Keeps the colours and halves the alpha.
     */
    private Drawable convertToTouched(Drawable d) {
        return convert(d, 1f, 1f, 1f, 0.5f);
    }

    /**
     * Dims RGB to 80% and alpha to 15%; a pixel at alpha 255 ends near 38.
     */
    private Drawable convertToDisabled(Drawable d) {
        return convert(d, 0.8f, 0.8f, 0.8f, 0.15f);
    }

    /**
     * Identity scale, which replaces either of the other filters.
     */
    private Drawable convertToEnabled(Drawable d) {
        return convert(d, 1f, 1f, 1f, 1f);
    }

    /**
     * The filter is applied to the mutated drawable, so views sharing its resource are not
     * tinted, and the same instance is returned. A null drawable, one never set, is left alone.
     */
    private Drawable convert(Drawable d, float r, float g, float b, float a) {
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(r, g, b, a);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        if (d != null) {
            d.mutate().setColorFilter(cf);
        }
        return d;
    }
}
