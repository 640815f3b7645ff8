/*
 * Draws one tutorial step over the screen with a single TextView child. Each time a step is set,
 * onTutorialChanged restyles the text and replaces its layout params. onLayout then moves the text
 * next to the highlighted area when the step asks for that, and dispatchDraw paints the dimming
 * around the area before the child draws. The highlight coordinates are screen pixels, turned into
 * view coordinates in both places by subtracting this view's own screen location.
 */
package fr.braratec.beatthegrid.widgets.tutorials;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Tutorial overlay: dims everything in the step's background colour except the highlighted area,
 * and shows the info text in the step's typeface, colour and size. A tap closes the step.
 */
public class TutorialView extends AbstractTutorialView
{
    /**
     * Converted to pixels once in the constructor; the cast truncates, e.g. density 1.33 gives
     * 21.28, so 21 px.
     */
    private static final int TEXT_MARGIN_DP = 16;

    private TextView mTvInfo;
    private Paint    mPaint;
    private Path     mPath;
    /**
     * Reused buffer for getLocationOnScreen, so layout and drawing allocate nothing.
     */
    private int[]    mLocation;
    private int      mTextMargin;

    public TutorialView( Context context )
    {
        super( context );

        mPaint      = new Paint( Paint.ANTI_ALIAS_FLAG );
        mPath       = new Path();
        mLocation   = new int[ 2 ];
        mTextMargin = (int) ( TEXT_MARGIN_DP * getResources().getDisplayMetrics().density );

        mTvInfo = new TextView( context );
        mTvInfo.setGravity( Gravity.CENTER );
        // Only side padding here; the vertical gap to the area is added in onLayout.
        mTvInfo.setPadding( mTextMargin, 0, mTextMargin, 0 );
        // Full width, so CENTER gravity centres each line across the screen.
        addView( mTvInfo, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );

        setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                closeTutorial();
            }
        } );
    }

    @Override
    protected void onTutorialChanged()
    {
        // With no step set, the text keeps whatever it showed, and dispatchDraw paints no dimming.
        if( mTutorial == null )
        {
            return;
        }

        // A title goes on its own line above the message, e.g. title "Grid" and message "Tap a
        // letter" give "Grid\nTap a letter".
        mTvInfo.setText( mTutorial.getTitle() == null ? mMessage : mTutorial.getTitle() + "\n" + mMessage );
        mTvInfo.setTextColor( mTutorial.getTextColor() );
        // Sp units, so the step's size follows the user's font scale.
        mTvInfo.setTextSize( TypedValue.COMPLEX_UNIT_SP, mTutorial.getTextSize() );
        mTvInfo.setTypeface( mTutorial.getTextTypeFaceName() == null ? Typeface.DEFAULT
                : Typeface.createFromAsset( getContext().getAssets(), mTutorial.getTextTypeFaceName() ) );

        // A RelativeLayout rule places the text; next to the highlighted area, onLayout places it.
        final LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        // With the next-to-area value no rule is added, so the layout leaves the text at the top
        // until onLayout moves it.
        if( mTutorial.getInfoTextPosition() != TutorialBuilder.INFO_TEXT_NEXT_TO_SURROUNDED )
        {
            params.addRule( mTutorial.getInfoTextPosition() );
        }
        // Fresh params each time, so a rule from the previous step does not carry over.
        mTvInfo.setLayoutParams( params );
        invalidate();
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        // The parent places the child by its rules first; the code below changes only the vertical
        // position and keeps left and right.
        super.onLayout( changed, l, t, r, b );

        if( mTutorial != null && mTutorial.getInfoTextPosition() == TutorialBuilder.INFO_TEXT_NEXT_TO_SURROUNDED )
        {
            // Below the area when it is in the upper half, above it otherwise, kept on screen.
            getLocationOnScreen( mLocation );
            final int areaTop    = (int) mSurroundY - mLocation[ 1 ];
            final int areaBottom = areaTop + mSurroundHeight;
            final int textHeight = mTvInfo.getMeasuredHeight();
            // Example with a height of 1000 and a 32 px margin: an area from 100 to 180 has its
            // centre at 140 < 500, so the text top is 212; an area from 800 to 880 puts the text
            // bottom 32 px above 800.
            int textTop = ( areaTop + areaBottom ) / 2 < getHeight() / 2 ? areaBottom + mTextMargin
                    : areaTop - mTextMargin - textHeight;
            // Clamp: with a height of 1000, a text height of 200 and a top of 950, the top becomes
            // 800; text taller than the view gets a negative bound, and max makes it 0.
            textTop = Math.max( 0, Math.min( textTop, getHeight() - textHeight ) );
            mTvInfo.layout( mTvInfo.getLeft(), textTop, mTvInfo.getRight(), textTop + textHeight );
        }
    }

    @Override
    protected void dispatchDraw( Canvas canvas )
    {
        if( mTutorial != null )
        {
            // Even-odd filling leaves the highlighted area, inside the full rectangle, undimmed.
            getLocationOnScreen( mLocation );
            final float left = mSurroundX - mLocation[ 0 ];
            final float top  = mSurroundY - mLocation[ 1 ];
            mPath.reset();
            // Even-odd filling counts a point inside both rectangles twice, so it stays unfilled.
            mPath.setFillType( Path.FillType.EVEN_ODD );
            mPath.addRect( 0, 0, getWidth(), getHeight(), Path.Direction.CW );
            // With a zero or negative size only the full rectangle is added, so the whole view is
            // dimmed.
            if( mSurroundWidth > 0 && mSurroundHeight > 0 )
            {
                mPath.addRect( left, top, left + mSurroundWidth, top + mSurroundHeight, Path.Direction.CW );
            }
            mPaint.setColor( mTutorial.getBackgroundColor() );
            canvas.drawPath( mPath, mPaint );
        }
        // The child draws after the dimming, so the text stays on top of it.
        super.dispatchDraw( canvas );
    }
}
