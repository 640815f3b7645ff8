/*
 * A dialog-styled activity lets the player pick one of four language flags and returns the chosen
 * Locale to its caller. It reads the current Locale from EXTRA_COUNTRY in the launching intent,
 * and finishes at once when the intent has no extras. After the first layout pass, each flag gets
 * a minimum size of half the root's width and height. onResume highlights the flag for the current
 * language, with English as the fallback. A click returns RESULT_CHANGE_LOCALE with the new
 * Locale, or RESULT_CANCELED when the language is unchanged; Back also cancels, and the activity
 * finishes whenever it stops.
 */
package fr.braratec.beatthegrid.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.WindowUtil;

import java.util.HashMap;
import java.util.Locale;

public class CountryDialog extends Activity {

    final private static String TAG = "CountryDialog";

    /**
     * A Spain locale with a country, used as the Spanish map key and as the result locale.
     */
    final private static Locale LOCALE_SPAIN = new Locale("es", "ES");
    /**
     * Language-only Spanish, so that a bare "es" current locale still selects the Spanish flag.
     */
    final private static Locale LOCALE_SPANISH = new Locale("es");

    /**
     * Request code for starting this dialog for a result.
     */
    public final static int REQUEST_CODE = 2004;

    /**
     * Intent extra key for both the incoming current Locale and the outgoing chosen one.
     */
    public final static String EXTRA_COUNTRY = "extra.country";

    /**
     * Result code meaning the user picked a language different from the current one.
     */
    public final static int RESULT_CHANGE_LOCALE = 1;

    /**
     * Keyed by each Locale's getCountry() value; every lookup below uses the same four keys.
     */
    private HashMap<String, Country> mCountryMap;
    /**
     * Compared by full equality in onResume but only by language in onFlagClicked.
     */
    private Locale mCurrentLocale;

    private View mLayoutRoot;

    private ImageView mIvFlagFr;
    private ImageView mIvFlagEn;
    private ImageView mIvFlagIt;
    private ImageView mIvFlagEs;

    /**
     * Root size captured on the first global layout; both are zero until then.
     */
    private int mRootWidth;
    private int mRootHeight;

    //==================================================================================================================
    // Constructor & Methods
    //==================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen always ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hardware volume keys adjust the music stream while this dialog is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Bundle bundle = getIntent().getExtras();
        // Without extras there is no current locale to compare against, so the dialog closes
        // before any view is set up.
        if (bundle == null) {
            close();
            return;
        }

        // The caller must put a Locale here; onResume and onFlagClicked dereference it without a
        // null check.
        mCurrentLocale = (Locale) bundle.getSerializable(EXTRA_COUNTRY);
        Logger.v(TAG, "current country is " + mCurrentLocale.getCountry());

        setContentView(R.layout.dialog_country);

        WindowUtil.adjustCountryWindow(this, getWindow());

        mLayoutRoot = findViewById(R.id.layout_root);

        mIvFlagFr = findViewById(R.id.imageView_flag_fr);
        mIvFlagEn = findViewById(R.id.imageView_flag_en);
        mIvFlagIt = findViewById(R.id.imageView_flag_it);
        mIvFlagEs = findViewById(R.id.imageView_flag_es);

        // One entry per flag, pairing the flag view with the Locale it stands for and its
        // drawable.
        mCountryMap = new HashMap<>();
        mCountryMap.put(Locale.FRANCE.getCountry(), new Country(Locale.FRANCE, mIvFlagFr, R.drawable.ic_flag_fr));
        mCountryMap.put(Locale.ENGLISH.getCountry(), new Country(Locale.ENGLISH, mIvFlagEn, R.drawable.ic_flag_en));
        mCountryMap.put(Locale.ITALY.getCountry(), new Country(Locale.ITALY, mIvFlagIt, R.drawable.ic_flag_it));
        mCountryMap.put(LOCALE_SPAIN.getCountry(), new Country(LOCALE_SPAIN, mIvFlagEs, R.drawable.ic_flag_es));

