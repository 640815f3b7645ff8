/*
 * Square text button that sizes itself the same way as the image form button. A one-shot global
 * layout listener records the parent size, and onMeasure sets both sides to the measured width or
 * height, switching axis when the square would overflow the other parent dimension. It reads form,
 * formFrom and autoAdjust from the FormButton attribute set. The background shape is applied from
 * the layout listener, so it appears only after the first global layout and not at construction.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.Logger;

public class FormButtonText extends StandardTextView {

    private static final String TAG = "FormButtonText";

    public static final int ADJUST_FROM_WIDTH  = 0;
    public static final int ADJUST_FROM_HEIGHT = 1;

    /**
     * Background shape code, 0, 1 or 2; any other value leaves the background unchanged.
     */
    private int     mForm;
    /**
     * Driving axis: ADJUST_FROM_WIDTH when created from code, ADJUST_FROM_HEIGHT by default from
     * XML, and onMeasure may switch it.
     */
    private Integer mFormFrom;
    /**
     * Stays zero until the first global layout, which keeps onMeasure from auto adjusting until
     * then.
     */
    private int     mParentHeight;
    private int     mParentWidth;
    private boolean mAutoAdjust;

    public FormButtonText(Context context) {

        super(context);

        mForm         = 0;
        mFormFrom     = ADJUST_FROM_WIDTH;
        mParentHeight = 0;
        mParentWidth  = 0;
        mAutoAdjust   = true;

        registerGlobalLayoutListener();
    }

    public FormButtonText(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormButton);

        mForm         = a.getInt(R.styleable.FormButton_form, 0);
        mFormFrom     = a.getInteger(R.styleable.FormButton_formFrom, ADJUST_FROM_HEIGHT);
        mAutoAdjust   = a.getBoolean(R.styleable.FormButton_autoAdjust, true);
        mParentHeight = 0;
        mParentWidth  = 0;

        a.recycle();

        registerGlobalLayoutListener();
    }

    public FormButtonText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormButton, defStyle, 0);

        mForm         = a.getInt(R.styleable.FormButton_form, 0);
        mFormFrom     = a.getInteger(R.styleable.FormButton_formFrom, ADJUST_FROM_HEIGHT);
        mAutoAdjust   = a.getBoolean(R.styleable.FormButton_autoAdjust, true);
        mParentHeight = 0;
        mParentWidth  = 0;

        a.recycle();

        registerGlobalLayoutListener();
    }

    private void registerGlobalLayoutListener() {

        ViewTreeObserver vto = getViewTreeObserver();

        // If the observer is not alive, no listener is added, the parent size stays zero and
        // form() is never called.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Removing itself first makes the size capture and form() happen once.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    if (FormButtonText.this.getParent() != null) {

                        mParentWidth  = ((View) FormButtonText.this.getParent()).getWidth();
                        mParentHeight = ((View) FormButtonText.this.getParent()).getHeight();
                    }

                    // form() has no guard of its own and runs once only because the listener was
                    // removed above.
                    form();
                }
            });
        }
    }

    private void form() {

        // form
        switch (mForm) {
            case 0:
                setBackgroundResource(R.drawable.button_background);
                break;
            case 1:
                setBackgroundResource(R.drawable.circle_button_background);
                break;
            case 2:
                setBackgroundResource(R.drawable.bomb_background);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // check which adjustment is needed
        if (mAutoAdjust && mParentHeight != 0 && mParentWidth != 0) {

            // If the width-based side exceeds the parent height, the axis switches to height; the
            // height-based side is checked the same way against the parent width. A switch
            // persists.
            if (mFormFrom != ADJUST_FROM_HEIGHT) {

                int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
                if (w > mParentHeight) {

                    mFormFrom = ADJUST_FROM_HEIGHT;

                    Logger.e(TAG, "not enough place from width");
                }

            }
            else {

                int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
                if (h > mParentWidth) {

                    mFormFrom = ADJUST_FROM_WIDTH;

                    Logger.e(TAG, "not enough place from height");
                }
            }
        }

        // Unlike the image button, no padding is set here, so the text keeps the padding it
        // already has.
        if (mFormFrom != ADJUST_FROM_HEIGHT) {

            int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int h = w;

            setMeasuredDimension(w, h);

            Logger.vvv(TAG, "Adjust view from height : w=" + widthMeasureSpec + ", h=" + heightMeasureSpec + ", new_w="
                    + w + ", new_h=" + h);
        }
        else {

            int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            int w = h;

            setMeasuredDimension(w, h);

            Logger.vvv(TAG, "Adjust view from height : w=" + widthMeasureSpec + ", h=" + heightMeasureSpec + ", new_w="
                    + w + ", new_h=" + h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Both sides given to the superclass equal the driving axis, so the square matches
        // onMeasure.
        if (mFormFrom != ADJUST_FROM_HEIGHT) {
            super.onSizeChanged(w, w, oldw, oldh);
        }
        else {
            super.onSizeChanged(h, h, oldw, oldh);
        }
    }
}
