package fr.braratec.beatthegrid.managers.web;

import fr.braratec.beatthegrid.listeners.OnHttpListener;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Worker thread retrieving a web page and notifying the listener with its content
 */
public class WebWorkerThread extends Thread {

    private static final String TAG = "WebWorkerThread";


    private String           mUrl;
    private String           mWord;
    private int              mConnectionTimeout;
    private OnHttpListener   mListener;


    private HttpURLConnection mConnection;
    /**
     * Set by whichever of run() and interrupt() tells the listener first; the other then stays
     * silent, so the listener hears once of each request.
     */
    private final AtomicBoolean mListenerNotified = new AtomicBoolean();


    public WebWorkerThread(String url, String word, int connectionTimeout, OnHttpListener listener) {
        mUrl               = url;
        mWord              = word;
        mConnectionTimeout = connectionTimeout;
        mListener          = listener;
    }


    /**
     * Can be called from another thread. The listener's onError runs on the caller's thread, not
     * on this worker.
     */
    @Override
    public void interrupt() {
        super.interrupt();

        // Nothing more to do when run() has already told the listener.
        if (mListenerNotified.getAndSet(true)) {
            return;
        }

        if(mConnection != null){
            // The disconnect runs on a thread of its own, off the caller's thread, and aborts the
            // download that this worker is blocked in.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mConnection.disconnect();
                }
            }).start();
        }

        mListener.onError();
    }


    @Override
    public void run() {
        super.run();

        try {
            final URL url = new URL(mUrl);

            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setConnectTimeout(mConnectionTimeout);
            mConnection.setReadTimeout(mConnectionTimeout);

            mConnection.setRequestMethod(StringUtils.HTTP_GET);
            mConnection.setRequestProperty(StringUtils.HTTP_UA, "Mozilla / 5.0");

            // Sends the request before the body is read. For error status codes, getInputStream()
            // then throws an IOException, which leads to onError.
            mConnection.getResponseCode();

            final BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
            String                inputLine;
            StringBuffer          response = new StringBuffer();

            // readLine() drops line terminators, so the content comes back as one string with all
            // lines joined together.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            if(!mListenerNotified.getAndSet(true)) {
                mListener.onResult(mWord, response.toString());
            }
        }
        catch (IOException e) {
            // Only IOException is caught. A malformed URL is a MalformedURLException, which is an
            // IOException, so it also ends up here.
            Logger.e(TAG, "IOException : " + e);

            if(!mListenerNotified.getAndSet(true)) {
                mListener.onError();
            }
        }
        finally {
            // Releases the stream and the socket on every path, errors included.
            if(mConnection != null) {
                mConnection.disconnect();
            }
        }
    }
}
