/*
 * A button whose text always uses a FontsLoader font: the bold style maps to the bold text font
 * and every other style to the default one, whatever Typeface is passed.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import fr.braratec.beatthegrid.utils.FontsLoader;

public class StandardButton extends Button {

    public StandardButton(Context context) {
        super(context);
    }

    public StandardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardButton(final Context context, final AttributeSet attrs, final int defStyle) {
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
