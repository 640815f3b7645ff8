package fr.braratec.beatthegrid.online.buffer;

/**
 * Represents a function to call later on (network failed). It can be a {@link BufferedUserScore},
 * {@link BufferedAchievement}, {@link BufferedIncrementalAchievement} or {@link BufferedMatchState}
 *
 */
public interface BufferedOnlineAction {

}
