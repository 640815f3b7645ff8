/*
 * An image view that shows one of a fixed set of drawables, chosen by an integer layout attribute,
 * and shrinks that image inside its bounds by padding. The attribute constructors read the icon
 * type, the ratio (clamped into 0..1) and four side flags (default true); then every constructor
 * calls setIcon and registers a layout listener. That listener removes itself on its first call
 * and runs form, which turns the laid-out width and height into padding. The padding is computed
 * only on that first global layout; later size changes leave it as it was.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import fr.braratec.beatthegrid.R;

public class RatioImageView extends AppCompatImageView {

    private int     mIconType  = 0;
    /**
     * Fraction of each dimension the image keeps; 1.0 means no padding, 0 means the padding takes
     * the whole size.
     */
    private Float   mIconRatio = 1.0f;
    /**
     * Each side flag that is true gets half of the leftover space on its axis; a side that is
     * false gets zero padding.
     */
    private boolean mRatioOnLeft;
    private boolean mRatioOnRight;
    private boolean mRatioOnTop;
    private boolean mRatioOnBottom;

    /**
     * With no attributes, every side is on and the ratio stays 1.0, so form sets zero padding, and
     * the type stays 0, so no image is set.
     */
    public RatioImageView(Context context) {
        super(context);
        mRatioOnLeft = true;
        mRatioOnRight = true;
        mRatioOnTop = true;
        mRatioOnBottom = true;
        setIcon();
        registerGlobalLayoutListener();
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // mIconType 0 leaves the image unset, and values outside 0..13 also set nothing.
        mIconType = a.getInt(R.styleable.RatioImageView_iconType, 0);
        mIconRatio = a.getFloat(R.styleable.RatioImageView_iconRatio, 1.0f);
        mRatioOnLeft = a.getBoolean(R.styleable.RatioImageView_ratioOnLeft, true);
        mRatioOnRight = a.getBoolean(R.styleable.RatioImageView_ratioOnRight, true);
        mRatioOnTop = a.getBoolean(R.styleable.RatioImageView_ratioOnTop, true);
        mRatioOnBottom = a.getBoolean(R.styleable.RatioImageView_ratioOnBottom, true);
        a.recycle();
        // Clamp the ratio: 1.5 becomes 1.0 (no padding) and -0.2 becomes 0 (all space padded).
        mIconRatio = Math.min(1.0f, mIconRatio);
        mIconRatio = Math.max(0, mIconRatio);
        setIcon();
        registerGlobalLayoutListener();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same reading as the two-argument constructor, but defStyle lets a style attribute supply
        // the defaults.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyle, 0);
        mIconType = a.getInt(R.styleable.RatioImageView_iconType, 0);
        mIconRatio = a.getFloat(R.styleable.RatioImageView_iconRatio, 1.0f);
        mRatioOnLeft = a.getBoolean(R.styleable.RatioImageView_ratioOnLeft, true);
        mRatioOnRight = a.getBoolean(R.styleable.RatioImageView_ratioOnRight, true);
        mRatioOnTop = a.getBoolean(R.styleable.RatioImageView_ratioOnTop, true);
        mRatioOnBottom = a.getBoolean(R.styleable.RatioImageView_ratioOnBottom, true);
        a.recycle();
        mIconRatio = Math.min(1.0f, mIconRatio);
        mIconRatio = Math.max(0, mIconRatio);
        setIcon();
        registerGlobalLayoutListener();
    }

    /**
     * The width and height are still zero during construction, so form has to wait for the first
     * layout pass.
     */
    private void registerGlobalLayoutListener() {
        final ViewTreeObserver vto = this.getViewTreeObserver();
        // If the observer is not alive, no listener is added and the padding is never set.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before form runs, because setPadding triggers another layout that
                    // would otherwise call form again.
                    RatioImageView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    form();
                }
            });
        }
    }

    private void setIcon() {
        switch (mIconType) {
            case 0:
                break;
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
            default:
                break;
        }
    }


    /**
     * Example: width 200, height 100, ratio 0.5 gives sideX 100 and sideY 50, so padding is 50
     * left and right and 25 top and bottom. With only the left flag on, the image keeps 150 of the
     * 200 width, and it sits toward the right.
     */
    private void form() {
        int sideX = (int) (this.getWidth() - this.getWidth() * mIconRatio);
        int sideY = (int) (this.getHeight() - this.getHeight() * mIconRatio);
        int l = mRatioOnLeft ? (int) (sideX / 2.0f) : 0;
        int r = mRatioOnRight ? (int) (sideX / 2.0f) : 0;
        int t = mRatioOnTop ? (int) (sideY / 2.0f) : 0;
        int b = mRatioOnBottom ? (int) (sideY / 2.0f) : 0;
        this.setPadding(l, t, r, b);
    }

    /**
     * Both overrides only delegate, so a resize does not recompute the padding.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
