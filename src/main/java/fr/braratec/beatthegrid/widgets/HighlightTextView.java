/*
 * Adds a custom highlit drawable state to its parent text view class, so state-list drawables and
 * colours can react when setHighlit toggles it.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.util.AttributeSet;

import fr.braratec.beatthegrid.R;

public class HighlightTextView extends SquareTextView {

    private static final int[] HIGHLIT_STATE = {R.attr.state_highlit};

    private boolean mHighlit;

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the merged highlit state fits.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mHighlit) {
            mergeDrawableStates(drawableState, HIGHLIT_STATE);
        }
        return drawableState;
    }

    public boolean isHighlit() {
        return mHighlit;
    }

    public void setHighlit(boolean highlit) {
        mHighlit = highlit;
        // Rebuilds the drawable state so the change shows at once.
        refreshDrawableState();
    }
}
