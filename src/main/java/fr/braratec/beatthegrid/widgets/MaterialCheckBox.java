package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Check box with the platform's checked and unchecked look that does not toggle itself on click:
 * a click only calls its click listener, which sets the new state. It is not an
 * android.widget.CheckBox, so click handlers that leave a CheckBox to toggle itself toggle this one
 * too.
 */
public class MaterialCheckBox extends CompoundButton {

    /**
     * Chains to the three-argument constructor with no attributes and the check box style.
     */
    public MaterialCheckBox(Context context) {
        this(context, null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // Takes the platform check box style, so it looks like a CheckBox without being one.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing, so that performClick only reaches the click listener.
     */
    @Override
    public void toggle() {
    }
}
