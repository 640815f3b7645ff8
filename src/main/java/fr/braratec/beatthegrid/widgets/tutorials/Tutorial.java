/*
 * Immutable values of one walkthrough step, flattened into a Parcel field by field so that a list
 * of steps can be rebuilt on the other side of an Intent. TutorialBuilder.build() fills the
 * package-private constructor. The Parcel constructor, reached through CREATOR, reads the values
 * back in the order writeToParcel wrote them, so both lists must change together. After
 * construction the getters only read.
 */
package fr.braratec.beatthegrid.widgets.tutorials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Values of one tutorial step. It holds no View, so it can travel in an Intent to the walkthrough
 * screen; the highlighted area is a rectangle in screen coordinates.
 */
public class Tutorial implements Parcelable
{
    private final String mTitle;
    private final String mInfoText;
    private final int    mBackgroundColor;
    private final int    mTextColor;
    private final String mTextTypeFaceName;
    private final int    mTextSize;
    private final int    mAnimationDuration;
    /**
     * Top-left corner of the highlighted rectangle in screen pixels, as
     * TutorialBuilder.setViewToSurround takes it from getLocationOnScreen; TutorialView subtracts
     * its own screen location before drawing.
     */
    private final float  mPositionToSurroundX;
    private final float  mPositionToSurroundY;
    /**
     * Size of the highlighted rectangle in pixels, taken from the view's measured width and height
     * when set from a view.
     */
    private final int    mPositionToSurroundWidth;
    private final int    mPositionToSurroundHeight;
    private final int    mInfoTextPosition;

    /**
     * Not visible outside this package; build() passes each builder field straight through, so
     * unset values arrive as null or zero.
     */
    Tutorial( String title, String infoText, int backgroundColor, int textColor, String textTypeFaceName,
              int textSize, int animationDuration, float positionToSurroundX, float positionToSurroundY,
              int positionToSurroundWidth, int positionToSurroundHeight, int infoTextPosition )
    {
        mTitle                    = title;
        mInfoText                 = infoText;
        mBackgroundColor          = backgroundColor;
        mTextColor                = textColor;
        mTextTypeFaceName         = textTypeFaceName;
        mTextSize                 = textSize;
        mAnimationDuration        = animationDuration;
        mPositionToSurroundX      = positionToSurroundX;
        mPositionToSurroundY      = positionToSurroundY;
        mPositionToSurroundWidth  = positionToSurroundWidth;
        mPositionToSurroundHeight = positionToSurroundHeight;
        mInfoTextPosition         = infoTextPosition;
    }

    private Tutorial( Parcel in )
    {
        // Java evaluates arguments left to right, so the reads happen in the order written:
        // string, string, int, int, string, int, int, float, float, int, int, int; one mismatch
        // would shift every later value.
        this( in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readInt(),
                in.readInt(), in.readFloat(), in.readFloat(), in.readInt(), in.readInt(), in.readInt() );
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getInfoText()
    {
        return mInfoText;
    }

    public int getBackgroundColor()
    {
        return mBackgroundColor;
    }

    public int getTextColor()
    {
        return mTextColor;
    }

    /**
     * Asset path of the info text typeface, or null for the default typeface.
     */
    public String getTextTypeFaceName()
    {
        return mTextTypeFaceName;
    }

    /**
     * Info text size in sp.
     */
    public int getTextSize()
    {
        return mTextSize;
    }

    public int getAnimationDuration()
    {
        return mAnimationDuration;
    }

    public float getPositionToSurroundX()
    {
        return mPositionToSurroundX;
    }

    public float getPositionToSurroundY()
    {
        return mPositionToSurroundY;
    }

    public int getPositionToSurroundWidth()
    {
        return mPositionToSurroundWidth;
    }

    public int getPositionToSurroundHeight()
    {
        return mPositionToSurroundHeight;
    }

    /**
     * A RelativeLayout rule for the info text (13 centres it), or
     * {@link TutorialBuilder#INFO_TEXT_NEXT_TO_SURROUNDED} to put it next to the highlighted area.
     */
    public int getInfoTextPosition()
    {
        return mInfoTextPosition;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Same order as the Parcel constructor reads them.
        dest.writeString( mTitle );
        dest.writeString( mInfoText );
        dest.writeInt( mBackgroundColor );
        dest.writeInt( mTextColor );
        dest.writeString( mTextTypeFaceName );
        dest.writeInt( mTextSize );
        dest.writeInt( mAnimationDuration );
        // The position is written as floats and the size as ints, matching the field types; each
        // read must use the same width.
        dest.writeFloat( mPositionToSurroundX );
        dest.writeFloat( mPositionToSurroundY );
        dest.writeInt( mPositionToSurroundWidth );
        dest.writeInt( mPositionToSurroundHeight );
        dest.writeInt( mInfoTextPosition );
    }

    /**
     * Parcel uses this to rebuild each element of the parcelable list extra; newArray only
     * allocates empty slots.
     */
    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>()
    {
        @Override
        public Tutorial createFromParcel( Parcel in )
        {
            return new Tutorial( in );
        }

        @Override
        public Tutorial[] newArray( int size )
        {
            return new Tutorial[ size ];
        }
    };
}
