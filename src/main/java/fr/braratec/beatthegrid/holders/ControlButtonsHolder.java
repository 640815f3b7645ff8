package fr.braratec.beatthegrid.holders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.MenuFragment;
import fr.braratec.beatthegrid.listeners.OnButtonActionListener;
import fr.braratec.beatthegrid.listeners.OnProtectedClickListener;
import fr.braratec.beatthegrid.managers.SolutionManager;

/**
 * <p>
 * The Class ControlButtonsHolder.
 * </p>
 * <p>
 * This is the container of the following control buttons :
 * </p>
 * <p>
 * <i>button_stop_game</i> : id of the <i>"Stop"</i> button.<br />
 * Corresponds to the identifier {@link #CTRL_BTN_STOP_GAME} on the {@link View.OnClickListener}, and the
 * verification of the even emitter.<br />
 * Allow to stop the current game without reset the board
 * </p>
 * 
 * <p>
 * <i>button_stop_solution_game</i> : id of the <i>"Stop"</i> button.<br />
 * Corresponds to the identifier {@link #CTRL_BTN_STOP_GAME_SOL} on the {@link View.OnClickListener}, and the
 * verification of the even emitter.<br />
 * Allow to stop the solving of a game.
 * </p>
 * 
 * <p>
 * <i>button_new_game</i> : id of the <i>"New game"</i> button.<br />
 * Corresponds to the identifier {@link #CTRL_BTN_NEW_GAME} on the {@link View.OnClickListener}, and the verification of
 * the
 * even emitter.<br />
 * Allow to reset the board, keep remaining words, and start again a new game on current cycle
 * </p>
 * 
 * <p>
 * <i>button_reset_game</i> : id of the <i>"Reset game"</i> button.<br />
 * Corresponds to the identifier {@link #CTRL_BTN_RESET_GAME} on the {@link View.OnClickListener}, and the
 * verification of the
 * even emitter.<br />
 * Allow to reset the board, reset registered words, and return to initial state of the game.
 * </p>
 */
@SuppressWarnings("javadoc")
public class ControlButtonsHolder implements Holder, View.OnClickListener
{
    /**
     * These identifiers are passed to OnButtonActionListener.onClick and to setEnabled and
     * setStateEnabled; 0 is not used.
     */
    public static final int CTRL_BTN_STOP_GAME     = 1;
    public static final int CTRL_BTN_RESET_GAME    = 2;
    public static final int CTRL_BTN_NEW_GAME      = 3;
    public static final int CTRL_BTN_STOP_GAME_SOL = 4;
    public static final int CTRL_BTN_RETURN_HOME   = 5;

    private Button                        mBtnStopGame;
    private Button                        mBtnNewGame;
    private Button                        mBtnResetGame;
    private Button                        mBtnGameSolution;
    private Button                        mBtnReturnHome;
    private OnButtonActionListener        mListener;
    /**
     * The saved states are static, so they survive while the holder is recreated; the constructor
     * applies them to the new buttons. They are shared by every instance.
     */
    private static boolean                mBtnStopGameState       = true,
                                          mBtnNewGameState        = true,
                                          mBtnResetGameState      = false,
                                          mBtnReturnHomeState     = true,
                                          mBtnGameSolutionState   = false;
    private int                           mStopGameSolutionVisibilityDelayMs;
    private static boolean                mIsDemoMode;
    /**
     * This is static and read only in the constructor, so setGameType must be called before the
     * holder is built for the button to be hidden.
     */
    private static int                    mGameType;

    /**
     * Instantiates a new control buttons holder.
     *
     * @param pActivity
     *        the activity
     * @param pFragment
     *        the menu fragment
     * @param pListener
     *        the button action listener
     */
    public ControlButtonsHolder(Activity pActivity, MenuFragment pFragment, OnButtonActionListener pListener)
    {
        // This is the delay in milliseconds before the solution stop button is hidden after the
        // solver finishes.
        mStopGameSolutionVisibilityDelayMs =
            pActivity.getResources().getInteger(R.integer.config_stop_game_solution_visibility_ms);

        // Find all views over the grid :
        mBtnStopGame = pFragment.getView().findViewById(R.id.button_stop_game);
        mBtnNewGame = pFragment.getView().findViewById(R.id.button_new_game);
        mBtnResetGame = pFragment.getView().findViewById(R.id.button_reset_game);
        mBtnGameSolution = pFragment.getView().findViewById(R.id.button_stop_solution_game);
        mBtnReturnHome = pFragment.getView().findViewById(R.id.button_return_to_home);

        // The new game button is hidden for the online game type :
        mBtnNewGame.setVisibility(mGameType != GameConfiguration.CONFIG_ONLINE_GAME ? View.VISIBLE : View.GONE);

        // The states for the solution button and the home button reach setEnabled but are ignored
        // there, since setEnabled handles only stop, new game and reset.
        setEnabled(CTRL_BTN_STOP_GAME, mBtnStopGameState);
        setEnabled(CTRL_BTN_NEW_GAME, mBtnNewGameState);
        setEnabled(CTRL_BTN_RESET_GAME, mBtnResetGameState);
        setEnabled(CTRL_BTN_STOP_GAME_SOL, mBtnGameSolutionState);
        setEnabled(CTRL_BTN_RETURN_HOME, mBtnReturnHomeState);

        // Init the listener onto this :
        mListener = pListener;

        mBtnStopGame.setClickable(true);
        mBtnNewGame.setClickable(true);
        mBtnResetGame.setClickable(true);
        mBtnGameSolution.setClickable(true);
        mBtnReturnHome.setClickable(true);

        // Each button gets its own wrapper, and every click is passed back to onClick on this
        // holder.
        mBtnStopGame.setOnClickListener(new OnProtectedClickListener(this));
        mBtnNewGame.setOnClickListener(new OnProtectedClickListener(this));
        mBtnResetGame.setOnClickListener(new OnProtectedClickListener(this));
        mBtnGameSolution.setOnClickListener(new OnProtectedClickListener(this));
        mBtnReturnHome.setOnClickListener(new OnProtectedClickListener(this));
    }

