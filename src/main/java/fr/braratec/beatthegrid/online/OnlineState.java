/*
 * Lists the four turn states of a shared game: first or second turn, ended or abandoned.
 */
package fr.braratec.beatthegrid.online;

public enum OnlineState {

    FIRST_TURN_ENDED,
    SECOND_TURN_ENDED,
    FIRST_TURN_ABANDON,
    SECOND_TURN_ABANDON
}
