/*
 * An image view forced to be square: the measured height is set to the resolved width, and
 * onSizeChanged passes the width as the height too.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. Under EXACTLY or AT_MOST the width is the spec size, and
        // under UNSPECIFIED it is the suggested minimum width; an exact width of 300 gives 300 by
        // 300.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Spec 0 is UNSPECIFIED with size 0, so this measures the view at its suggested minimum
        // width.
        measure(0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
