/*
 * Two timer signals: a hurry-up warning while time remains, and the end of the timer.
 */
package fr.braratec.beatthegrid.listeners;

/***************************************************************************************************
 * Listener for timer events.                                                                      *
 ***************************************************************************************************/
public interface OnTimerActionListener {

    void onTimerHurryUp();

    void onTimerFinished();
}
