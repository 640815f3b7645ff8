/*
 * A text view that always uses the main title font from FontsLoader, whatever typeface or style is
 * requested.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import fr.braratec.beatthegrid.utils.FontsLoader;

public class TitleTextView extends AppCompatTextView {

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(final Typeface typeface, final int style) {
        if (style == Typeface.BOLD) {
            super.setTypeface(FontsLoader.getTypeface(getContext(), FontsLoader.FONT_MAIN_TITLE));
        } else {
            super.setTypeface(FontsLoader.getTypeface(getContext(), FontsLoader.FONT_MAIN_TITLE));
        }
    }
}
