/*
 * Shows one content state at a time in a single TextView: a loading text, a message, a word with
 * its definitions, a "no definition found" text, or nothing. A loader widget is shown only while
 * loading. Instance setters update fields and then call refreshDisplay, which picks the state to
 * draw. The static store methods keep content across holder instances, and the next constructor
 * restores it. The Previous button forwards its clicks to the listener as DEFINITION_BTN_PREVIOUS.
 */
package fr.braratec.beatthegrid.holders;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.DefinitionFragment;
import fr.braratec.beatthegrid.listeners.OnButtonActionListener;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.FormButton;
import fr.braratec.beatthegrid.widgets.LoaderSkype;

import java.util.Locale;

public class DefinitionsHolder implements Holder, View.OnClickListener
{
	// ------- Constants
	
	private static final String TAG = "DefinitionsHolder";
	
	/**
	 * Code passed to the listener so it can tell a Previous click on this holder apart from other
	 * buttons.
	 */
	public static final int DEFINITION_BTN_PREVIOUS   = 100;
	
	// ------- Members
	
	private static String[] sStoredDefinitions;
	/**
	 * Static, so a value stored while no holder exists survives until the next constructor
	 * consumes it.
	 */
	private static String   sStoredWord;
	private static String   sStoredMessage;
	private static String   sStoredLoading;
	
	private String[]	  mDefinitions;
	private String		  mWord;
	private String        mMessage;
	private String        mLoading;
	private String        mNoDefinitionFoundStr;
	private LoaderSkype   mLvLoading;
	private TextView      mTvDefinitions;
	private ScrollView    mSvDefinitions;
	private FormButton    mBtnPrevious;
	private OnButtonActionListener mButtonListener;
	/**
	 * Starts false, so showLoaderView only changes the layout on a real transition between shown
	 * and hidden.
	 */
	private boolean       mIsLoaderViewShowing;
	
	// ------- Constructors

	public DefinitionsHolder(Activity activity, DefinitionFragment f, OnButtonActionListener l)
	{
		mTvDefinitions = f.getView().findViewById(R.id.textView_definition);
		mBtnPrevious   = f.getView().findViewById(R.id.button_definition_previous);
		mSvDefinitions = f.getView().findViewById(R.id.scrollView_definitions);
		mLvLoading     = f.getView().findViewById(R.id.progress_definition);
		
		mWord   = "";
		mNoDefinitionFoundStr = activity.getString(R.string.no_definition_found);
		
		mButtonListener = l;
		
		mBtnPrevious.setOnClickListener(this);

		// Restores at most one stored item, in priority order: word and definitions first, then
		// message, then loading.
		if (sStoredWord != null)
		{
			setDefinitions(sStoredWord, sStoredDefinitions);
			refreshDisplay();
			
			// Cleared to null, so later holders skip the stored-word branch and fall through to the
			// message and loading branches.
			sStoredWord        = null;
			sStoredDefinitions = null;
		}
		else if (sStoredMessage != null)
		{
			setMessage(sStoredMessage);
			refreshDisplay();

			sStoredMessage = null;
		}
		else if (sStoredLoading != null)
		{
			setLoading(sStoredLoading);
			refreshDisplay();

			sStoredLoading = null;
		}
	}
	
	// ------- Click Listener part
	
	@Override
	public void onClick(View v) 
	{
		if (v.equals(mBtnPrevious))
		{
			mButtonListener.onClick(mBtnPrevious, DEFINITION_BTN_PREVIOUS, true);
		}
	}
	
	// ------- Operations

	public static void storeDefinitions(String word, String[] definitions)
	{
        // Clearing the stored message means stored definitions replace any pending message.
        sStoredWord        = word;
        sStoredDefinitions = definitions;
        sStoredMessage     = null;
	}
	
	public void setDefinitions(String word, String[] definitions)
	{
		// Clearing mLoading and mMessage is required, or refreshDisplay would keep showing them
		// over the definitions, since both rank higher.
		mWord        = word;
		mDefinitions = definitions;
		mLoading     = null;
		mMessage     = null;
		
		mSvDefinitions.scrollTo(0,0);

		refreshDisplay();
	}
	
	public static void storeMessage(String message)
	{
		sStoredMessage = message;
	}
	