    /**
     * Sets the game type, in order to hide the new game control button for a given game type.
     *
     * @param pGameType
     *        the game type
     */
    public static void setGameType(int pGameType)
    {
        mGameType = pGameType;
    }

    @Override
    public void onClick(View pView)
    {
        // The listener receives the clicked view together with its CTRL_BTN identifier; a view
        // that is not one of these five buttons is ignored.
        if(pView.equals(mBtnStopGame))
        {
            // Notify to listener :
            mListener.onClick(pView, CTRL_BTN_STOP_GAME, true);
        }
        else if(pView.equals(mBtnGameSolution))
        {
            // Notify to listener :
            mListener.onClick(pView, CTRL_BTN_STOP_GAME_SOL, true);
        }
        else if(pView.equals(mBtnNewGame))
        {
            // Notify to listener :
            mListener.onClick(pView, CTRL_BTN_NEW_GAME, true);
        }
        else if(pView.equals(mBtnResetGame))
        {
            // Notify to listener :
            mListener.onClick(pView, CTRL_BTN_RESET_GAME, true);
        }
        else if(pView.equals(mBtnReturnHome))
        {
            // Notify to listener :
            mListener.onClick(pView, CTRL_BTN_RETURN_HOME, true);
        }
    }

    /**
     * Activate the control buttons in the given state.
     *
     * @param pActivated
     *        the activated state
     */
    public void setAllEnabled(boolean pActivated)
    {
        setEnabled(CTRL_BTN_STOP_GAME, pActivated);
        setEnabled(CTRL_BTN_RESET_GAME, pActivated);
        setEnabled(CTRL_BTN_NEW_GAME, pActivated);
    }

    public static void setAllStateEnabled(boolean pActivated)
    {
        mBtnStopGameState = pActivated;
        mBtnResetGameState = pActivated;
        mBtnNewGameState = pActivated;
    }

    /**
     * Activate the control buttons in the given state, the solution one only for the game solution requester.
     *
     * @param pActivated
     *        the activated state
     * @param pRequester
     *        the solver requester
     */
    public void adapteStates(boolean pActivated, int pRequester)
    {
        setEnabled(CTRL_BTN_RESET_GAME, pActivated);
        setEnabled(CTRL_BTN_NEW_GAME, pActivated);
        setEnabled(CTRL_BTN_STOP_GAME, pActivated);
        // The solution button ends up at setEnabled, which does nothing for it, so in practice the
        // requester has no effect here.
        setEnabled(CTRL_BTN_STOP_GAME_SOL, pActivated && (pRequester == SolutionManager.GAME_SOLUTION));
    }

    public static void adapteStateStates(boolean pActivated, int pRequester)
    {
        setStateEnabled(CTRL_BTN_RESET_GAME, pActivated);
        setStateEnabled(CTRL_BTN_NEW_GAME, pActivated);
        setStateEnabled(CTRL_BTN_STOP_GAME, pActivated);
        setStateEnabled(CTRL_BTN_STOP_GAME_SOL, pActivated && (pRequester == SolutionManager.GAME_SOLUTION));
    }

    /**
     * Adapt the control buttons to the game solver process.
     * The solution button is shown while the process runs, and hidden after a delay once it stops.
     *
     * @param pActivated
     *        the activated state
     */
    public void setGameSolverProcessEnabled(boolean pActivated)
    {
        if(pActivated)
        {
            setEnabled(CTRL_BTN_RESET_GAME, false);
            setEnabled(CTRL_BTN_NEW_GAME, false);
            setEnabled(CTRL_BTN_STOP_GAME, false);
            setEnabled(CTRL_BTN_STOP_GAME_SOL, true);
            mBtnGameSolution.setVisibility(View.VISIBLE);
        }
        else
        {
            setEnabled(CTRL_BTN_RESET_GAME, false);
            setEnabled(CTRL_BTN_NEW_GAME, false);
            setEnabled(CTRL_BTN_STOP_GAME, false);
            setEnabled(CTRL_BTN_STOP_GAME_SOL, false);
            // The view queues the hide until it is attached again when it has no window; the
            // button is hidden after the delay and not right away.
            mBtnGameSolution.postDelayed(new Runnable()
            {
                public void run()
                {
                    mBtnGameSolution.setVisibility(View.GONE);
                }
            }, mStopGameSolutionVisibilityDelayMs);
        }
    }

