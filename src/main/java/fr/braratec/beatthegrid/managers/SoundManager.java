/*
 * Plays the three game sound effects from preloaded MediaPlayer instances, each one gated by the
 * user's sound setting, which is read at play time. The tick sound can be stopped on its own, and
 * stopTictacSound swaps in a fresh player so that later play calls keep working.
 */
package fr.braratec.beatthegrid.managers;

import android.content.Context;
import android.media.MediaPlayer;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;

/**
 * Class to manage app sound.
 *
 */
public class SoundManager {

    /**
     * Kept so that stopTictacSound can recreate the tick player.
     */
    private Context mContext;

    private MediaPlayer mPlayerValidate;
    private MediaPlayer mPlayerBomb;
    private MediaPlayer mPlayerTictac;

    public SoundManager(final Context context) {
        this.mContext = context;

        mPlayerValidate = MediaPlayer.create(context, R.raw.validate_sound);
        mPlayerBomb = MediaPlayer.create(context, R.raw.explosion1_sound);
        mPlayerTictac = MediaPlayer.create(context, R.raw.tictac_sound);
    }

    public void playValidateSound() {
        if (Discovery.sUserConfigSoundsEnabled) {
            mPlayerValidate.start();
        }
    }

    public void playBombSound() {
        if (Discovery.sUserConfigSoundsEnabled) {
            mPlayerBomb.start();
        }
    }

    public void playTictacSound() {
        if (Discovery.sUserConfigSoundsEnabled) {
            mPlayerTictac.start();
        }
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, so the player is released
     * and recreated to be ready for the next tick.
     */
    public void stopTictacSound() {
        // The setting is checked again here, so with sounds turned off the tick player is neither
        // stopped nor recreated.
        if (Discovery.sUserConfigSoundsEnabled) {
            if (mPlayerTictac.isPlaying()) {
                mPlayerTictac.stop();
            }
            mPlayerTictac.release();
            mPlayerTictac = MediaPlayer.create(mContext, R.raw.tictac_sound);
        }
    }

    /**
     * Stops all three players without releasing them.
     */
    public void destroy() {
        mPlayerBomb.stop();
        mPlayerValidate.stop();
        mPlayerTictac.stop();
    }
}
