/*
 * Separates an online action that was actually performed from one that was placed in a buffer
 * instead.
 */
package fr.braratec.beatthegrid.listeners;

import fr.braratec.beatthegrid.online.buffer.BufferedOnlineAction;

public interface OnOnlineActionListener {

    void onOnlineActionPerformed(BufferedOnlineAction action);

    void onBufferedAction(BufferedOnlineAction actionInBuffer);

}
