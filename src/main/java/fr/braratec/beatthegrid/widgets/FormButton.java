/*
 * Square image button whose side follows either its measured width or its measured height, with
 * its background shape and icon chosen from the integer form and type attributes. A one-shot
 * global layout listener records the parent's width and height. Once both are known, onMeasure can
 * switch the driving axis when the square would not fit the other parent dimension. onMeasure then
 * sets the square size and an even padding that leaves mIconSize of the side to the icon, and it
 * applies the drawables on the first pass. onSizeChanged reports the squared size to the
 * superclass.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.Logger;

public class FormButton extends AppCompatImageView {

    private static final String TAG = "FormButton";

    public static final int ADJUST_FROM_WIDTH  = 0;
    public static final int ADJUST_FROM_HEIGHT = 1;

    /**
     * Icon code from the type attribute; form() maps codes 1 to 13 to images.
     */
    private int     mType;
    /**
     * Background shape code, 0, 1 or 2; form() maps these to drawables.
     */
    private int     mForm;
    /**
     * Axis that drives the square side, ADJUST_FROM_WIDTH or ADJUST_FROM_HEIGHT; onMeasure may
     * change it.
     */
    private Integer mFormFrom;
    /**
     * Fraction of the side given to the icon, which onMeasure turns into padding.
     */
    private Float   mIconSize;
    /**
     * Set once the drawables are applied, so later measure passes skip form().
     */
    private boolean mFormSet;
    /**
     * Stays zero until the first global layout, and while either parent size is zero the auto
     * adjustment is skipped.
     */
    private int     mParentHeight;
    private int     mParentWidth;
    private boolean mAutoAdjust;

    public FormButton(Context context) {

        super(context);

        mForm         = 0;
        mType         = 0;
        mIconSize     = 1.0f;
        // Buttons created from code follow their width, while XML buttons default to their height.
        mFormFrom     = ADJUST_FROM_WIDTH;
        mParentHeight = 0;
        mParentWidth  = 0;
        mAutoAdjust   = true;

        registerGlobalLayoutListener();
    }

    public FormButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormButton);

        mType         = a.getInt(R.styleable.FormButton_type, 0);
        mForm         = a.getInt(R.styleable.FormButton_form, 0);
        mIconSize     = a.getFloat(R.styleable.FormButton_iconSize, 1.0f);
        mFormFrom     = a.getInteger(R.styleable.FormButton_formFrom, ADJUST_FROM_HEIGHT);
        mAutoAdjust   = a.getBoolean(R.styleable.FormButton_autoAdjust, true);
        mParentHeight = 0;
        mParentWidth  = 0;

        a.recycle();

        registerGlobalLayoutListener();
    }

    public FormButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormButton, defStyle, 0);

        mType         = a.getInt(R.styleable.FormButton_type, 0);
        mForm         = a.getInt(R.styleable.FormButton_form, 0);
        mIconSize     = a.getFloat(R.styleable.FormButton_iconSize, 1.0f);
        mFormFrom     = a.getInteger(R.styleable.FormButton_formFrom, ADJUST_FROM_HEIGHT);
        mAutoAdjust   = a.getBoolean(R.styleable.FormButton_autoAdjust, true);
        mParentHeight = 0;
        mParentWidth  = 0;

        a.recycle();

        registerGlobalLayoutListener();
    }

    private void registerGlobalLayoutListener() {

        ViewTreeObserver vto = getViewTreeObserver();

        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener is removed at once, so the parent size is captured only on the
                    // first global layout and never updated.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    if (FormButton.this.getParent() != null) {
                        mParentWidth  = ((View) FormButton.this.getParent()).getWidth();
                        mParentHeight = ((View) FormButton.this.getParent()).getHeight();
                    }
                }
            });
        }
    }

    /**
     * Form or type codes that match no case leave the background or image as it was, and type 0
     * sets no image.
     */
    private void form() {

        if (mFormSet) {
            return;
        }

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

        // type
        switch (mType) {
            case 1:
                setImageResource(R.drawable.icon_validate_selector);
                break;
            case 2:
                setImageResource(R.drawable.icon_back_selector);
                break;
            case 3:
                setImageResource(R.drawable.icon_forward_selector);
                break;
            case 4:
                setImageResource(R.drawable.icon_menu_selector);
                break;
            case 5:
                setImageResource(R.drawable.icon_bomb_selector);
                break;
            case 6:
                setImageResource(R.drawable.ic_game_type_classic);
                break;
            case 7:
                setImageResource(R.drawable.ic_game_type_timer);
                break;
            case 8:
                setImageResource(R.drawable.ic_game_type_online);
                break;
            case 9:
                setImageResource(R.drawable.ic_achievements);
                break;
            case 10:
                setImageResource(R.drawable.icon_help_selector);
                break;
            case 11:
                setImageResource(R.drawable.icon_conf_selector);
                break;
            case 12:
                setImageResource(R.drawable.ic_game_tromphy);
                break;
            case 13:
                setImageResource(R.drawable.ic_dicovery);
                break;
        }

        mFormSet = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // check which adjustment is needed
        if (mAutoAdjust && mParentHeight != 0 && mParentWidth != 0) {

            // Width-driven case: if the side taken from the width is larger than the parent
            // height, the square cannot fit, so the driving axis switches to height. The switch
            // stays for all later passes.
            if (mFormFrom != ADJUST_FROM_HEIGHT) {

                int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
                if (w > mParentHeight) {

                    mFormFrom = ADJUST_FROM_HEIGHT;

                    Logger.e(TAG, "not enough place from width");
                }

            }
            else {

                // The height-driven case mirrors it, switching to width when the side exceeds the
                // parent width.
                int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
                if (h > mParentWidth) {

                    mFormFrom = ADJUST_FROM_WIDTH;

                    Logger.e(TAG, "not enough place from height");
                }
            }
        }

        if (mFormFrom != ADJUST_FROM_HEIGHT) {

            int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int h = w;

            // Example: w = 100 and mIconSize = 0.6 give (100 - 60) / 2 = 20 pixels on each side,
            // leaving a 60 pixel icon area.
            int hPadding = (int) ((w - (w * mIconSize)) / 2);
            int vPadding = hPadding;

            setMeasuredDimension(w, h);
            setPadding(hPadding, vPadding, hPadding, vPadding);

            Logger.vvv(TAG, "Adjust view from height : w=" + widthMeasureSpec + ", h=" + heightMeasureSpec + ", new_w="
                    + w + ", new_h=" + h);
        }
        else {

            int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            int w = h;

            int vPadding = (int) ((h - (h * mIconSize)) / 2);
            int hPadding = vPadding;

            setMeasuredDimension(w, h);
            setPadding(hPadding, vPadding, hPadding, vPadding);

            Logger.vvv(TAG, "Adjust view from height : w=" + widthMeasureSpec + ", h=" + heightMeasureSpec + ", new_w="
                    + w + ", new_h=" + h);
        }

        // Runs after the size is set. The mFormSet guard makes the drawable choice happen only
        // once.
        form();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The superclass is told both sides equal the driving axis, matching the square set in
        // onMeasure.
        if (mFormFrom != ADJUST_FROM_HEIGHT) {
            super.onSizeChanged(w, w, oldw, oldh);
        }
        else {
            super.onSizeChanged(h, h, oldw, oldh);
        }
    }
}
