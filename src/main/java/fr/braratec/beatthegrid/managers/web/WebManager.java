/*
 * Opens a word's Wikipedia or Wiktionary page in an external viewer through an ACTION_VIEW intent,
 * or fetches a Wiktionary REST page in the background. The fetch builds its URL from a string
 * resource and reads the timeout from an integer resource. It then hands both to a
 * WebWorkerThread, which is started at once and returned to the caller.
 */
package fr.braratec.beatthegrid.managers.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnHttpListener;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.Locale;

/**
 * WebManager
 */
public class WebManager {

    private static final String TAG = "WebManager";


    private static void startBrowser(final Context context, final String url){
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }


    public static void startWikipediaFor(final Context context, final String word, final String lang){
        // The format resource receives the word first and the language second; the REST resource
        // below takes them in the opposite order.
        final String url = context.getString(R.string.wikipedia_url, word, lang);

        startBrowser(context, url);
    }


    public static void startWiktionaryFor(final Context context, final String word, final String lang){
        final String url = context.getString(R.string.wiktionary_url, word, lang);

        startBrowser(context, url);
    }


    private static WebWorkerThread retrievePageFor(final Context context, final String url, final String word, final OnHttpListener listener){
        final int connTimeout = context.getResources().getInteger(R.integer.config_http_connection_timeout_ms);
        final WebWorkerThread thread = new WebWorkerThread(url, word, connTimeout, listener);

        // The thread is already running on return, so the caller can only interrupt it, which
        // reports onError unless a result was already delivered.
        thread.start();

        return thread;
    }


    public static WebWorkerThread retrieveWiktionaryFor(final Context context, String word, final String lang, final OnHttpListener listener){
        // Lowercased with the default locale, and this lowercased form is also the word handed
        // back to the listener.
        word = word.toLowerCase(Locale.getDefault());

        final String url = context.getString(R.string.wiktionary_rest_url, lang, word);

        Logger.v(TAG, "retrieveWiktionaryFor : " + url);

        return retrievePageFor(context, url, word, listener);
    }
}
