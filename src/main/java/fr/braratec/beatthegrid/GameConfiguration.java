package fr.braratec.beatthegrid;

import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.managers.Grid;

import java.io.Serializable;
import java.util.Locale;

/**
 * Settings handed to a game, passed under EXTRA_CONFIGURATION; Serializable so it can travel in an
 * Intent, which also requires Grid and WordLetter to be serializable.
 */
public class GameConfiguration implements Serializable {

    public static final String EXTRA_CONFIGURATION = "extra.configuration";

    /**
     * Negative values describe where a game comes from (the history); values from 0 upward are
     * game types. Both are stored as plain ints and never checked.
     */
    public static final int CONFIG_DEMO_GAME = -3;
    public static final int CONFIG_EVENT_GAME = -4;

    public static final int CONFIG_RELOAD_GAME = -2;
    public static final int CONFIG_NEW_GAME = -1;
    public static final int CONFIG_GENERAL_GAME = 0;

    public static final int CONFIG_CLASSIC_GAME = 1;
    public static final int CONFIG_TIMER_GAME = 2;
    public static final int CONFIG_ONLINE_GAME = 3;

    private static final long serialVersionUID = 6559346731880819700L;

    // Game locale
    private Locale mGameLocale = Locale.getDefault();

    // General configuration
    private int mConfigurationGameType = CONFIG_CLASSIC_GAME;
    private int mConfigurationGameHistory = CONFIG_NEW_GAME;

    // Reload configuration
    private Grid mGrid = null;
    private WordLetter[] mActivesLetters = null;
    private WordLetter[] mBoxesLetters = null;
    /**
     * MAX_VALUE serves as the default for configurations that are not reloads, where no bomb count
     * is set.
     */
    private int mRemainingBombs = Integer.MAX_VALUE;
    private int mUserScore = 0;
    private long mTimer = 0;

    /**
     * Default constructor
     */
    public GameConfiguration() {
        // Game locale
        // By default, we read the current locale at game creation
    }

    /**
     * Start a new game with specific history
     *
     * @param gameType    general game or timed game
     * @param gameHistory game history value
     */
    public GameConfiguration(int gameType, int gameHistory) {
        // Game locale
        // By default, we read the current locale at game creation
        mConfigurationGameType = gameType;
        mConfigurationGameHistory = gameHistory;
    }

    /**
     * Constructor used when we need to reload
     */
    public GameConfiguration(int gameType, Grid grid, WordLetter[] actives, WordLetter[] boxes, int bombs, long timer, int score) {
        // Game locale
        // By default, we read the current locale at game creation
        mConfigurationGameType = gameType;
        mConfigurationGameHistory = CONFIG_RELOAD_GAME;
        mGrid = grid;
        mActivesLetters = actives;
        mBoxesLetters = boxes;
        mRemainingBombs = bombs;
        mTimer = timer;
        mUserScore = score;
    }

    /**
     * Constructor used when we need to reload a past game, in a
     * specific history
     */
    public GameConfiguration(int gameType, int gameHistory, Grid grid, WordLetter[] actives, WordLetter[] boxes, int bombs, long timer, int score) {
        // Game locale
        // By default, we read the current locale at game creation
        mConfigurationGameType = gameType;
        mConfigurationGameHistory = gameHistory;
        mGrid = grid;
        mActivesLetters = actives;
        mBoxesLetters = boxes;
        mRemainingBombs = bombs;
        mTimer = timer;
        mUserScore = score;
    }

    // --- GETTER --- /
    public Locale getGameLocale() {
        return mGameLocale;
    }

    public int getGameType() {
        return mConfigurationGameType;
    }

    public int getGameHistory() {
        return mConfigurationGameHistory;
    }

    public Grid getGrid() {
        return mGrid;
    }

    public WordLetter[] getActivesLetters() {
        return mActivesLetters;
    }

    public WordLetter[] getBoxesLetters() {
        return mBoxesLetters;
    }

    public int getRemainingBombs() {
        return mRemainingBombs;
    }

    public long getTimer() {
        return mTimer;
    }

    public int getUserScore() {
        return mUserScore;
    }

    // --- TOSTRING --- //
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Game Configuration : \n");
        sb.append("Game Type : " + mConfigurationGameType + "\n");
        sb.append("Game History : " + mConfigurationGameHistory + "\n");
        sb.append("Game Locale : " + mGameLocale + "\n");
        if (mGrid != null) {
            sb.append("Game Grid : " + mGrid.toString() + "\n");
        }
        else {
            sb.append("Game Grid : null\n");
        }
        // Arrays print as their default identity string, not their contents.
        sb.append("Active Letters : " + mActivesLetters + "\n");
        sb.append("User Letters : " + mBoxesLetters + "\n");
        sb.append("Remaining Bombs : " + mRemainingBombs + "\n");
        sb.append("User Score : " + mUserScore + "\n");
        sb.append("User Timer : " + mTimer);
        return sb.toString();
    }
}