    public static void setGameSolverProcessStateEnabled(boolean pActivated)
    {
        if(pActivated)
        {
            setStateEnabled(CTRL_BTN_RESET_GAME, false);
            setStateEnabled(CTRL_BTN_NEW_GAME, false);
            setStateEnabled(CTRL_BTN_STOP_GAME, false);
            // As with setEnabled, the value set for the solution button is ignored by
            // setStateEnabled.
            setStateEnabled(CTRL_BTN_STOP_GAME_SOL, true);
        }
        else
        {
            setStateEnabled(CTRL_BTN_RESET_GAME, false);
            setStateEnabled(CTRL_BTN_NEW_GAME, false);
            setStateEnabled(CTRL_BTN_STOP_GAME, false);
            setStateEnabled(CTRL_BTN_STOP_GAME_SOL, false);
        }
    }

    /**
     * Activate the given control button, depending of the identifier.
     * Only the stop, new game and reset game buttons are handled.
     *
     * @param pCtrlBtn
     *        the control button key
     * @param pActivated
     *        the activated state
     */
    public void setEnabled(int pCtrlBtn, boolean pActivated)
    {
        Button ctrlBtn = null;

        switch(pCtrlBtn)
        {
            case CTRL_BTN_STOP_GAME:
                ctrlBtn = mBtnStopGame;
                // Demo mode always overrides the request: stop, new game and reset stay disabled
                // whatever is asked for.
                pActivated = pActivated && !mIsDemoMode;
                break;

            case CTRL_BTN_NEW_GAME:
                ctrlBtn = mBtnNewGame;
                pActivated = pActivated && !mIsDemoMode;
                break;

            case CTRL_BTN_RESET_GAME:
                ctrlBtn = mBtnResetGame;
                pActivated = pActivated && !mIsDemoMode;
                break;

            default:
                break;
        }

        if(ctrlBtn != null)
        {
            ctrlBtn.setEnabled(pActivated);
        }
    }

    public static void setStateEnabled(int pCtrlBtn, boolean pActivated)
    {
        switch(pCtrlBtn)
        {
            case CTRL_BTN_STOP_GAME:
                // The saved state is masked by demo mode at the moment it is stored, so changing
                // demo mode later does not update states already saved.
                mBtnStopGameState = pActivated && !mIsDemoMode;
                break;

            case CTRL_BTN_NEW_GAME:
                mBtnNewGameState = pActivated && !mIsDemoMode;
                break;

            case CTRL_BTN_RESET_GAME:
                mBtnResetGameState = pActivated && !mIsDemoMode;
                break;

            default:
                break;
        }
    }

    /**
     * Sets the interactive.
     *
     * @param pActivated
     *        the new interactive
     */
    @Override
    public void setInteractive(boolean pActivated)
    {
        setEnabled(CTRL_BTN_RESET_GAME, pActivated);
        setEnabled(CTRL_BTN_NEW_GAME, pActivated);
        setEnabled(CTRL_BTN_STOP_GAME, pActivated);
    }

    @Override
    @Deprecated
    public boolean isEmpty()
    {
        // A control row never counts as empty.
        return false;
    }

    /**
     * Reset holder to an empty state, then activate the {@link #CTRL_BTN_NEW_GAME} and the
     * {@link #CTRL_BTN_STOP_GAME} control buttons in default state.
     */
    @Override
    public void resetHolder()
    {
        setEnabled(CTRL_BTN_RESET_GAME, false);
        setEnabled(CTRL_BTN_NEW_GAME, true);
        setEnabled(CTRL_BTN_STOP_GAME, true);

        // The static saved states are reset to match the buttons just set: reset disabled, new
        // game and stop enabled.
        resetStateHolder();

        mBtnGameSolution.setVisibility(View.GONE);
    }

    public static void resetStateHolder()
    {
        mBtnResetGameState = false;
        mBtnNewGameState = true;
        mBtnStopGameState = true;
    }

    /**
     * Soft reset the current state for this holder.
     * It just redirect in this case to {@link #resetHolder()}.
     */
    @Override
    public void softResetHolder()
    {
        resetHolder();
    }

    public static void softResetStateHolder()
    {
        resetStateHolder();
    }

    @Override
    public void setDemoMode(boolean pIsDemoMode)
    {
        // This only sets the flag and does not refresh the buttons; it takes effect at the next
        // setEnabled call. The flag is static, so it is shared with setStateDemoMode.
        mIsDemoMode = pIsDemoMode;
    }

    public static void setStateDemoMode(boolean pIsDemoMode)
    {
        mIsDemoMode = pIsDemoMode;
    }
}
