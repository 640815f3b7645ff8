package fr.braratec.beatthegrid.widgets.tutorials;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Overlay holding the state shared by the tutorial views: the step shown, the highlighted area in
 * screen coordinates, the bars to tint while showing and the listener told when a step is closed.
 * Subclasses draw the step.
 */
public abstract class AbstractTutorialView extends RelativeLayout implements TutorialViewInterface
{
    /**
     * Told when the user closes the step on screen.
     */
    public interface TutorialClosedListener
    {
        void onTutorialClosed( Tutorial tutorial );
    }

    protected Tutorial mTutorial;
    protected String   mMessage;
    protected float    mSurroundX;
    protected float    mSurroundY;
    protected int      mSurroundWidth;
    protected int      mSurroundHeight;

    private boolean                mShowing;
    private boolean                mWalkThrough;
    private boolean                mHasStatusBar;
    private boolean                mHasActionBar;
    private ActionBar              mActionBar;
    private int                    mActionBarRestoreColor;
    private int                    mStatusBarRestoreColor;
    private TutorialClosedListener mTutorialClosedListener;

    public AbstractTutorialView( Context context )
    {
        super( context );
        // Starts gone, so it covers nothing until show.
        setVisibility( GONE );
    }

    /**
     * Called whenever the step, its message or its highlighted area changes.
     */
    protected abstract void onTutorialChanged();

    /**
     * Hides the step and tells the listener.
     */
    protected void closeTutorial()
    {
        // Hidden before the listener runs, so a next step shown by the listener is not hidden
        // afterwards.
        hide();
        if( mTutorialClosedListener != null )
        {
            // The listener gets the step that was just closed; it may set another one.
            mTutorialClosedListener.onTutorialClosed( mTutorial );
        }
    }

    @Override
    public boolean isShowing()
    {
        return mShowing;
    }

    /**
     * With a status bar, the window's status bar takes the step's background colour while showing.
     */
    @Override
    public void setHasStatusBar( boolean hasStatusBar )
    {
        mHasStatusBar = hasStatusBar;
    }

    @Override
    public boolean isWalkThrough()
    {
        return mWalkThrough;
    }

    /**
     * Fades the step in over its animation duration.
     */
    @Override
    public void show()
    {
        // The bar colour is saved only when not already showing, so showing twice does not store
        // the step's colour as the one to restore.
        if( !mShowing && mHasStatusBar && getContext() instanceof Activity )
        {
            mStatusBarRestoreColor = ( (Activity) getContext() ).getWindow().getStatusBarColor();
            ( (Activity) getContext() ).getWindow().setStatusBarColor( mTutorial.getBackgroundColor() );
        }
        mShowing = true;
        changeActionBarColor( true );
        setVisibility( VISIBLE );
        // Alpha is reset on every show, so each show replays the fade in.
        setAlpha( 0f );
        animate().alpha( 1f ).setDuration( mTutorial.getAnimationDuration() );
    }

    @Override
    public void hide()
    {
        // Restores only when it was showing, matching the save in show.
        if( mShowing && mHasStatusBar && getContext() instanceof Activity )
        {
            ( (Activity) getContext() ).getWindow().setStatusBarColor( mStatusBarRestoreColor );
        }
        mShowing = false;
        changeActionBarColor( false );
        setVisibility( GONE );
    }

    @Override
    public void changeActionBarColor( boolean going )
    {
        if( mHasActionBar && mActionBar != null )
        {
            // On close, the bar takes the colour given to setActionBarRestoreColor; it is never
            // read from the bar.
            mActionBar.setBackgroundDrawable( new ColorDrawable( going ? mTutorial.getBackgroundColor() : mActionBarRestoreColor ) );
        }
    }

    @Override
    public void setHasActionBar( boolean hasActionBar )
    {
        mHasActionBar = hasActionBar;
    }

    @Override
    public void setActionBar( ActionBar actionBar )
    {
        mActionBar = actionBar;
    }

    @Override
    public void setActionBarRestoreColor( int color )
    {
        mActionBarRestoreColor = color;
    }

    @Override
    public void setTutorialClosedListener( TutorialClosedListener tutorialClosedListener )
    {
        mTutorialClosedListener = tutorialClosedListener;
    }

    @Override
    public void setTutorial( Tutorial tutorial )
    {
        setTutorial( tutorial, false );
    }

    @Override
    public void setTutorial( Tutorial tutorial, boolean walkThrough )
    {
        mTutorial    = tutorial;
        mWalkThrough = walkThrough;
        // The step's message replaces the current one, and onTutorialChanged runs once.
        setPositionToSurround( tutorial.getPositionToSurroundX(), tutorial.getPositionToSurroundY(),
                tutorial.getPositionToSurroundWidth(), tutorial.getPositionToSurroundHeight(), tutorial.getInfoText() );
    }

    @Override
    public void setViewToSurround( View view, String message )
    {
        mMessage = message;
        // The message is set first, so onTutorialChanged already sees it.
        setViewToSurround( view );
    }

    /**
     * Highlights the view's rectangle on screen, with its measured size.
     */
    @Override
    public void setViewToSurround( View view )
    {
        final int[] location = new int[ 2 ];
        view.getLocationOnScreen( location );
        // Uses the measured size and the location on screen, so the area is in screen coordinates
        // whatever parent the overlay is in.
        setPositionToSurround( location[ 0 ], location[ 1 ], view.getMeasuredWidth(), view.getMeasuredHeight() );
    }

    /**
     * Highlights the area at x, y on screen, of the given width and height.
     */
    @Override
    public void setPositionToSurround( float x, float y, int width, int height )
    {
        mSurroundX      = x;
        mSurroundY      = y;
        mSurroundWidth  = width;
        mSurroundHeight = height;
        // Every setter ends here, so subclasses redraw once per change.
        onTutorialChanged();
    }

    @Override
    public void setPositionToSurround( float x, float y, int width, int height, String message )
    {
        mMessage = message;
        setPositionToSurround( x, y, width, height );
    }
}
