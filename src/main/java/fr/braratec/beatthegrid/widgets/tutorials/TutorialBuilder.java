package fr.braratec.beatthegrid.widgets.tutorials;

import android.view.View;

/**
 * Collects the values of a tutorial step. The values stay set across build() calls, and each
 * build() returns a new Tutorial holding a copy of them.
 */
public class TutorialBuilder
{
    /**
     * Info text position that puts the text next to the highlighted area instead of applying a
     * RelativeLayout rule.
     */
    public static final int INFO_TEXT_NEXT_TO_SURROUNDED = -1991;

    private String mTitle;
    private String mInfoText;
    private int    mBackgroundColor;
    private int    mTextColor;
    private String mTextTypeFaceName;
    private int    mTextSize;
    private int    mAnimationDuration;
    private float  mPositionToSurroundX;
    private float  mPositionToSurroundY;
    private int    mPositionToSurroundWidth;
    private int    mPositionToSurroundHeight;
    /**
     * Unset fields stay 0 or null. With no colours set, the dim and the text are fully transparent
     * (ARGB 0), and a text size of 0 sp shows no text. With no position set, rule 0 is applied.
     */
    private int    mInfoTextPosition;

    public TutorialBuilder setTitle( String title )
    {
        mTitle = title;
        return this;
    }

    public TutorialBuilder setInfoText( String infoText )
    {
        mInfoText = infoText;
        return this;
    }

    /**
     * @param color an ARGB colour value, not a resource id
     */
    public TutorialBuilder setBackgroundColor( int color )
    {
        mBackgroundColor = color;
        return this;
    }

    /**
     * @param color an ARGB colour value, not a resource id
     */
    public TutorialBuilder setTutorialTextColor( int color )
    {
        mTextColor = color;
        return this;
    }

    /**
     * @param typeFaceName asset path of the typeface
     */
    public TutorialBuilder setTutorialTextTypeFaceName( String typeFaceName )
    {
        mTextTypeFaceName = typeFaceName;
        return this;
    }

    /**
     * @param textSize size in sp
     */
    public TutorialBuilder setTutorialTextSize( int textSize )
    {
        mTextSize = textSize;
        return this;
    }

    public TutorialBuilder setAnimationDuration( int durationMs )
    {
        mAnimationDuration = durationMs;
        return this;
    }

    /**
     * Records the view's rectangle on screen as the area to highlight. A view changed since the
     * last layout pass (a new text, say) is laid out again first, with its whole window at its
     * current size, so that both its position and its size are the new ones. A null view records
     * nothing.
     */
    public TutorialBuilder setViewToSurround( View view )
    {
        if( view != null )
        {
            if( view.isLayoutRequested() )
            {
                // The root is measured at exactly its current size and laid out at its current
                // bounds. The window keeps its size and place, and only the changed view moves or
                // resizes.
                final View root = view.getRootView();
                root.measure( View.MeasureSpec.makeMeasureSpec( root.getWidth(), View.MeasureSpec.EXACTLY ),
                        View.MeasureSpec.makeMeasureSpec( root.getHeight(), View.MeasureSpec.EXACTLY ) );
                root.layout( root.getLeft(), root.getTop(), root.getRight(), root.getBottom() );
            }
            final int[] location = new int[ 2 ];
            // These are screen coordinates, so they include the status bar offset. TutorialView
            // takes its own screen location off again.
            view.getLocationOnScreen( location );
            mPositionToSurroundX      = location[ 0 ];
            mPositionToSurroundY      = location[ 1 ];
            // Measured size is used because the forced measure above updates it even when no full
            // layout pass has run since.
            mPositionToSurroundWidth  = view.getMeasuredWidth();
            mPositionToSurroundHeight = view.getMeasuredHeight();
        }
        return this;
    }

    public TutorialBuilder setPositionToSurroundX( float x )
    {
        mPositionToSurroundX = x;
        return this;
    }

    public TutorialBuilder setPositionToSurroundY( float y )
    {
        mPositionToSurroundY = y;
        return this;
    }

    public TutorialBuilder setPositionToSurroundWidth( int width )
    {
        mPositionToSurroundWidth = width;
        return this;
    }

    public TutorialBuilder setPositionToSurroundHeight( int height )
    {
        mPositionToSurroundHeight = height;
        return this;
    }

    /**
     * @param position a RelativeLayout rule (13 centres the text), or
     *                 {@link #INFO_TEXT_NEXT_TO_SURROUNDED}
     */
    public TutorialBuilder setTutorialInfoTextPosition( int position )
    {
        mInfoTextPosition = position;
        return this;
    }

    public Tutorial build()
    {
        // Each call copies the current values into a new Tutorial. The builder can be kept for the
        // next step with only the differing values changed.
        return new Tutorial( mTitle, mInfoText, mBackgroundColor, mTextColor, mTextTypeFaceName, mTextSize,
                mAnimationDuration, mPositionToSurroundX, mPositionToSurroundY, mPositionToSurroundWidth,
                mPositionToSurroundHeight, mInfoTextPosition );
    }
}
