/*
 * A text view that swaps any requested typeface for a FontsLoader font: the bold text font for the
 * bold style, the default text font for any other style. It is also the base of SquareTextView.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import fr.braratec.beatthegrid.utils.FontsLoader;

public class StandardTextView extends AppCompatTextView {

    public StandardTextView(Context context) {
        super(context);
    }

    public StandardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(final Typeface typeface, final int style) {
        if (style == Typeface.BOLD) {
            super.setTypeface(FontsLoader.getTypeface(getContext(), FontsLoader.FONT_TEXT_BOLD));
        } else {
            super.setTypeface(FontsLoader.getTypeface(getContext(), FontsLoader.FONT_TEXT_DEFAULT));
        }
    }
}
