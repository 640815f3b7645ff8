/*
 * Declares what a tutorial view offers: showing and hiding itself, taking a Tutorial (optionally
 * as part of a walkthrough), highlighting either a View or a screen area with an optional message,
 * configuring action bar and status bar handling, and reporting closure through a
 * TutorialClosedListener.
 */
package fr.braratec.beatthegrid.widgets.tutorials;

import android.app.ActionBar;
import android.view.View;

public interface TutorialViewInterface extends TutorialInterface
{
    boolean isShowing();
    void setHasStatusBar( boolean hasStatusBar );
    boolean isWalkThrough();
    void show();
    void hide();
    void changeActionBarColor( boolean going );
    void setHasActionBar( boolean hasActionBar );
    void setActionBar( ActionBar actionBar );
    void setActionBarRestoreColor( int color );
    void setTutorialClosedListener( AbstractTutorialView.TutorialClosedListener tutorialClosedListener );

    void setTutorial( Tutorial tutorial );
    void setTutorial( Tutorial tutorial, boolean walkThrough );

    /**
     * The overloads that take a String also pass a message along with the highlighted target.
     */
    void setViewToSurround( View view, String message );
    void setViewToSurround( View view );

    /**
     * Surrounds a screen position instead of a View; width and height size the highlighted area.
     */
    void setPositionToSurround( float x, float y, int width, int height );
    void setPositionToSurround( float x, float y, int width, int height, String message );
}
