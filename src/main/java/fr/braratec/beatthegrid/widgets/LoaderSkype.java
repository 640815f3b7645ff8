/*
 * Image view whose background is the animation_loader_skype drawable, measured as a square and
 * started on every measure pass. With adjustSize set and a parent present, the smaller of the
 * parent height and the width spec size decides which spec drives both sides. Otherwise the width
 * spec is used for both.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import fr.braratec.beatthegrid.R;

public class LoaderSkype extends AppCompatImageView {

    /**
     * Comes from the adjustSize attribute and is false when the view is created from code.
     */
    private boolean mAdjustSize;

    public LoaderSkype(Context context) {
        super(context);

        mAdjustSize = false;

        setBackgroundResource(R.drawable.animation_loader_skype);
    }

    public LoaderSkype(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoaderSkype);

        mAdjustSize = a.getBoolean(R.styleable.LoaderSkype_adjustSize, false);

        a.recycle();

        setBackgroundResource(R.drawable.animation_loader_skype);
    }

    public LoaderSkype(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoaderSkype, defStyle, 0);

        mAdjustSize = a.getBoolean(R.styleable.LoaderSkype_adjustSize, false);

        a.recycle();

        setBackgroundResource(R.drawable.animation_loader_skype);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (getParent() != null && mAdjustSize) {

            // Compares the parent's pixel height with the size part of the width spec.
            if (((View) getParent()).getHeight() < MeasureSpec.getSize(widthMeasureSpec)) {
                // Passing the height spec as both specs makes the view square on the height.
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            }
            else {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }

        }
        else {
            // Without adjustment, the width spec drives both sides.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        // The background animation is started whenever the view is measured, and only when the
        // background is an AnimationDrawable.
        if (getBackground() instanceof AnimationDrawable) {
            final AnimationDrawable a = (AnimationDrawable) getBackground();
            if (a != null) {
                a.start();
            }
        }
    }
}