        // Flag sizing waits for layout, because the root reports zero width and height before it
        // is measured.
        registerGlobalLayoutListener(mLayoutRoot);
    }

    private void registerGlobalLayoutListener(final View view) {

        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // A dead observer cannot take listeners; in that case the flags keep their layout sizes.
        if (viewTreeObserver.isAlive()) {

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed on the first call so the sizing runs once; otherwise each layout
                    // caused by the new minimum sizes would call it again.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    mRootWidth = view.getWidth();
                    mRootHeight = view.getHeight();

                    adjustFlagsSize();
                }
            });
        }
    }

    /**
     * Sets the minimum size of each flag {@link ImageView} to half the root's width and half the root's height.
     */
    private void adjustFlagsSize() {

        // Integer division truncates: a 601 x 401 root gives each flag a minimum of 300 x 200.
        final int width = mRootWidth / 2;
        final int height = mRootHeight / 2;

        mIvFlagFr.setMinimumWidth(width);
        mIvFlagFr.setMinimumHeight(height);
        mIvFlagEn.setMinimumWidth(width);
        mIvFlagEn.setMinimumHeight(height);
        mIvFlagIt.setMinimumWidth(width);
        mIvFlagIt.setMinimumHeight(height);
        mIvFlagEs.setMinimumWidth(width);
        mIvFlagEs.setMinimumHeight(height);

        // Asks each flag to redraw after its size changes.
        mIvFlagFr.invalidate();
        mIvFlagEn.invalidate();
        mIvFlagIt.invalidate();
        mIvFlagEs.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The language-only form and the language-plus-country form select the same flag; for
        // example, Locale("fr") and Locale("fr", "FR") both highlight French, while any unmatched
        // locale, such as German, falls to English.
        if (mCurrentLocale.equals(Locale.FRENCH) || mCurrentLocale.equals(Locale.FRANCE)) {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(true);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(false);
        } else if (mCurrentLocale.equals(Locale.ITALIAN) || mCurrentLocale.equals(Locale.ITALY)) {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(true);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(false);
        } else if (mCurrentLocale.equals(LOCALE_SPANISH) || mCurrentLocale.equals(LOCALE_SPAIN)) {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(true);
        } else {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(true);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishing on stop means the dialog is gone when the user leaves and comes back.
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back reports the cancel explicitly before finishing, so the caller sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        close();
    }

    /**
     * Decides which flag was clicked by comparing the view against the stored flag views,
     * highlights only that flag, and picks its Locale.
     */
    public void onFlagClicked(View view) {

        Logger.v(TAG, "onFlagClicked : " + view.getTag());

        final Locale locale;
        if (view.equals(mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag)) {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(true);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(false);

            locale = mCountryMap.get(Locale.FRANCE.getCountry()).lLocale;
        } else if (view.equals(mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag)) {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(true);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(false);

            locale = mCountryMap.get(Locale.ITALY.getCountry()).lLocale;
        } else if (view.equals(mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag)) {
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(true);

            locale = mCountryMap.get(LOCALE_SPAIN.getCountry()).lLocale;
        } else {
            // Any view not matched above, including the English flag itself, selects English.
            mCountryMap.get(Locale.FRANCE.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(Locale.ENGLISH.getCountry()).lIvFlag.setSelected(true);
            mCountryMap.get(Locale.ITALY.getCountry()).lIvFlag.setSelected(false);
            mCountryMap.get(LOCALE_SPAIN.getCountry()).lIvFlag.setSelected(false);

            locale = mCountryMap.get(Locale.ENGLISH.getCountry()).lLocale;
        }

        // A result is reported only when the choice differs from the current language; choosing
        // the same flag cancels.
        if (!mCurrentLocale.getLanguage().equals(locale.getLanguage())) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_COUNTRY, locale);
            setResult(CountryDialog.RESULT_CHANGE_LOCALE, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        // Every branch ends here, so a single click always closes the dialog.
        close();
    }

    private void close() {
        // The single exit path; it goes through the overridden finish to get the custom animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after super.finish(), so the dialog's own enter and exit animations replace
        // the default transition.
        overridePendingTransition(R.anim.animation_country_dialog_in, R.anim.animation_country_dialog_out);
    }

    //==================================================================================================================
    // Inner classes
    //==================================================================================================================
    private class Country {

        /**
         * Used both to highlight the selection and to identify the clicked view.
         */
        protected ImageView lIvFlag;
        protected Locale lLocale;
        protected int lFlagResId;

        protected Country(Locale locale, ImageView flag, int flagResId) {
            lIvFlag = flag;
            lLocale = locale;
            lFlagResId = flagResId;
        }

        @Override
        public String toString() {
            // Joins the view, the locale and the drawable id into a string, separated by spaces.
            return lIvFlag + " " + lLocale + " " + lFlagResId;
        }
    }
}
