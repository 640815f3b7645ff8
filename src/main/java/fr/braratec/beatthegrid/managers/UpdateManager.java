/*
 * Checks in the background whether a newer version of the app is published, by reading the version
 * text from its store page, and reports the result through DialogManager dialogs. run reads the
 * installed version, downloads and parses the page with jsoup, and compares the two versions. It
 * then passes one of three result codes to publishProgress, which picks the dialog according to
 * flags read from resources. cancelTask sets a volatile flag that run and publishProgress check,
 * so a cancelled check touches no dialog. startUpdateIntent opens the store URL independently of
 * the check.
 */
package fr.braratec.beatthegrid.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.StringUtils;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class UpdateManager extends Thread
{
	private static final String TAG = "UpdateManager";

	private Context        mContext;
	private DialogManager mDialogManager;
	private String         mStoreUrlStr;
	private String         mPackageStr;
	private boolean        mNotifyProgress;
	private boolean        mNotifyUpdate;
	private boolean        mNotifyNoUpdate;
	private boolean        mNotifyError;
	private int            mTimeout;
	private Connection     mConnection;
	private volatile boolean mCancelled;

	/**
	 * Result codes passed from run to publishProgress; any code other than the first two falls
	 * into the error branch.
	 */
	private final static int UPDATE_LATEST    = 0;
	private final static int UPDATE_AVAILABLE = 1;
	private final static int UPDATE_NOK       = -1;

	public UpdateManager( Context context, DialogManager dialogManager )
	{
		super();

		mContext      = context;
		mDialogManager = dialogManager;

		final Resources resources = mContext.getResources();

		mPackageStr     = resources.getString( R.string.play_store_package_name );
		// The store URL is formatted with the package name, and the same package name is used to
		// look up the installed version.
		mStoreUrlStr    = resources.getString( R.string.play_store_url, mPackageStr );
		mNotifyProgress = resources.getBoolean( R.bool.config_play_notify_progress );
		mNotifyUpdate   = resources.getBoolean( R.bool.config_play_notify_update_available );
		mNotifyNoUpdate = resources.getBoolean( R.bool.config_play_notify_no_update );
		mNotifyError    = resources.getBoolean( R.bool.config_play_notify_error );
		mTimeout        = resources.getInteger( R.integer.config_update_checker_timeout_ms );
	}

	public void run()
	{
		super.run();
		if( mNotifyProgress && !mCancelled )
		{
			mDialogManager.startVersionCheckProgressDialog();
		}

		try
		{
			Looper.prepare();

			final PackageInfo pInfo     = mContext.getPackageManager().getPackageInfo( mPackageStr, 0 );
			final String      curVersion = pInfo.versionName;

			mConnection = Jsoup.connect( mStoreUrlStr );
			mConnection.timeout( mTimeout );
			mConnection.userAgent( "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6" );
			mConnection.referrer( "http://www.google.com" );

			// Takes the first element with that itemprop. If the page has none, first() yields
			// null, ownText throws, and the catch reports UPDATE_NOK.
			final Element element    = mConnection.get().select( "div[itemprop=softwareVersion]" ).first();
			final String  newVersion = element.ownText();

			Logger.i( TAG, "curVersion : " + curVersion + ", newVersion : " + newVersion );

			// Both version names are turned into numbers by StringUtils.getLongFromString and
			// compared. Only a strictly greater store version counts as an update, so equal
			// versions report UPDATE_LATEST.
			final boolean needUpdate = StringUtils.getLongFromString( curVersion ) < StringUtils.getLongFromString( newVersion );
			Logger.i( TAG, "need update : " + needUpdate );

			if( needUpdate )
			{
				publishProgress( UPDATE_AVAILABLE, curVersion, newVersion );
			}
			else
			{
				publishProgress( UPDATE_LATEST, curVersion, newVersion );
			}
		}
		catch( Exception e )
		{
			// Any failure, from an unknown package to a timeout or a parse error, ends here and is
			// reported as the error case.
			Logger.e( TAG, "Exception : ", e );
			publishProgress( UPDATE_NOK, null, null );
		}

		// The progress dialog is closed here on every path, whether the check succeeded or failed,
		// unless the check was cancelled.
		if( mNotifyProgress && mDialogManager != null && !mCancelled )
		{
			mDialogManager.stopDialog();
		}
	}

	/**
	 * Cancels the check: once called, a check still running shows or closes no dialog.
	 */
	public void cancelTask()
	{
		mCancelled = true;
		interrupt();
	}

	protected void publishProgress( int result, String curVersion, String newVersion )
	{
		// Checked here as well because run can reach this after cancelTask was called during the
		// request.
		if( mCancelled )
		{
			return;
		}
		switch( result )
		{
			case UPDATE_AVAILABLE:
				// The dialog is also gated by CacheManager, which decides for each pair of
				// versions whether to show it again.
				if( mNotifyUpdate && CacheManager.getShowUpdateAgain( mContext, curVersion, newVersion ) )
				{
					mDialogManager.stopDialog();
					mDialogManager.startUpdateAvailableDialog( curVersion, newVersion);
				}
				break;
			case UPDATE_LATEST:
				// Being up to date clears the stored show-again choice, even when no dialog is
				// shown.
				CacheManager.removeShowUpdateAgain( mContext );
				if( mNotifyNoUpdate )
				{
					mDialogManager.stopDialog();
					mDialogManager.startNoUpdateDialog();
				}
				break;
			default:
				if( mNotifyError )
				{
					mDialogManager.stopDialog();
					mDialogManager.startUpdateNOKDialog();
				}
				break;
		}
	}

	public void startUpdateIntent()
	{
		Intent goToMarket = new Intent( Intent.ACTION_VIEW );
		goToMarket.setData( Uri.parse(mStoreUrlStr) );
		mContext.startActivity( goToMarket );
	}
}