	public void setMessage(String message)
	{
		// mDefinitions is kept, so the message stays on top of them until setDefinitions clears
		// mMessage.
		mMessage = message;
		mLoading = null;

		refreshDisplay();
	}

	public static void storeLoading(String loading)
	{
		sStoredLoading = loading;
	}
	
	public void setLoading(String loading)
	{
		// Loading has top priority in refreshDisplay, and only setMessage or setDefinitions clear
		// it again.
		mLoading = loading;

		refreshDisplay();
	}

	private void refreshDisplay()
	{
        // Priority is loading, then message, then definitions, then the no-definition text for a
        // word with null definitions, then an empty view.
        if (mLoading != null)
        {
			Logger.vv(TAG, "display loading");

			mTvDefinitions.setGravity(Gravity.CENTER);
			mTvDefinitions.setText(mLoading);
			
			showLoaderView(true);
        }
        else if (mMessage != null)
        {
        	Logger.vv(TAG, "display message");

        	mTvDefinitions.setGravity(Gravity.CENTER);
			mTvDefinitions.setText(mMessage);
			
			showLoaderView(false);
        }
        else if (mDefinitions != null && mWord != null && !mWord.isEmpty())
		{
			Logger.vv(TAG, "display definitions");
			
			StringBuilder builder = new StringBuilder();
			// Definitions are inserted as raw HTML. For example, word "chat" with ["a","b"] gives
			// "<b>CHAT</b><br><br>a<br><br>b", and the trailing break is skipped after the last
			// item.
			builder.append("<b>").append(mWord.toUpperCase(Locale.getDefault())).append("</b>");
			builder.append("<br>").append("<br>");
			
			for (int i = 0; i < mDefinitions.length; i++)
			{
				builder.append(mDefinitions[i]);
				
				if (i < mDefinitions.length - 1)
					builder.append("<br>")
					       .append("<br>");
			}
			
			mTvDefinitions.setGravity(Gravity.LEFT);
			mTvDefinitions.setText(Html.fromHtml(builder.toString()));

			showLoaderView(false);
		}
        else if (mDefinitions == null && mWord != null && !mWord.isEmpty())
		{
        	Logger.vv(TAG, "display no definition found");
        	
        	mTvDefinitions.setGravity(Gravity.CENTER);
			// The resource string is used as a format pattern, with the word as its single
			// argument.
			mTvDefinitions.setText(String.format(mNoDefinitionFoundStr, mWord));
			
			showLoaderView(false);
		}
		else
        {
        	Logger.vv(TAG, "display nothing");

        	mTvDefinitions.setGravity(Gravity.CENTER);
			mTvDefinitions.setText("");
			
			showLoaderView(false);
		}
	}
	
	private void showLoaderView(boolean show)
	{
		// The scroll view's weight drops to 60 while the loader is visible, leaving it room, and
		// returns to 80 when the loader is hidden.
		if (show && !mIsLoaderViewShowing)
		{
			mLvLoading.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSvDefinitions.getLayoutParams();
			layoutParams.weight = 60;
			mSvDefinitions.setLayoutParams(layoutParams);
		}
		else if (!show && mIsLoaderViewShowing)
		{
			mLvLoading.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSvDefinitions.getLayoutParams();
			layoutParams.weight = 80;
			mSvDefinitions.setLayoutParams(layoutParams);
		}

		mIsLoaderViewShowing = show;
	}

	// ------- Reset Methods

	@Override
	public void resetHolder()
	{
		// An empty word with null definitions falls to the empty-view branch, and isEmpty becomes
		// true.
		setDefinitions("", null);
	}

	@Override
	public void softResetHolder()
	{
		// Only the text is cleared and the fields are kept, so the next refreshDisplay draws the
		// old content again.
		mTvDefinitions.setText("");
	}

	// ------- Other methods

	@Override
	public boolean isEmpty()
	{
		// Ignores message and loading, so a holder showing only a message still counts as empty.
		return mWord.equals("") && mDefinitions == null;
	}
	
	@Override
	public void setInteractive(boolean interactive)
	{
		// Only the Previous button is affected; the displayed content is untouched.
		mBtnPrevious.setClickable(interactive);
	}

	@Override
	public void setDemoMode(boolean demoMode)
	{
		// nothing here
	}
}
