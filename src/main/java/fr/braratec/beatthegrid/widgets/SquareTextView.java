/*
 * A StandardTextView, with its fonts, made square by measuring the height as equal to the resolved
 * width.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class SquareTextView extends StandardTextView {

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text's own height is not consulted, so the view does not grow taller for long text;
        // the height spec is ignored as well.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
