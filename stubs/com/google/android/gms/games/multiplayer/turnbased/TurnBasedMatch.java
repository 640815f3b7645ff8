/* Stand-in for Google Play Games' TurnBasedMatch: no such library is served here; a plain local
   replacement so the app's code compiles and can put a match in an Intent. */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turn-based match. The app only passes it around and parcels it, so it holds nothing.
 */
public class TurnBasedMatch implements Parcelable {

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel source) {
            return new TurnBasedMatch();
        }

        @Override
        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes nothing, so an unparcelled match is empty, unlike the real one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
