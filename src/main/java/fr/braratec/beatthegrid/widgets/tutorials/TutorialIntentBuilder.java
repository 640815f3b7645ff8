package fr.braratec.beatthegrid.widgets.tutorials;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builds the intent that starts the walkthrough screen from the given activity. It may be reused:
 * getIntent() always reflects the current values.
 */
public class TutorialIntentBuilder
{
    static final String EXTRA_WALKTHROUGH_LIST = "extra.walkthrough_list";
    static final String EXTRA_SKIP_ON_BACK     = "extra.skip_on_back";

    private Activity            mActivity;
    private boolean             mSkipOnBackPressed;
    private ArrayList<Tutorial> mWalkThroughList;

    public TutorialIntentBuilder( Activity activity )
    {
        mActivity        = activity;
        mWalkThroughList = new ArrayList<>();
    }

    /**
     * @param skip true to end the whole walkthrough on back, false to ignore back
     */
    public void skipTutorialOnBackPressed( boolean skip )
    {
        mSkipOnBackPressed = skip;
    }

    /**
     * @param walkThroughList the steps, shown in list order
     */
    public void setWalkThroughList( ArrayList<Tutorial> walkThroughList )
    {
        // Must not be null, since getIntent copies it. The list is kept, not copied, so changes
        // made before getIntent show up in the intent.
        mWalkThroughList = walkThroughList;
    }

    public Intent getIntent()
    {
        final Intent intent = new Intent( mActivity, TutorialActivity.class );
        // The extra gets a copy, so later changes to the builder's list do not reach an intent
        // already built. The extra needs an ArrayList.
        intent.putParcelableArrayListExtra( EXTRA_WALKTHROUGH_LIST, new ArrayList<>( mWalkThroughList ) );
        intent.putExtra( EXTRA_SKIP_ON_BACK, mSkipOnBackPressed );
        return intent;
    }
}
