/*
 * Applies a colour matrix filter to the image drawable set from XML, using the contrast attribute
 * (default 1.0) as the scale of the alpha channel while red, green and blue keep a scale of 1.
 * Only the drawable present when the constructor runs gets the filter; images set later are not
 * touched.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import fr.braratec.beatthegrid.R;

public class ContrastImageView extends AppCompatImageView {

    public ContrastImageView(Context context) {
        super (context);

        // Without attributes no drawable is set yet, so getDrawable() returns null here and
        // contrast leaves it alone.
        setImageDrawable(contrast(getDrawable(), 1.0f));
    }

    public ContrastImageView(Context context, AttributeSet attrs) {

        super (context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContrastImageView);

        setImageDrawable(contrast(getDrawable(), a.getFloat(R.styleable.ContrastImageView_contrast, 1.0f)));

        a.recycle();
    }

    public ContrastImageView(Context context, AttributeSet attrs, int defStyle) {

        super (context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContrastImageView, defStyle, 0);

        setImageDrawable(contrast(getDrawable(), a.getFloat(R.styleable.ContrastImageView_contrast, 1.0f)));

        a.recycle();
    }

    /**
     * setScale multiplies each channel by its factor, so a value of 0.5 halves every pixel's alpha
     * and 1.0 leaves the image unchanged.
     */
    private Drawable contrast(Drawable drawable, Float contrast) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1, 1, 1, contrast);

        // The drawable is mutated first, so views sharing its resource keep their own look.
        if (drawable != null) {
            drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        return drawable;
    }
}
