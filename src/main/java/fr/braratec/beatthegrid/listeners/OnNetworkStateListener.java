/*
 * Reports a change in connectivity along with the new connected state.
 */
package fr.braratec.beatthegrid.listeners;

public interface OnNetworkStateListener {

    void onNetworkStateChanged(boolean isConnected);
}
