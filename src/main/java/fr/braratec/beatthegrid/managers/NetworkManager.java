/*
 * Tracks whether the device has an active Wi-Fi or mobile connection and pushes that connected or
 * disconnected flag to registered listeners. All state is static, so the broadcast receiver
 * instance and the static API share one view. Both onReceive and initCurrentNetworkType go through
 * loadCurrentNetwork, which maps the active network to a type code and hands it to
 * informListeners. Listeners are told only when the connected flag flips, and each new listener
 * gets the current flag as soon as it registers.
 */
package fr.braratec.beatthegrid.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import fr.braratec.beatthegrid.listeners.OnNetworkStateListener;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.ArrayList;

/**
 * Class to manage device network state.
 *
 */
public class NetworkManager extends BroadcastReceiver {
    private static final String TAG = "NetworkManager";

    /**
     * Type codes kept in mCurrentNetworkType; the field defaults to 0, so the manager starts as
     * not connected until the first load.
     */
    private static final int TYPE_NOT_CONNECTED = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    private static ArrayList<OnNetworkStateListener> mListeners;
    private static int mCurrentNetworkType;
    private static boolean mIsConnected;

    public static void initCurrentNetworkType(final Context context) {
        loadCurrentNetwork(context);
    }

    public static void registerListener(OnNetworkStateListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
        // Pushes the current flag straight away, so the new listener need not wait for the next
        // connectivity change.
        listener.onNetworkStateChanged(mIsConnected);
    }

    public static void unregisterListener(OnNetworkStateListener listener) {
        if (mListeners != null && listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public static boolean isConnected() {
        return mIsConnected;
    }

    public static void checkNetworkConnection(Context context) {
        // Only a disconnected state is re-announced; when connected, nothing is sent.
        if (!mIsConnected && mListeners != null) {
            for (OnNetworkStateListener listener : mListeners) {
                listener.onNetworkStateChanged(false);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any of these three actions triggers a fresh read of the active network; other intents
        // are ignored.
        if (TextUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)
                || TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)
                || TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            loadCurrentNetwork(context);
        }
    }

    private static void loadCurrentNetwork(final Context context) {

        int networkType;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = TYPE_WIFI;
            }
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = TYPE_MOBILE;
            }
            else {
                // An active network of any other type is counted as not connected.
                networkType = TYPE_NOT_CONNECTED;
            }
        }
        else {
            Logger.v(TAG, "null network info");
            networkType = TYPE_NOT_CONNECTED;
        }

        Logger.i(TAG, "network type is " + networkType);

        informListeners(networkType);
    }

    private static void informListeners(final int networkType) {

        if (mListeners != null) {

            // A switch between Wi-Fi and mobile updates the stored type, but both count as
            // connected, so the flag check below sends nothing.
            if (networkType != mCurrentNetworkType) {
                mCurrentNetworkType = networkType;

                boolean isConnected = (networkType != TYPE_NOT_CONNECTED);

                if (isConnected != mIsConnected) {
                    mIsConnected = isConnected;

                    for (OnNetworkStateListener listener : mListeners) {
                        listener.onNetworkStateChanged((mCurrentNetworkType != TYPE_NOT_CONNECTED));
                    }
                }
            }
        }
        else {
            // With no listener list yet, the state is only recorded, so a later registerListener
            // reports it.
            mCurrentNetworkType = networkType;
            mIsConnected = (networkType != TYPE_NOT_CONNECTED);
        }
    }
}
