package fr.braratec.beatthegrid.widgets.tutorials;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Walkthrough screen, shown over the calling activity: each step of the list from
 * TutorialIntentBuilder is shown in turn, a tap goes to the next one, and after the last one the
 * screen finishes with RESULT_OK.
 */
public class TutorialActivity extends Activity implements WalkThroughInterface, AbstractTutorialView.TutorialClosedListener
{
    private ArrayList<Tutorial> mTutorials;
    private boolean             mSkipOnBackPressed;
    private TutorialView        mTutorialView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Without the extra, back is ignored and the walkthrough can only be tapped through.
        mSkipOnBackPressed = getIntent().getBooleanExtra( TutorialIntentBuilder.EXTRA_SKIP_ON_BACK, false );

        mTutorialView = new TutorialView( this );
        mTutorialView.setTutorialClosedListener( this );
        // getActionBar() is null when the theme has no action bar. The view is told both the bar
        // and whether there is one.
        mTutorialView.setActionBar( getActionBar() );
        mTutorialView.setHasActionBar( getActionBar() != null );
        setContentView( mTutorialView );

        // The list is null when the intent was not built by TutorialIntentBuilder.
        // startWalkThrough then finishes at once.
        setWalkThroughData( getIntent().<Tutorial>getParcelableArrayListExtra( TutorialIntentBuilder.EXTRA_WALKTHROUGH_LIST ) );
        startWalkThrough();
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing unless the intent asked for it to skip the walkthrough.
        if( mSkipOnBackPressed )
        {
            skip();
        }
    }

    @Override
    public void onTutorialClosed( Tutorial tutorial )
    {
        nextTutorial( tutorial );
    }

    @Override
    public void startWalkThrough()
    {
        // A null or empty list shows nothing and returns RESULT_OK straight away.
        if( mTutorials == null || mTutorials.isEmpty() )
        {
            skip();
        }
        else
        {
            mTutorialView.setTutorial( mTutorials.get( 0 ), true );
            mTutorialView.show();
        }
    }

    /**
     * Shows the step after the given one, or finishes after the last one.
     */
    @Override
    public void nextTutorial( Tutorial tutorialObject )
    {
        // Tutorial keeps Object identity for equals. A step that is not in the list gives -1 here,
        // so the walkthrough restarts at step 0.
        final int next = mTutorials.indexOf( tutorialObject ) + 1;
        if( next < mTutorials.size() )
        {
            mTutorialView.setTutorial( mTutorials.get( next ), true );
            mTutorialView.show();
        }
        else
        {
            skip();
        }
    }

    /**
     * Ends the walkthrough; the caller gets RESULT_OK whether all steps were seen or not.
     */
    @Override
    public void skip()
    {
        setResult( RESULT_OK );
        finish();
    }

    @Override
    public void setWalkThroughData( ArrayList<Tutorial> dataArray )
    {
        mTutorials = dataArray;
    }
}
