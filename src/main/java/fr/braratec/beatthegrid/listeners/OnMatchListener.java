/*
 * Callbacks for the life of a Google Play Games turn-based match: set-up, start of the local turn,
 * updates, end, and retrieval together with the stored SharedGame. Separate callbacks cover a
 * match the player has already played and one already completed. The completed case also carries
 * the player's name and icon, the score, the opponent's ident and icon, and the score to beat.
 * onGoogleApiError reports API failures.
 */
package fr.braratec.beatthegrid.listeners;

import android.net.Uri;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.online.SharedGame;

/***************************************************************************************************
 * Listener for turn based match events.                                                           *
 ***************************************************************************************************/
public interface OnMatchListener {

    void onInitMatch(TurnBasedMatch match);

    void onStartMatchTurn(TurnBasedMatch match);

    void onUpdateMatch(TurnBasedMatch match);

    void onMatchEnded();

    void onRetrieveMatch(TurnBasedMatch match, SharedGame sharedGame);

    void onMatchAlreadyPlayed(TurnBasedMatch match, SharedGame sharedGame);

    void onMatchAlreadyCompleted(TurnBasedMatch match, SharedGame sharedGame, String playerName, Uri playerHiResIcon, int score, String opponentOnlineIdent, Uri opponentIconUri, int scoreToBeat);

    void onGoogleApiError();
}
