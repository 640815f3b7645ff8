/*
 * Callback telling listeners that a bomb feature was switched on or off; the boolean carries the
 * new state.
 */
package fr.braratec.beatthegrid.listeners;

/***************************************************************************************************
 * Listener for bomb state changes.                                                                *
 ***************************************************************************************************/
public interface OnBombStateListener {

    void onBombStateChanged(boolean isActivated);
}
