/*
 * Collects tutorial screens one at a time and launches them together as a single walkthrough
 * activity. Each append method builds a screen through the shared buildTutorialScreen and adds it
 * to the end of an ordered list. The screens use the colours, text size and animation length read
 * from resources in the constructor. startTutorial hands the whole list to the intent builder and
 * starts the activity, so screens must be appended before it runs; startTutorialDelayed does the
 * same after a configured delay. Screens appear in the order they were appended.
 */
package fr.braratec.beatthegrid.managers;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.FontsLoader;
import fr.braratec.beatthegrid.widgets.FormButton;
import fr.braratec.beatthegrid.widgets.tutorials.Tutorial;
import fr.braratec.beatthegrid.widgets.tutorials.TutorialBuilder;
import fr.braratec.beatthegrid.widgets.tutorials.TutorialIntentBuilder;

import java.util.ArrayList;

public class TutorialManager
{
	private Activity              mContext;
	private TutorialIntentBuilder mTutoIntentBuilder;
	private TutorialBuilder       mTutoBuilder;
	/**
	 * Ordered walkthrough screens. The append methods add to the end and nothing here removes
	 * entries, so a second start replays every screen appended so far.
	 */
	private ArrayList<Tutorial>   mTutorials;

	private int     mBackgroundColor;
	private int     mTextColor;
	private int     mTextSize;
	private int     mAnimationDurationMs;
	private int     mStartTutorialOffsetDelayMs;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built this manager;
	 * startTutorialDelayed runs startTutorial there.
	 */
	private Handler mTutoHandler;

	public TutorialManager( Activity context )
	{
		mContext          = context;
		mTutoIntentBuilder = new TutorialIntentBuilder( context );
		mTutoBuilder      = new TutorialBuilder();
		mTutorials        = new ArrayList<>();

		final Resources resources = mContext.getResources();
		mBackgroundColor   = resources.getColor( R.color.default_color_tutorial_background );
		mTextColor         = resources.getColor( R.color.default_text );
		mTextSize          = resources.getInteger( R.integer.default_tutorial_text );
		mAnimationDurationMs        = resources.getInteger( R.integer.config_tutorial_animation_in_out_duration_ms );
		mStartTutorialOffsetDelayMs = resources.getInteger( R.integer.config_start_tutorial_offset_delay_ms );

		mTutoHandler = new Handler();
	}


	//region Tutorial screen appender
	private Tutorial buildTutorialScreen( View view, String title, String infoText )
	{
		// One builder is reused for every screen, so each per-screen setting is set again on every
		// call; otherwise values from the previous screen would carry over into the next one.
		mTutoBuilder
				.setTitle( title )
				.setInfoText( infoText )
				.setBackgroundColor( mBackgroundColor )
				.setTutorialTextColor( mTextColor )
				.setTutorialTextTypeFaceName( FontsLoader.sfontPath[FontsLoader.FONT_TEXT_BOLD] )
				.setTutorialTextSize( mTextSize )
				.setAnimationDuration( mAnimationDurationMs );

		// With a view, the screen surrounds it and places the text beside it. Without one, the
		// surround area is reset to zero size at the origin so no earlier view's bounds carry
		// over, and the text is centred.
		if( view != null )
		{
			mTutoBuilder
					.setViewToSurround( view )
					.setTutorialInfoTextPosition( TutorialBuilder.INFO_TEXT_NEXT_TO_SURROUNDED );
		}
		else
		{
			mTutoBuilder
					.setViewToSurround( null )
					.setPositionToSurroundY( 0f )
					.setPositionToSurroundHeight( 0 )
					.setPositionToSurroundX( 0f )
					.setPositionToSurroundWidth( 0 )
					.setTutorialInfoTextPosition( RelativeLayout.CENTER_IN_PARENT );
		}

		return mTutoBuilder.build();
	}

	private void appendTutorialScreen( Tutorial screen )
	{
		mTutorials.add( screen );
	}

	public void startTutorial()
	{
		// An empty list launches nothing and plays no transition.
		if( mTutorials != null && !mTutorials.isEmpty() )
		{
			// A back press does not skip the walkthrough.
			mTutoIntentBuilder.skipTutorialOnBackPressed( false );
			mTutoIntentBuilder.setWalkThroughList( mTutorials );

			// Launched for a result with request code 9854, which comes back to the calling
			// activity's onActivityResult.
			mContext.startActivityForResult( mTutoIntentBuilder.getIntent(), 9854 );

			// Applied right after the start call, since the platform only uses a pending
			// transition set immediately after starting an activity.
			animateTutorial();
		}
	}

	public void startTutorialDelayed()
	{
		// The delay comes from config_start_tutorial_offset_delay_ms. The list is read only when
		// the runnable fires, so screens appended before then are included.
		mTutoHandler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				startTutorial();
			}
		}, mStartTutorialOffsetDelayMs );
	}

	private void animateTutorial()
	{
		mContext.overridePendingTransition( R.anim.animation_tutorial_oppening, R.anim.animation_tutorial_oppening );
	}

	/**
	 * Returns the list size after appending, which is the 1-based position of this screen: on an
	 * empty manager this returns 1, and a following appendTutorialActivesLetters returns 2.
	 */
	public int appendTutorialWelcome()
	{
		// No view, so this screen is centred text; the title is null here and in every other
		// append method.
		appendTutorialScreen( buildTutorialScreen( null, null, mContext.getString( R.string.tutorial_welcome ) ) );
		return mTutorials.size();
	}

	public int appendTutorialActivesLetters( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_actives_letters ) ) );
		return mTutorials.size();
	}

	public int appendTutorialGridLetters( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_grid_letters ) ) );
		return mTutorials.size();
	}

	public int appendTutorialBoxesLetters( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_boxes_letters ) ) );
		return mTutorials.size();
	}

	public int appendTutorialValidateButton( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_validate_button ) ) );
		return mTutorials.size();
	}

	public int appendTutorialBackButton( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_back_button ) ) );
		return mTutorials.size();
	}

	public int appendTutorialForwardButton( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_forward_button ) ) );
		return mTutorials.size();
	}

	/**
	 * Takes a FormButton rather than a plain View, but the button is surrounded the same way as
	 * the other views.
	 */
	public int appendTutorialBombsButton( FormButton view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_bombs_button ) ) );
		return mTutorials.size();
	}

	public int appendTutorialSlider( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_slider ) ) );
		return mTutorials.size();
	}

	public int appendTutorialScore( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_score ) ) );
		return mTutorials.size();
	}

	public int appendTutorialGridCompleted( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_grid_completed ) ) );
		return mTutorials.size();
	}

	/**
	 * Like the welcome, timer welcome and timer end screens, this one has no view and shows
	 * centred text.
	 */
	public int appendTutorialEnd()
	{
		appendTutorialScreen( buildTutorialScreen( null, null, mContext.getString( R.string.tutorial_end ) ) );
		return mTutorials.size();
	}

	public int appendTutorialTimerWelcome()
	{
		appendTutorialScreen( buildTutorialScreen( null, null, mContext.getString( R.string.tutorial_timer_welcome ) ) );
		return mTutorials.size();
	}

	public int appendTutorialCountdownTimer( View view )
	{
		appendTutorialScreen( buildTutorialScreen( view, null, mContext.getString( R.string.tutorial_timer_view ) ) );
		return mTutorials.size();
	}

	public int appendTutorialTimerEnd()
	{
		appendTutorialScreen( buildTutorialScreen( null, null, mContext.getString( R.string.tutorial_timer_end ) ) );
		return mTutorials.size();
	}
	//endregion
}
