package fr.braratec.beatthegrid.managers.web;

import android.os.Handler;
import android.os.Looper;

import fr.braratec.beatthegrid.listeners.OnHttpListener;
import fr.braratec.beatthegrid.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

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
    private Handler           mHandler;
    /**
     * Once this is set, run() no longer notifies the listener. The caller then sees only the
     * single onError sent from interrupt().
     */
    private boolean           mTimeoutInterruption;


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

        // This flag is set after the interrupt is raised, so run() may still report a result that
        // completes in the meantime.
        mTimeoutInterruption = true;

        if(mConnection != null){
            // The disconnect is posted to this thread's Handler. No Looper.loop() call appears in
            // run(), so nothing shown here executes the posted runnable.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnection.disconnect();
                }
            });
        }

        mListener.onError();
    }


    @Override
    public void run() {
        // Looper.prepare() throws if it is called twice on the same thread. This only happens if
        // run() is invoked again on this object.
        super.run();

        try {
            Looper.prepare();
            mHandler = new Handler();

            final URL url = new URL(mUrl);

            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setConnectTimeout(mConnectionTimeout);
            mConnection.setReadTimeout(mConnectionTimeout);

            mConnection.setRequestMethod("GET");
            mConnection.setRequestProperty("User-Agent", "Mozilla / 5.0");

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

            if(!mTimeoutInterruption) {
                mListener.onResult(mWord, response.toString());
            }
        }
        catch (IOException e) {
            // Only IOException is caught. A malformed URL is a MalformedURLException, which is an
            // IOException, so it also ends up here.
            Logger.e(TAG, "IOException : " + e);

            if(!mTimeoutInterruption) {
                mListener.onError();
            }
        }
    }
}
