/*
 * Click callback that passes, besides the clicked view, a view id and an activation flag, so one
 * implementer can route several buttons by id and state.
 */
package fr.braratec.beatthegrid.listeners;

import android.view.View;

/***************************************************************************************************
 * Listener to perform actions on user clicks.                                                     *
 ***************************************************************************************************/
public interface OnButtonActionListener {

    void onClick(View v, int idView, boolean isActivated);
}
