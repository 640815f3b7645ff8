/*
 * Runs one game screen of a word grid game in classic, timer, online or demo form, and acts as the
 * listener for the fragments, holders and managers it creates. Startup reads a SharedGame or
 * GameConfiguration from the intent and shows the first playboard and footer fragments. It
 * launches the game only after a counted number of those fragments have built their views. Play
 * then runs through callbacks: holders report letters moving between actives and boxes, validation
 * hands words to GridManager, and applyNextStep brings the next letters down and animates them,
 * with onCellsFallDown completing each step. The solver, the definition lookup and end-of-game
 * scoring reuse the same holders, and fragment switches requested while paused are queued and
 * replayed in onResume.
 */
package fr.braratec.beatthegrid;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.squareup.picasso.Picasso;

import fr.braratec.beatthegrid.databases.WordsDatabase;
import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.fragments.DefinitionFragment;
import fr.braratec.beatthegrid.fragments.FragmentAction;
import fr.braratec.beatthegrid.fragments.GameButtonsFragment;
import fr.braratec.beatthegrid.fragments.GameStateFragment;
import fr.braratec.beatthegrid.fragments.GridBuiltAction;
import fr.braratec.beatthegrid.fragments.GridFragment;
import fr.braratec.beatthegrid.fragments.LoadingFragment;
import fr.braratec.beatthegrid.fragments.MenuFragment;
import fr.braratec.beatthegrid.fragments.ScoreFragment;
import fr.braratec.beatthegrid.fragments.SolverFragment;
import fr.braratec.beatthegrid.holders.ActiveViewsHolder;
import fr.braratec.beatthegrid.holders.BombsHolder;
import fr.braratec.beatthegrid.holders.BoxesViewsHolder;
import fr.braratec.beatthegrid.holders.ControlButtonsHolder;
import fr.braratec.beatthegrid.holders.DefinitionsHolder;
import fr.braratec.beatthegrid.holders.GameButtonsHolder;
import fr.braratec.beatthegrid.holders.HolderGrid;
import fr.braratec.beatthegrid.holders.ScoreHolder;
import fr.braratec.beatthegrid.holders.SolverHolder;
import fr.braratec.beatthegrid.holders.TimerHolder;
import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.holders.WordsViewHolder;
import fr.braratec.beatthegrid.listeners.OnBombStateListener;
import fr.braratec.beatthegrid.listeners.OnButtonActionListener;
import fr.braratec.beatthegrid.listeners.OnDefinitionListener;
import fr.braratec.beatthegrid.listeners.OnFragmentViewCreatedListener;
import fr.braratec.beatthegrid.listeners.OnGestureEventListener;
import fr.braratec.beatthegrid.listeners.OnGridStateListener;
import fr.braratec.beatthegrid.listeners.OnHttpListener;
import fr.braratec.beatthegrid.listeners.OnMatchListener;
import fr.braratec.beatthegrid.listeners.OnRowStateListener;
import fr.braratec.beatthegrid.listeners.OnSolverListener;
import fr.braratec.beatthegrid.listeners.OnTimerActionListener;
import fr.braratec.beatthegrid.listeners.ShakeDetector;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.DialogManager;
import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.GridManager;
import fr.braratec.beatthegrid.managers.GridManager.AnimationBundle;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.managers.Score;
import fr.braratec.beatthegrid.managers.ScoreManager;
import fr.braratec.beatthegrid.managers.SolutionManager;
import fr.braratec.beatthegrid.managers.SoundManager;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.managers.VibratorManager;
import fr.braratec.beatthegrid.managers.WordSolution;
import fr.braratec.beatthegrid.managers.web.WebManager;
import fr.braratec.beatthegrid.managers.web.WebWorkerThread;
import fr.braratec.beatthegrid.managers.web.WiktionaryResult;
import fr.braratec.beatthegrid.online.GoogleApiManager;
import fr.braratec.beatthegrid.online.OnlineState;
import fr.braratec.beatthegrid.online.SharedGame;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.Toast;
import fr.braratec.beatthegrid.widgets.FormButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces so each holder, fragment and manager built in onCreate or in
 * the view callbacks can take this activity as its callback target; the definition loader's
 * results are the only callbacks this class moves onto the UI thread with runOnUiThread.
 */
public class GameActivity extends FragmentActivity implements OnButtonActionListener, OnGridStateListener, OnRowStateListener, OnBombStateListener, OnSolverListener
, OnFragmentViewCreatedListener, OnGestureEventListener, OnTimerActionListener, OnMatchListener, OnDefinitionListener {

	/** LOG -------------------------------------------------------------------*/
	private static final String TAG = "GameActivity";
	
	/** HOLDERS & DATABASES & MANAGERS ----------------------------------------*/
	private HolderGrid mGridHolder;
	private ActiveViewsHolder mActiveViewsHolder;
	private BoxesViewsHolder mBoxesViewsHolder;
	private BombsHolder mBombsHolder;
	private WordsViewHolder mWordsViewHolder;
	private ScoreHolder mScoreHolder; // score + goal display
	private TimerHolder mTimerHolder;
	private GameButtonsHolder mGameBtnHolder;
	
	private ControlButtonsHolder mCtrlBtnHolder;
	private SolverHolder mSolverHolder;
	private DefinitionsHolder mDefinitionsHolder;
	
	private FragmentManager mFragmentManager;
	private GridManager mGridManager;
	private SolutionManager mSolutionManager;
	private ScoreManager mScoreManager;
	private SoundManager mSoundManager;
	private WordsDatabase mWordsDatabase;
	private DialogManager mDialogManager;
	private TutorialManager mTutorialManager;
    
	/** FRAGMENTS -------------------------------------------------------------*/
	private List<FragmentAction> mFragmentActions;
	private LoadingFragment mLoadingFragment;
	private GridFragment mGridFragment;
	private GameButtonsFragment mGameButtonsFragment;
	private GameStateFragment mGameStateFragment;
	private SolverFragment mSolverFragment;
	private DefinitionFragment mDefinitionFragment;
	private MenuFragment mMenuFragment;
	private ScoreFragment mScoreFragment;
	/**
	 * Latest web lookup started by onDefinitionRequested; cancelDefinitionLoader interrupts it on
	 * timeout, on leaving the definitions footer, or on swiping away from it.
	 */
	private WebWorkerThread mDefinitionLoaderThread;
	/**
	 * Created on the UI thread in onCreate; it carries only the definition timeout runnable,
	 * posted and removed in onDefinitionRequested.
	 */
	private Handler mHandler;
	
	/** HMI -------------------------------------------------------------------*/
	private FormButton mBtnMenu;
	private TextView mTvOpponentName;
	private ImageView mIvOpponentImage;
	
	/** CONSTANTS -------------------------------------------------------------*/
	private String mLanguage;
	/**
	 * Copied from the base configuration in onCreate. mGameHistory is switched to CONFIG_NEW_GAME
	 * when the tutorial result comes back in onActivityResult, which lifts the demo-only guards in
	 * onStop, onBackPressed and returnToHome.
	 */
	private int mGameType;
	private int mGameHistory;
	/**
	 * Counts view creations of the GridFragment and the GameButtonsFragment only, never of other
	 * fragments; it is compared for equality with the two thresholds below, which
	 * displayFirstFragments sets from the launch history.
	 */
	private int mFragmentConstructionCounter;
	private int mFragmentConstructionCounterLaunchGame;
	private int mFragmentConstructionCounterLaunchDemo;
	
	/** VARIABLES -------------------------------------------------------------*/
	private boolean mGridReady;
	/**
	 * Set once the grid view exists; until then onGridBuilt parks its result in mGridBuiltAction.
	 * The mGridReady flag just above becomes true only after letters have fallen in
	 * onCellsFallDown, and gates the tutorial start.
	 */
	private boolean mGridViewCreated;
	/**
	 * True between onPause and onResume; while set, showFragment and hidePreviousFragment queue
	 * FragmentAction entries instead of committing transactions.
	 */
	private boolean mIsPaused;
	/**
	 * Decides whether leaving a classic game caches it and whether leaving a timer game asks for
	 * confirmation. onStart sets it for games that are not reloads, reloadGame sets it for
	 * reloads, and most user actions set it again.
	 */
	private boolean mUserActionDuringSession;
    private boolean mCurrentGameEnded; // prevents caching the config once the game is over
    /**
     * Non-null only when the intent carried a received online game; buildSharedGame then treats
     * the current turn as the second one and updates this object instead of creating a new one.
     */
    private SharedGame mSharedGame;
    /**
     * Holds a grid that was built before the GridFragment view existed; onGridViewCreated replays
     * it through onGridBuilt once the grid holder can display it.
     */
    private GridBuiltAction mGridBuiltAction;
    /**
     * The configuration that launchGame runs at startup, either embedded in mSharedGame or read
     * from the intent extras.
     */
    private GameConfiguration mBaseConfiguration;
    
    
	/***************************************************************************\
	|****************************[ ---CREATION--- ]*****************************|
	\***************************************************************************/
	/**
	 * Instanciation de la classe
	 * @param pSaveInstanceState
	 */
	@Override
	protected void onCreate(Bundle pSaveInstanceState) {
		super.onCreate(pSaveInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Routes the hardware volume keys to the music stream while this activity is in front, so
		// they change the game's sound level.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mHandler = new Handler();
		
		setContentView(R.layout.activity_game);
		// Must follow setContentView, because it looks up the playboard and footer views by id in
		// the inflated layout.
		adjustHMIIfNeeded();

		/* Init fragments & fragment manager */
		mLoadingFragment = new LoadingFragment();
		// The fragments get this activity as their listener but create no views yet; their view
		// callbacks arrive only after displayFirstFragments commits them.
		mGridFragment = new GridFragment(this, this);
		mMenuFragment = new MenuFragment(this, this);
		mScoreFragment = new ScoreFragment(this, this);
		mGameButtonsFragment = new GameButtonsFragment(this, this, this);
		mGameStateFragment = new GameStateFragment(this, this, this);
		mSolverFragment = new SolverFragment(this, this);
		mDefinitionFragment = new DefinitionFragment(this, this);
		mFragmentManager = getSupportFragmentManager();
		mFragmentActions = new ArrayList<>();
		
		/* Init Views && matrix components */
		mBtnMenu = findViewById(R.id.button_menu_game);
		mTvOpponentName = findViewById(R.id.textView_opponent_name);
		mIvOpponentImage = findViewById(R.id.imageView_user_picture);
		// When the MenuFragment view does not exist yet, the control buttons are driven through
		// static state in ControlButtonsHolder; it is cleared here so state left by a previous
		// game screen does not carry over.
		ControlButtonsHolder.resetStateHolder(); // reset the static control buttons state
		
		/* Retrieve game configuration */
		mSharedGame = retrieveSharedGame();
		if(mSharedGame != null) {
			mBaseConfiguration = mSharedGame.getGameConfiguration();
		} else {
			mBaseConfiguration = retrieveGameConfiguration();
		}
		mGameType = mBaseConfiguration.getGameType();
		mGameHistory = mBaseConfiguration.getGameHistory();
		Logger.i(TAG, "onCreate.game configuration : " + mBaseConfiguration.toString());
		
		// FragmentManager commits run asynchronously, so the view callbacks that lead to
		// launchGame arrive after onCreate returns, once the database, managers and holders
		// created below exist.
		displayFirstFragments(mGameHistory);
		
		/* Init DB & managers*/
        mWordsDatabase = new WordsDatabase(this);
        mLanguage = getResources().getString(R.string.table_language);
        mDialogManager = new DialogManager(this);
        mGridManager = new GridManager(this, mLanguage, mWordsDatabase, null, this);
        mSolutionManager = new SolutionManager(this, this);
        mScoreManager = new ScoreManager(this);
        mTutorialManager = new TutorialManager(this);
		mSoundManager = new SoundManager(this);
        
        /* Init holders */
        mTimerHolder = new TimerHolder(this, this);
        mWordsViewHolder = new WordsViewHolder(this, mScoreManager, mLanguage, this);
        mScoreHolder = new ScoreHolder(this, this);
        
        // The detector is created once here; onResume starts it, onPause stops it and onDestroy
        // releases it.
        registerShakeDetector();
	}
	
	/**
	 * Ajuste la vue pour les différentes résolutions rencontrées
	 */
	private void adjustHMIIfNeeded() {
		// Zero height plus a weight lets the vertical LinearLayout split the screen in the ratio
		// of the two Discovery weights; for example weights 0.8 and 0.2 give the playboard four
		// fifths and the footer one fifth.
		View playboard = findViewById(R.id.playboard);
		View footer = findViewById(R.id.footer);
		playboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Discovery.sConfigScreenPercentGamePlayboard));
		footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Discovery.sConfigScreenPercentGameFooter));
	}
	
	/**
	 * Affiche les premiers fragments du jeu suivant l'historique de lancement
	 * @param pGameHistory l'historique de lancement
	 */
	private void displayFirstFragments(int pGameHistory) {
		// The thresholds say how many of the first-shown fragments must build their views before
		// launchGame runs. A new or demo game shows only the LoadingFragment on the playboard, so
		// the GameButtonsFragment alone (count 1) starts it; a reload shows the GridFragment at
		// once, so both views (count 2) are needed. The demo threshold 2 is reached when the
		// GridFragment appears after its grid is built.
		switch(pGameHistory) {
			// tutorial to load
			case GameConfiguration.CONFIG_DEMO_GAME :
				mFragmentConstructionCounterLaunchGame = 1;
				mFragmentConstructionCounterLaunchDemo = 2;
				mLoadingFragment.setLoadingMessage(getString(R.string.grid_loading_dialog_msg));
				displayPlayboardFragment(mLoadingFragment, 0, 0);
				break;
				
			// game to reload
			case GameConfiguration.CONFIG_RELOAD_GAME :
				mFragmentConstructionCounterLaunchGame = 2;
				displayPlayboardFragment(mGridFragment, 0, 0);
				break;
				
			// new game to load
			case GameConfiguration.CONFIG_NEW_GAME :
				mFragmentConstructionCounterLaunchGame = 1;
				mLoadingFragment.setLoadingMessage(getString(R.string.grid_loading_dialog_msg));
				displayPlayboardFragment(mLoadingFragment, 0, 0);
				break;
				
			// Any other history finishes the activity; the footer fragment below is still
			// requested.
			default:close();break;
		}
		
		displayFooterFragment(mGameButtonsFragment, 0, 0);
	}
	
	/***************************************************************************\
	|*******************************[ --- VIEWS --- ]***************************|
	\***************************************************************************/
	/**
	 * Appelé par les fragments lorsque leurs sous-vues sont créées
	 * C'est à ce moment qu'on peut manipuler celles-ci.
	 */
	private void onFirstFragmentsViewsCreated(Fragment pCreatedFragment) {
		// Equality rather than >= makes launchGame run once per activity: in a new game the count
		// hits 1 with the buttons footer and reaches 2 later when the built grid is shown, and
		// only 1 matches.
		if(pCreatedFragment instanceof GridFragment
				|| pCreatedFragment instanceof GameButtonsFragment) {
			
			mFragmentConstructionCounter++;
			Logger.v(TAG, "onFirstFragmentsViewsCreated.cpt = " + mFragmentConstructionCounter);
			if(mFragmentConstructionCounter == mFragmentConstructionCounterLaunchGame) {
				launchGame(mBaseConfiguration);
			}
		}
	}
	
	/**
	 * Called from both view callbacks and from onCellsFallDown, so the tutorial starts from
	 * whichever of its three conditions is met last: demo history, both counted views built, and
	 * the first letters fallen.
	 */
	private void onGameReadyForDemoMode() {
		if(mGameHistory == GameConfiguration.CONFIG_DEMO_GAME
				&& mFragmentConstructionCounter == mFragmentConstructionCounterLaunchDemo
				&& mGridReady) {
			
			if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) { launchClassicTutorial();}
			else if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {launchTimerTutorial();}
		}
	}
	
	@Override
	public void onGridViewCreated(GridFragment pGridFragment) {
		// The grid and active-letter holders are created here, once the grid view exists. Bombs
		// are enabled only if the footer holders were already built, since either fragment's view
		// can be created first.
		mGridViewCreated = true;
		mGridHolder = new HolderGrid(this, getString(R.string.waiting_letter_cell_idstr));
		mActiveViewsHolder = new ActiveViewsHolder(this, this);
		if(mBombsHolder != null) {
			mBombsHolder.setEnabled(true);
		}
		if(mGameHistory == GameConfiguration.CONFIG_DEMO_GAME) {
			setPlayboardHoldersToDemoMode(true);
		}
		onFirstFragmentsViewsCreated(pGridFragment);
		onGameReadyForDemoMode();
		// Replays a grid that onGridBuilt received before this view existed, now that the grid
		// holder can show it and applyNextStep can animate it.
		if(mGridBuiltAction != null) {
			onGridBuilt(mGridBuiltAction.getGridType(), mGridBuiltAction.getBuiltGrid(), mGridBuiltAction.getMatch());
		}
	}

	@Override
	public void onMenuViewCreated(MenuFragment pMenuFragment) {
		// From here on the control buttons are driven through this instance; before it exists, the
		// code calls the static ControlButtonsHolder setters instead.
		mCtrlBtnHolder = new ControlButtonsHolder(this, pMenuFragment, this);
	}

	@Override
	public void onScoreViewCreated(ScoreFragment pScoreFragment) {
		mScoreHolder.initFinalScoreViews(pScoreFragment);
		mScoreHolder.displayFinalScore(mScoreManager, mGameType);
	}
	
	@Override
	public void onGameButtonsViewCreated(GameButtonsFragment pGameButtonsFragment) {
		mBoxesViewsHolder = new BoxesViewsHolder(this, pGameButtonsFragment, this);
		mGameBtnHolder = new GameButtonsHolder(this, pGameButtonsFragment, this);
		// The last argument is true for reloaded and demo games and false only for a new game.
		mBombsHolder = new BombsHolder(this, pGameButtonsFragment, this, mGameHistory != GameConfiguration.CONFIG_NEW_GAME);
		mBombsHolder.requestPlaceNotification();

		if(mGameHistory == GameConfiguration.CONFIG_DEMO_GAME) {
			setFooterHoldersToDemoMode(true);
		}
		onFirstFragmentsViewsCreated(pGameButtonsFragment);
		onGameReadyForDemoMode();
	}
	@Override
	public void onGameStateViewCreated(GameStateFragment pGameStateFragment) {
		
		mWordsViewHolder.initViews(pGameStateFragment);
		mBombsHolder.initViews(pGameStateFragment);
	}
	
	@Override
	public void onSolverViewCreated(SolverFragment pSolverFragment) {
		
		// Fills the solver list with the grid's expected words when the view first appears; when
		// the view already exists, startSolverProcess refills it itself.
		mSolverHolder = new SolverHolder(this, pSolverFragment, this, this, mLanguage);
		if(mSolverHolder != null) {
			mSolverHolder.addSolutionList(mGridManager.getGrid().getExpectedWordsForDefinitions());
		}
	}
	
	@Override
	public void onDefinitionViewCreated(DefinitionFragment pDefinitionFragment) {
		
		mDefinitionsHolder = new DefinitionsHolder(this, pDefinitionFragment, this);
	}
	
	/***************************************************************************\
	|************************[ --- GAME CONFIG --- ]*****************************|
	\***************************************************************************/
	/**
	 * Récupère la configuration de jeu à appliquer
	 * @return La configuration de jeu à appliquer
	 */
	private GameConfiguration retrieveGameConfiguration() {
		
		// Precondition: an intent that has extras must carry EXTRA_CONFIGURATION, because
		// getSerializable returns null when the key is missing and onCreate reads the result
		// straight away.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			Logger.v(TAG, "retrieveGameConfiguration.retrieved");
			return ((GameConfiguration)b.getSerializable(GameConfiguration.EXTRA_CONFIGURATION));
		} else {
			Logger.v(TAG, "retrieveGameConfiguration.new_default");
			return new GameConfiguration();
		}
	}
	
	/**
	 * Récupère la partie partagée à appliquer
	 * @return La partie partagée, ou null
	 */
	private SharedGame retrieveSharedGame() {
		
		// Returns null when there are no extras or no shared game among them; onCreate then falls
		// back to retrieveGameConfiguration.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			Logger.v(TAG, "retrieveSharedGame.retrieved");
			return ((SharedGame)b.getSerializable(SharedGame.EXTRA_SHARED_GAME));
		}
		
		return null;
	}
	
	/***************************************************************************\
	|*****************************[ --- LAUNCH --- ]***************************|
	\***************************************************************************/
	/**
	 * On réalise ici les opérations de base pour permettre le lancement d'un jeu
	 * @param pConfiguration La configuration de jeu à appliquer
	 */
	private void launchGame(final GameConfiguration pConfiguration) {
		
		// Cleared on each launch, including the one from loadNewGame, so saveCurrentConfigOnCache
		// caches the new game again.
		mCurrentGameEnded = false;
		
		// Stored statically so the control buttons learn the type whether or not the menu view has
		// been created yet.
		ControlButtonsHolder.setGameType(pConfiguration.getGameType());
		
		// Dispatches on the pair of game type and launch history. Any other pair, such as an
		// online demo, matches no branch and loads nothing.
		if(pConfiguration.getGameType() == GameConfiguration.CONFIG_CLASSIC_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_NEW_GAME) {
			
			loadClassicGame();
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_CLASSIC_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_RELOAD_GAME) {
			
			reloadClassicGame(pConfiguration);
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_CLASSIC_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_DEMO_GAME) {
			
			demoClassicGame(pConfiguration);
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_TIMER_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_NEW_GAME) {
			
			loadTimerGame();
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_TIMER_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_RELOAD_GAME) {
			
			reloadTimerGame(pConfiguration);
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_TIMER_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_DEMO_GAME) {
			
			demoTimerGame(pConfiguration);
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_ONLINE_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_NEW_GAME) {
			
			loadOnlineGame(pConfiguration);
		}
		
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_ONLINE_GAME	
				&& pConfiguration.getGameHistory() == GameConfiguration.CONFIG_RELOAD_GAME) {
			
			reloadOnlineGame(pConfiguration);
		}
	}
	
	/***************************************************************************\
	|******************************[ --- RESULT --- ]***************************|
	\***************************************************************************/	
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		Logger.d(TAG, "onActivityResult.requestcode = " + pRequestCode + ", resultCode=" + pResultCode);
		
		switch (pRequestCode) {
			// dialog
			case CustomDialog.REQUEST_CODE :
				// Dialogs report back through activity results carrying their identifier and the
				// pressed button; the defaults -1 and Integer.MAX_VALUE match no case, so a result
				// without them is ignored.
				if(pData != null && pResultCode == RESULT_OK) {
					
					int identifier = pData.getIntExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, -1);
					int result = pData.getIntExtra(CustomDialog.EXTRA_RESULT, Integer.MAX_VALUE);
					switch(identifier) {
						
						// abort dialog
						case DialogManager.ALERT_DIALOG_QUIT_GAME :
							if(result == DialogInterface.BUTTON_POSITIVE) { // positive button
								// Quitting first caches the game; saveCurrentConfigOnCache itself
								// skips online and ended games. An online game then publishes an
								// abandoned turn instead of opening the main menu.
								saveCurrentConfigOnCache();
								if(mGameType != GameConfiguration.CONFIG_ONLINE_GAME) {
									startMainMenu();
								} else {
									publishMatchState(buildSharedGame(false));
								}
							}
							else if(result == DialogInterface.BUTTON_NEGATIVE) // negative button
								showContent();
							break;
						case DialogManager.ALERT_DIALOG_ABORT_TIMER_GAME :
							if(result == DialogInterface.BUTTON_POSITIVE) { // positive button
								// A confirmed abort of a timer game is scored as not finished and
								// abandoned.
								onGameEnded(false, true);
							}
							break;
						default : break;
					}
				}
			break;
			
			// tutorial
			case 9854 :
				// Tutorial return: if the classic tutorial flag is still set (true by default) it
				// is cleared; otherwise the timer tutorial flag is cleared and tutorials are
				// switched off in Discovery.
				if(CacheManager.getTutorialPlayState(this, true)) {
					CacheManager.saveTutorialPlayState(this, false);
				} else if(CacheManager.getTimerTutorialPlayState(this, true)) {
					CacheManager.saveTimerTutorialPlayState(this, false);
					Discovery.sUserConfigTutorialsEnabled = false;
				}
				
				// Switching the history to a new game removes the demo guards elsewhere, and the
				// three setters unlock the header, playboard and footer holders so the board stays
				// playable.
				mGameHistory = GameConfiguration.CONFIG_NEW_GAME;
				setHeaderHoldersToDemoMode(false);
				setPlayboardHoldersToDemoMode(false);
				setFooterHoldersToDemoMode(false);
			break;
			
			default : break;
		}
	}
	
	/***************************************************************************\
	|************************[ --- LIFECYCLE --- ]*******************************|
	\***************************************************************************/	
	@Override
	protected void onStart() {
		super.onStart();
		
		// the user has done something only if he isn't reloading a game
		if(mGameHistory != GameConfiguration.CONFIG_RELOAD_GAME) {
			mUserActionDuringSession = true;
		}
	}
	
	@Override
	protected void onResume() {
		Logger.v(TAG, "onResume");
		super.onResume();
		ShakeDetector.start();
		mIsPaused = false;
		// Runs after mIsPaused is cleared, because showFragment and hidePreviousFragment would
		// otherwise queue the replayed actions again.
		executeFragmentActions();
	}

	@Override
	protected void onPause() {
		Logger.v(TAG, "onPause");
		// Set first, so any fragment change requested from here until onResume is queued rather
		// than committed.
		mIsPaused = true;
		
		ShakeDetector.stop();
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle pOutState, PersistableBundle pOutPersistentState) {
		super.onSaveInstanceState(pOutState, pOutPersistentState);
		Logger.v(TAG, "onSaveInstanceState");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle pSavedInstanceState) {
		super.onRestoreInstanceState(pSavedInstanceState);
		Logger.v(TAG, "onRestoreInstanceState");
	}
	
	@Override
	protected void onStop() {
		Logger.v(TAG, "onStop");
		
		// Outside a demo, stopping always finishes the activity. A timer game only stops its
		// countdown and is not cached here, while a classic game is cached only if the user did
		// something this session. A running solver and any open dialog are stopped before
		// finishing.
		if(mGameHistory != GameConfiguration.CONFIG_DEMO_GAME) {
			
			// stop always the timer
			if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {
				mTimerHolder.stopCountDownTimer();			
			} else if(mUserActionDuringSession) { // save only if user played something
				if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
					saveCurrentConfigOnCache();
				}
			}
			
			if(mSolutionManager.isRunning()) {
				mSolutionManager.stopProcess(false);
			}
			mDialogManager.stopDialog();
			
			super.onStop();
			close();
			
		} else {
			super.onStop();
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.v(TAG, "onDestroy");
		
		// Releases the database connection, the shake sensor and the sounds created in onCreate.
		mWordsDatabase.closeDatabaseConnection();
		ShakeDetector.destroy();
		mSoundManager.destroy();
		
		super.onDestroy();
	}
	
	
	/***************************************************************************\
	|************************[ --- EVENTS --- ]**********************************|
	\***************************************************************************/	
	@Override
	public void onBackPressed() {
		
		boolean backEventHandled = false;
		
		// With the solver idle, back walks the footer from definitions to game state to buttons,
		// or brings the grid back from the menu. Anything else leaves the game below.
		if(!mSolutionManager.isRunning()) {
			
			if(mDefinitionFragment.isVisible()) {
				
				showGameStateFragment();
				backEventHandled = true;
			}
			
			else if(mGameStateFragment.isVisible()) {
				
				showGameButtonsFragment();
				backEventHandled = true;
			}
			
			else if(mMenuFragment.isVisible()) {
				
				showGridFragment(true);
				backEventHandled = true;
			}
		}
		else {
			
			if(mSolutionManager.isRunning()) {
				
				if(mDefinitionFragment.isVisible()) {
					
					showSolverFragment();
				}
				else if(mMenuFragment.isVisible()) {
					
					showGridFragment(true);
				}
				else {
					
					// On any other screen while the solver runs, back ends the walkthrough and
					// shows the final score, the same as the stop-solution control button.
					stopSolverProcess(SolutionManager.GAME_SOLUTION);
					mScoreHolder.displayUserFinalScoreInHeader(mScoreManager);
					showScoreFragment();
					showGameButtonsFragment();
					mBtnMenu.setEnabled(false);
				}
			}
			backEventHandled = true;
		}
		
		// Back is always handled while the solver runs. Otherwise, unhandled back leaves through
		// returnToHome, except in a demo where it does nothing.
		if(!backEventHandled && mGameHistory != GameConfiguration.CONFIG_DEMO_GAME) {
			returnToHome();
		}
	}
	
	private void close() {
		Logger.i(TAG, "close activity");
		finish();
		overridePendingTransition(R.anim.animation_main_activity_in, R.anim.animation_main_activity_out);
	}
	
	
	/***************************************************************************\
	|**************************[ --- LOADING --- ]********************************|
	\***************************************************************************/

	/**
	 * Recharge une partie à partir de sa configuration
	 */
	private void reloadGame(final GameConfiguration pConfiguration) {
		
		// Order matters: the model grid is loaded first, the holders are then filled from the
		// saved letters and bomb count, and only then are the back, reset, forward and validate
		// states computed from the model's solution lists and the restored boxes.
		Logger.v(TAG, "reloadGame.type=" + pConfiguration.getGameType() + ", gameHist=" + pConfiguration.getGameHistory());
		
		// load grid
		mGridManager.loadGrid(pConfiguration.getGrid());
		// load views
		mActiveViewsHolder.fillWith(pConfiguration.getActivesLetters());
		mBoxesViewsHolder.fillWith(pConfiguration.getBoxesLetters());
		mBombsHolder.setRemainingBombs(pConfiguration.getRemainingBombs());
		// apply state to views
		onCurrentSolutionUpdated(0, mGridManager.getGrid().getCurrentSolutionMatrix().size(), mGridManager.getGrid().getStampedSolutionMatrix().size());
		// apply current & played words to views
		mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, doesCurrentWordExist());
		mWordsViewHolder.fillWith(mGridManager.getGrid().getCurrentWords());
		
		// A classic game shows its score against the grid goal; a timer game shows the countdown
		// instead.
		if(pConfiguration.getGameType() == GameConfiguration.CONFIG_CLASSIC_GAME) {// classic
			
			mTimerHolder.setVisibility(View.GONE);
			mScoreHolder.setVisibility(View.VISIBLE);
			// apply score to views
			mScoreHolder.setGoalScore(mGridManager.getGrid().getGridGoal());
			mScoreHolder.setUserScore(pConfiguration.getUserScore());
		}
		else if(pConfiguration.getGameType() == GameConfiguration.CONFIG_TIMER_GAME) {// timer
			
			mTimerHolder.setVisibility(View.VISIBLE);
			mScoreHolder.setVisibility(View.GONE);
			// The countdown resumes from the saved value, not from a full duration.
			mTimerHolder.prepareTimer();
			mTimerHolder.setCountDownTimer(pConfiguration.getTimer());
			mTimerHolder.startCountDownTimer();
		}
			
		if(pConfiguration.getGameHistory() == GameConfiguration.CONFIG_RELOAD_GAME) {
			mUserActionDuringSession = true;
		}
	}
	
	/**
	 * Démarrage d'un nouveau jeu classique
	 */
	private void loadClassicGame() {
		
		// Only the header is prepared here; the goal score and the first falling letters wait for
		// onGridBuilt.
		mTimerHolder.setVisibility(View.GONE);
		mScoreHolder.setVisibility(View.VISIBLE);
		// just build your grid
		mGridManager.buildGrid();
	}
	
	/**
	 * Rechargement d'un jeu classique
	 */
	private void reloadClassicGame(final GameConfiguration pConfiguration) {
		
		Logger.v(TAG, "reloadClassicGame.type=" + pConfiguration.getGameType() + ", gameHist=" + pConfiguration.getGameHistory());
		reloadGame(pConfiguration);
	}
	
	/**
	 * Démarrage d'un jeu classique de démonstration
	 */
	private void demoClassicGame(final GameConfiguration pConfiguration) {
		// A demo plays a freshly built grid; the configuration argument is not read.
		loadClassicGame();
	}
	
	/**
	 * Démarrage d'un nouveau jeu chronométré
	 */
	private void loadTimerGame() {
		
		mTimerHolder.setVisibility(View.VISIBLE);
		mScoreHolder.setVisibility(View.GONE);
		// just build your grid
		mGridManager.buildGrid();
	}
	
	/**
	 * Rechargement d'un jeu chronométré
	 */
	private void reloadTimerGame(final GameConfiguration pConfiguration) {
		
		Logger.v(TAG, "reloadTimerGame.type=" + pConfiguration.getGameType() + ", gameHist=" + pConfiguration.getGameHistory());
		reloadGame(pConfiguration);
	}
	
	/**
	 * Démarrage d'un jeu chronométré de démonstration
	 */
	private void demoTimerGame(final GameConfiguration pConfiguration) {
		loadTimerGame();
	}
	
	/**
	 * Démarrage d'un jeu en ligne
	 */
	private void loadOnlineGame(final GameConfiguration pConfiguration) {
			
		Logger.v(TAG, "loadOnlineGame.type=" + pConfiguration.getGameType() + ", gameHist=" + pConfiguration.getGameHistory());
		
		// Online games show the opponent in the header instead of a timer or a score.
		mTvOpponentName.setVisibility(View.VISIBLE);
		mIvOpponentImage.setVisibility(View.GONE);
		mTimerHolder.setVisibility(View.GONE);
		mScoreHolder.setVisibility(View.GONE);
		// set opponent name if exists
		mTvOpponentName.setText(Discovery.getCurrentOponnent());
		showOpponentPicture();
		
		// Tests the activity's history, not the configuration's. A reload loads the received grid
		// and makes its first letters fall at once, without going through onGridBuilt.
		if(mGameHistory == GameConfiguration.CONFIG_RELOAD_GAME) {
			mGridManager.loadGrid(pConfiguration.getGrid());
			applyNextStep(mGridManager.getGrid(), null, false);
		} else {
			mGridManager.buildGrid();
		}
	}
	
	/**
	 * Display opponnent picture.<br/>
	 * If no profile has been retrieved, hide ImageView and resize the Opponent TextView.
	 */
	private void showOpponentPicture() {
		
		Uri uri = Discovery.getCurrentOpponnentPicture();
		
		if(uri != null) {
			mIvOpponentImage.setVisibility(View.VISIBLE);
			Picasso.with(this).load(uri.toString()).into(mIvOpponentImage);
		} else {
			mIvOpponentImage.setVisibility(View.GONE);
			// Without a picture, the image's layout weight is given to the name so the row keeps
			// its width; for example weights 1 and 3 become 0 and 4 on screen.
			LinearLayout.LayoutParams ivOpponentParams = (LinearLayout.LayoutParams) mIvOpponentImage.getLayoutParams();
			LinearLayout.LayoutParams tvOpponentParams = (LinearLayout.LayoutParams) mTvOpponentName.getLayoutParams();
			tvOpponentParams.weight = tvOpponentParams.weight + ivOpponentParams.weight;
			mTvOpponentName.setLayoutParams(tvOpponentParams);
		}
	}
	
	/**
	 * Rechargement d'un jeu en ligne
	 */
	private void reloadOnlineGame(final GameConfiguration pConfiguration) {
		
		Logger.v(TAG, "reloadOnlineGame.type=" + pConfiguration.getGameType() + ", gameHist=" + pConfiguration.getGameHistory());
		
		loadOnlineGame(pConfiguration);
	}
	
	/***************************************************************************\
	|*************************[ --- GAME ENDED --- ]**************************|
	\***************************************************************************/	
	/**
	 * Réinitialise les holders et lance une nouvelle partie du même type
	 */
	private void loadNewGame() {
		
		// RAZ holders
		mGridHolder.resetHolder();
		// The holders and the solver are reset before relaunching, so the letters, bombs, word
		// list and score of the ended game are cleared first.
		mActiveViewsHolder.resetHolder();
		mBoxesViewsHolder.resetHolder();
		mBombsHolder.resetHolder();
		mSolutionManager.resetSolver();
		mWordsViewHolder.resetHolder();
		mGameBtnHolder.resetHolder();
		mTimerHolder.resetHolder();
		mScoreHolder.resetHolder();
		
		mBtnMenu.setEnabled(true);
		mBtnMenu.setClickable(true);
		
		// Without a menu view, the static control state is cleared instead.
		if(mCtrlBtnHolder != null) {
			mCtrlBtnHolder.resetHolder();
		} else {
			ControlButtonsHolder.resetStateHolder();
		}
		if(mSolverHolder != null) {
			mSolverHolder.resetHolder();
		}
		if(mDefinitionsHolder != null) {
			mDefinitionsHolder.resetHolder();
		}
		
		// go back to footer
		showGameButtonsFragment();
		// Clearing the cache here means no cached configuration of the ended game remains for a
		// later reload.
		CacheManager.clearConfigCache(this);
		
		mUserActionDuringSession = true;
		
		// go back to game
		launchGame(new GameConfiguration(mGameType, GameConfiguration.CONFIG_NEW_GAME));
	}
	
	
	/***************************************************************************\
	|***************************[ --- CLICK --- ]*******************************|
	\***************************************************************************/
	/**
	 * Centralise tous les clicks relatifs au menu et aux boutons de jeu
	 * @param pView
	 * @param pId
	 * @param pActivated 
	 */
	@Override
	public void onClick(View pView, int pId, boolean pActivated) {
		
		// A single dispatcher for the menu, game, definition and score buttons, keyed by ids
		// published by the holders; those constants must stay distinct, since duplicate case
		// labels would not compile.
		switch(pId) {
		
			case ControlButtonsHolder.CTRL_BTN_STOP_GAME : // abort current game
				// An online game asks for confirmation; other games end at once as abandoned, and
				// the hidden board is shown again.
				if(mGameType == GameConfiguration.CONFIG_ONLINE_GAME) {
					mDialogManager.startAbortOnlineDialog();
				} else {
					onGameEnded(false, true);
					showContent();
				}
				break;
				
			case ControlButtonsHolder.CTRL_BTN_RESET_GAME : // reset grid
				// Resets the grid to its start and brings the playboard back from the menu.
				resetCurrentGame();
				showGridFragment(true);
				break;
				
			case ControlButtonsHolder.CTRL_BTN_NEW_GAME : // load new game
				loadNewGame();
				break;
			case ControlButtonsHolder.CTRL_BTN_STOP_GAME_SOL : // end game
				// Ends the solver walkthrough and shows the score; the menu button is disabled
				// since the game is over.
				stopSolverProcess(SolutionManager.GAME_SOLUTION);
				mScoreHolder.displayUserFinalScoreInHeader(mScoreManager);
				showScoreFragment();
				showGameButtonsFragment();
				mBtnMenu.setEnabled(false);
				break;
				
			case GameButtonsHolder.GAME_BTN_BACK : // cancel
				mUserActionDuringSession = true;
				// Bombs stop reacting during an undo; cancelLastWord turns them back on after it
				// undoes a word.
				mBombsHolder.setInteractive(false);
				cancelLastWord(null);
				break;
				
			case GameButtonsHolder.GAME_BTN_VALIDATE : // validate
				mUserActionDuringSession = true;
				validateCurrentWord(true, true);
				break;
			
			case GameButtonsHolder.GAME_BTN_FORWARD : // forward
				mUserActionDuringSession = true;
				forwardNextWord();
				break;
			
			case ControlButtonsHolder.CTRL_BTN_RETURN_HOME : // back to menu
				returnToHome();
				break;
			
			case DefinitionsHolder.DEFINITION_BTN_PREVIOUS : // leave definitions
				cancelDefinitionLoader();
				if(mSolutionManager.isRunning()) {
					showSolverFragment();
				} else {
					showGameStateFragment();
				}
				break;
				
			case ScoreHolder.SCORE_SEE_SOLUTION : // solve the grid
				// Replays the whole grid from its base state with the words the game expects, in
				// GAME_SOLUTION mode.
				startSolverProcess(mGridManager.getGrid().getBaseSolutionMatrix(),
						mGridManager.getGrid().getExpectedWordsForDefinitions(), SolutionManager.GAME_SOLUTION);
				showGridFragment(true);
				mBtnMenu.setEnabled(true);
				break;
				
			case ScoreHolder.SCORE_LOAD_NEW_GAME : // new game from score
				loadNewGame();
				// onGameEnded locked the footer, so it is unlocked after the new game is launched.
				lockFooter(false);
				mBtnMenu.setEnabled(true);
				break;
				
			case ScoreHolder.SCORE_RETURN_HOME : // main menu from score
				startMainMenu();
				break;
				
			default : break;
		}
	}
	
	/***************************************************************************\
	|******************************[ --- SWIPE --- ]****************************|
	\***************************************************************************/
	@Override
	public void onSwipeEvent(int pWhere, int pWhat) {
		
		Logger.v(TAG, "on swipe event from " + pWhere + " type " + pWhat);
		
		// Zero means no custom animation, so a gesture other than the two swipes still switches
		// fragments, only without animation.
		int animationIn = 0;
		int animationOut = 0;
		
		if(pWhere == R.id.footer) {
			
			switch(pWhat) {
				case OnGestureEventListener.EVENT_SWIPE_LTR :
					animationOut = R.anim.animation_fragment_out_ltr;
					animationIn = R.anim.animation_fragment_in_ltr;
					break;
					
				case OnGestureEventListener.EVENT_SWIPE_RTL :
					animationOut = R.anim.animation_fragment_out_rtl;
					animationIn = R.anim.animation_fragment_in_rtl;
				break;
				
				default: break;
			}
			
			displayNextFooterFragment(animationIn, animationOut);
		}
		
		else if(pWhere == R.id.playboard) {
			
			switch(pWhat) {
				case OnGestureEventListener.EVENT_SWIPE_LTR :
					// Leaving the grid slides it out and fades the menu in; leaving the menu fades
					// it out and slides the grid in. The right-to-left case mirrors this.
					if(mGridFragment.isVisible()) {
						
						animationOut = R.anim.animation_fragment_out_ltr;
						animationIn = R.anim.animation_fragment_in_alpha_ltr;
					}
					else {
						animationOut = R.anim.animation_fragment_out_alpha_ltr;
						animationIn = R.anim.animation_fragment_in_ltr;
					}
					break;
					
				case OnGestureEventListener.EVENT_SWIPE_RTL :
					if(mGridFragment.isVisible()) {
						
						animationOut = R.anim.animation_fragment_out_rtl;
						animationIn = R.anim.animation_fragment_in_alpha_rtl;
					}
					else {
						animationOut = R.anim.animation_fragment_out_alpha_rtl;
						animationIn = R.anim.animation_fragment_in_rtl;
					}
					break;
					
				default: break;
			}
			
			displayNextPlayboardFragment(animationIn, animationOut);
		}
	}
	
	/***************************************************************************\
	|********************************[ --- SHAKE --- ]**************************|
	\***************************************************************************/	
	private void registerShakeDetector() {
		
		ShakeDetector.create(this , new ShakeDetector.OnShakeListener() {
			
			@Override
			public void onShake() {
				Logger.i(TAG, "ShakeDetector.onShake");
				
				// Ignored while the solver runs. Otherwise the grid comes back on screen and, if
				// the boxes hold letters, all of them are extracted after a short vibration.
				if(!mSolutionManager.isRunning()) {
					showGridFragment(true);
					if(mBoxesViewsHolder != null && mActiveViewsHolder != null && !mBoxesViewsHolder.isEmpty()) {
						int vibrationTime = getResources().getInteger(R.integer.config_shake_detector_vibration_duration_ms);
						VibratorManager.shakeActionVibration(GameActivity.this, vibrationTime);
						mBoxesViewsHolder.extractAllLetters();
					}
				}
			}
		});
	}
	
	
	/***************************************************************************\
	|********************************[ --- LOADING FRAGMENT --- ]****************|
	\***************************************************************************/	
	/**
	 * Icon loading
	 * @param pLoadingMessage
	 */
	public void showLoadingFragment(final String pLoadingMessage, final boolean pAnimation) {

		mLoadingFragment.setLoadingMessage(pLoadingMessage);
		
		// True slides left-to-right, false right-to-left; onBuildStart passes false.
		int in = 0;
		int out = 0;
		if(pAnimation) {
			in = R.anim.animation_fragment_in_ltr;
			out = R.anim.animation_fragment_out_ltr;
		} else {
			in = R.anim.animation_fragment_in_rtl;
			out = R.anim.animation_fragment_out_rtl;
		}
		displayPlayboardFragment(mLoadingFragment, in, out);
	}
	
	/***************************************************************************\
	|*********************************[ --- MENU FRAGMENT --- ]*****************|
	\***************************************************************************/
	/**
	 * Menu
	 * @param pImageView
	 */
	public void showMenuFragment(final View pImageView) {
		
		// Goes through displayNextPlayboardFragment, so a call while the menu is visible returns
		// to the grid, and a call while the score or loading view is showing does nothing.
		int out = mGridFragment.isVisible() ? R.anim.animation_fragment_out_rtl : R.anim.animation_fragment_out_alpha_rtl;
		int in = R.anim.animation_fragment_in_alpha_rtl;
		displayNextPlayboardFragment(in, out);
	}
	
	/***************************************************************************\
	|********************************[ --- GRID FRAGMENT --- ]******************|
	\***************************************************************************/
	/**
	 * Grille
	 * @param pAnimation
	 */
	public void showGridFragment(final boolean pAnimation) {
		
		// True slides the grid in from the left and fades the current view; false does the mirror
		// movement.
		int in = pAnimation ? R.anim.animation_fragment_in_ltr : R.anim.animation_fragment_in_rtl;
		int out = pAnimation ? R.anim.animation_fragment_out_alpha_ltr : R.anim.animation_fragment_out_alpha_rtl;
		displayPlayboardFragment(mGridFragment, in, out);
	}

	/***************************************************************************\
	|********************************[ --- SCORE FRAGMENT --- ]*****************|
	\***************************************************************************/
	/**
	 * Score
	 */
	public void showScoreFragment() {
		
		// Slides the grid away if it is showing; any other playboard view fades out instead.
		int out = mGridFragment.isVisible() ? R.anim.animation_fragment_out_rtl : R.anim.animation_fragment_out_alpha_rtl;
		int in = R.anim.animation_fragment_in_alpha_rtl;
		displayPlayboardFragment(mScoreFragment, in, out);
	}
		
	/****************************************************************************\
	|***********************[ --- PLAYBOARD FRAGMENT --- ]***************************|
	\***************************************************************************/	
	private void displayNextPlayboardFragment(final int pIn, final int pOut) {
	
		Logger.v(TAG, "displayNextPlayboardFragment");
		
		// Toggles only between grid and menu; with the score or loading view showing, nothing
		// changes.
		if (mGridFragment.isVisible()) {
			displayPlayboardFragment(mMenuFragment, pIn, pOut);
		} else if (mMenuFragment.isVisible()) {
			displayPlayboardFragment(mGridFragment, pIn, pOut);
		}
	}
	
	private void displayPlayboardFragment(Fragment pFragmentToDisplay, final int pIn, final int pOut) {
		
		boolean isGridDisplayed = false;
		// Each fragment uses a fixed tag; showFragment uses it to choose between adding the
		// fragment the first time and showing it later, so the tag for a fragment must be the same
		// in every call, including the lookup in startSolverProcess.
		if(pFragmentToDisplay instanceof GridFragment) {
			showFragment(pFragmentToDisplay, R.id.playboard, "GridFragment", pIn, pOut);
			// Hide runs after show: commits are asynchronous, so the new fragment is not visible
			// yet and getCurrentlyVisiblePlayboardFragment still returns the one being replaced.
			hidePreviousFragment(pFragmentToDisplay, R.id.playboard, "GridFragment", pIn, pOut);
			isGridDisplayed = true;
		} 
		else if(pFragmentToDisplay instanceof MenuFragment) {
			showFragment(pFragmentToDisplay, R.id.playboard, "MenuFragment", pIn, pOut);
			hidePreviousFragment(pFragmentToDisplay, R.id.playboard, "MenuFragment", pIn, pOut);
		}
		else if(pFragmentToDisplay instanceof ScoreFragment) {
			showFragment(pFragmentToDisplay, R.id.playboard, "ScoreFragment", pIn, pOut);
			hidePreviousFragment(pFragmentToDisplay, R.id.playboard, "ScoreFragment", pIn, pOut);
		} 
		else if(pFragmentToDisplay instanceof LoadingFragment) {
			showFragment(pFragmentToDisplay, R.id.playboard, "LoadingFragment", pIn, pOut);
			hidePreviousFragment(pFragmentToDisplay, R.id.playboard, "LoadingFragment", pIn, pOut);
		}
		
		// grid & actives views are visible only while the grid is displayed
		if(mGridHolder != null && mActiveViewsHolder != null) {
			mGridHolder.setVisible(isGridDisplayed);
			mActiveViewsHolder.setVisible(isGridDisplayed);
		}
	}

	/***************************************************************************\
	|**********************[ --- SOLVER FRAGMENT --- ]**************************|
	\***************************************************************************/
	public void showSolverFragment() {
		displayFooterFragment(mSolverFragment, R.anim.animation_fragment_in_ltr, R.anim.animation_fragment_out_ltr);
	}
	
	/***************************************************************************\
	|********************[ --- GAME STATE FRAGMENT --- ]************************|
	\***************************************************************************/
	public void showGameStateFragment() {
		displayFooterFragment(mGameStateFragment, R.anim.animation_fragment_in_ltr, R.anim.animation_fragment_out_ltr);
		GoogleApiManager.unlockAlzheimerAchievement(GameActivity.this);
	}
	
	/***************************************************************************\
	|**********************[ --- GAME BTN FRAGMENT --- ]************************|
	\***************************************************************************/
	public void showGameButtonsFragment() {
		displayFooterFragment(mGameButtonsFragment, R.anim.animation_fragment_in_ltr, R.anim.animation_fragment_out_ltr);
	}
	
	/***************************************************************************\
	|***********************[ --- DEFINITION FRAGMENT --- ]********************|
	\***************************************************************************/
	public void showDefinitionsFragment() {
		displayFooterFragment(mDefinitionFragment, R.anim.animation_fragment_in_rtl, R.anim.animation_fragment_out_rtl);
	}

	/****************************************************************************\
	|***********************[ --- FOOTER FRAGMENT --- ]*****************************|
	\***************************************************************************/	
	private void displayNextFooterFragment(final int pIn, final int pOut) {
		
		Logger.v(TAG, "displayNextFooterFragment");
		
		// Swipes cycle buttons and game state; from definitions they return to the solver if it
		// runs, or to game state, after stopping any pending lookup.
		if(mGameButtonsFragment.isVisible()) {
			displayFooterFragment(mGameStateFragment, pIn, pOut);
		}
		else if(mGameStateFragment.isVisible()) {
			displayFooterFragment(mGameButtonsFragment, pIn, pOut);
		}
		else if(mDefinitionFragment.isVisible() && mSolutionManager.isRunning()) {
			cancelDefinitionLoader();
			displayFooterFragment(mSolverFragment, pIn, pOut);
		}
		else if(mDefinitionFragment.isVisible() && !mSolutionManager.isRunning()) {
			cancelDefinitionLoader();
			displayFooterFragment(mGameStateFragment, pIn, pOut);
		}
	}
	
	private void displayFooterFragment(Fragment pFragmentToDisplay, final int pIn, final int pOut) {
		
		// Rule: while either main footer fragment reports a lock, set by lockFooter during the
		// solver and after game end, only the solver and definition footers can be shown. While
		// unlocked, definitions appear only when the solver is idle, and the solver footer cannot
		// appear at all.
		if(!mGameButtonsFragment.isLocked() && !mGameStateFragment.isLocked()) {
			
			if(pFragmentToDisplay instanceof GameButtonsFragment) {
				
				showFragment(pFragmentToDisplay, R.id.footer, "GameButtonsFragment", pIn, pOut);
				hidePreviousFragment(pFragmentToDisplay, R.id.footer, "GameButtonsFragment", pIn, pOut);
				if(mBoxesViewsHolder != null) {
					mBoxesViewsHolder.fixFocus();
				}
			}
			else if(pFragmentToDisplay instanceof GameStateFragment) {
				
				showFragment(pFragmentToDisplay, R.id.footer, "GameStateFragment", pIn, pOut);
				hidePreviousFragment(pFragmentToDisplay, R.id.footer, "GameStateFragment", pIn, pOut);
			}
			else if(pFragmentToDisplay instanceof DefinitionFragment && !mSolutionManager.isRunning()) {
				
				showFragment(pFragmentToDisplay, R.id.footer, "DefinitionFragment", pIn, pOut);
				hidePreviousFragment(pFragmentToDisplay, R.id.footer, "DefinitionFragment", pIn, pOut);
			}
		}
		else {
			
			if(pFragmentToDisplay instanceof SolverFragment) {
				
				showFragment(pFragmentToDisplay, R.id.footer, "SolverFragment", pIn, pOut);
				hidePreviousFragment(pFragmentToDisplay, R.id.footer, "SolverFragment", pIn, pOut);
			}
			else if(pFragmentToDisplay instanceof DefinitionFragment) {
				
				showFragment(pFragmentToDisplay, R.id.footer, "DefinitionFragment", pIn, pOut);
				hidePreviousFragment(pFragmentToDisplay, R.id.footer, "DefinitionFragment", pIn, pOut);
			}
		}
	}
	
	/***************************************************************************\
	|**************************[ --- FRAGMENTS --- ]****************************|
	\***************************************************************************/
	/**
	 * Shows the fragment, or queues the action while the activity is paused
	 * @param pFragmentToDisplay
	 */
	private void showFragment(Fragment pFragmentToDisplay, int pWhere, String pTag, final int pAnimIn, final int pAnimOut) {
		
		// Queuing while paused avoids committing after the activity state is saved, which
		// FragmentManager rejects with an IllegalStateException.
		if(mIsPaused) {
			mFragmentActions.add(new FragmentAction(FragmentAction.FRAGMENT_ACTION_SHOW, pWhere, pFragmentToDisplay, pTag, pAnimIn, pAnimOut));
		} else {
			// The first display adds the fragment to its container under the tag; later displays
			// only show the existing instance.
			if(mFragmentManager.findFragmentByTag(pTag) != null) {
				mFragmentManager.beginTransaction().setCustomAnimations(pAnimIn, pAnimOut)
				.show(pFragmentToDisplay)
				.commit();
			} else {
				mFragmentManager.beginTransaction().setCustomAnimations(pAnimIn, pAnimOut)
				.add(pWhere, pFragmentToDisplay, pTag)
				.commit();
			}
		}
	}
	
	private void hidePreviousFragment(Fragment pFragmentToDisplay, int pWhere, String pTag, final int pAnimIn, final int pAnimOut) {
		
		if(mIsPaused) {
			mFragmentActions.add(new FragmentAction(FragmentAction.FRAGMENT_ACTION_HIDE, pWhere, pFragmentToDisplay, pTag, pAnimIn, pAnimOut));
		} else {
			Fragment fragmentToHide = null;
			if(pWhere == R.id.footer) {
				fragmentToHide = getCurrentlyVisibleFooterFragment();
			} else if(pWhere == R.id.playboard) {
				fragmentToHide = getCurrentlyVisiblePlayboardFragment();
			}
			// Skips hiding when the visible fragment is already the target, such as a repeated
			// call for the grid, so the target is never hidden.
			if(fragmentToHide != null && !fragmentToHide.equals(pFragmentToDisplay)) {
				mFragmentManager.beginTransaction().setCustomAnimations(pAnimIn, pAnimOut)
				.hide(fragmentToHide)
				.commit();
			}
		}
	}
	
	private void executeFragmentActions() {
		
		// Both conditions are needed: the loop calls showFragment and hidePreviousFragment, which
		// would append to this same list if the activity were paused.
		if(!mFragmentActions.isEmpty() && !mIsPaused) {
			
			for(FragmentAction fragmentAction : mFragmentActions) {
				if(fragmentAction.getAction() == FragmentAction.FRAGMENT_ACTION_SHOW) { // show
					showFragment(fragmentAction.getFragment(), fragmentAction.getWhere(), fragmentAction.getFragmentTag(),
							fragmentAction.getAnimationIn(), fragmentAction.getAnimationOut());
				} else if(fragmentAction.getAction() == FragmentAction.FRAGMENT_ACTION_HIDE) { // hide
					hidePreviousFragment(fragmentAction.getFragment(), fragmentAction.getWhere(), fragmentAction.getFragmentTag(),
							fragmentAction.getAnimationIn(), fragmentAction.getAnimationOut());
				}
			}
			mFragmentActions.clear();
		}
	}
	
	/**
	 * @return the currently visible playboard fragment, or null
	 */
	private Fragment getCurrentlyVisiblePlayboardFragment() {
		
		// Returns the first visible one in the order grid, menu, score, loading; null when none is
		// visible yet, and then nothing is hidden.
		return mGridFragment.isVisible() ? mGridFragment : mMenuFragment.isVisible() ? mMenuFragment : mScoreFragment.isVisible() ? mScoreFragment 
			: mLoadingFragment.isVisible() ? mLoadingFragment : null;
	}
	
	/**
	 * @return the currently visible footer fragment, or null
	 */
	private Fragment getCurrentlyVisibleFooterFragment() {
		
		return mGameStateFragment.isVisible() ? mGameStateFragment : mGameButtonsFragment.isVisible() ? mGameButtonsFragment : 
				mSolverFragment.isVisible() ? mSolverFragment : mDefinitionFragment.isVisible() ? mDefinitionFragment : null;
	}
	
	private void lockPlayboard(boolean pLock) {
		// Demo mode locks swipes on the grid and menu so the tutorial cannot be left by a gesture.
		mGridFragment.lockSwipe(pLock);
		mMenuFragment.lockSwipe(pLock);
	}
	
	/**
	 * Locks or unlocks the swipe on all footer fragments
	 * @param pLock
	 */
	private void lockFooter(boolean pLock) {
		
		// Locks the four footer fragments together; displayFooterFragment reads the lock of the
		// first two to choose its branch.
		mGameButtonsFragment.lockSwipe(pLock);
		mGameStateFragment.lockSwipe(pLock);
		mSolverFragment.lockSwipe(pLock);
		mDefinitionFragment.lockSwipe(pLock);
	}
	
	
	/***************************************************************************\
	|*************************[ --- FLOW CONTROL --- ]*************************|
	\***************************************************************************/
	/**
	 * Si le mot courant existe, on passe à l'étape suivante.
	 * @param pManualValidation validation demandée par l'utilisateur
	 * @param pReleaseSelectedCell vider les boxes
	 */
	private void validateCurrentWord(boolean pManualValidation, boolean pReleaseSelectedCell) {
		
		Logger.v(TAG, "validateCurrentWord fromUser=" + pManualValidation + ", clearBoxes=" + pReleaseSelectedCell);
		
		// Nothing happens unless the boxes spell a database word. Manual validation records the
		// word in the model, the word list and the classic score, and clears the stamp list so
		// forward cannot replay words undone earlier. A solver validation, with pManualValidation
		// false, only plays the sound and runs the letter step. The boxes are emptied when either
		// flag is set.
		if(doesCurrentWordExist()) {
			// user validate the current word
			if(pManualValidation) {
				// reset stamped letters in the model
				mGridManager.clearStampList();
				// retrieve user word
				final String word = mBoxesViewsHolder.buildCurrentWord();
				// send the word & solution to the model
				mGridManager.appendNewUserWord(word, mBoxesViewsHolder.buildCurrentSolution());
				// display the word on views
				mWordsViewHolder.appendTop(word);
				// compute score
				if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
					// Only classic games keep a running score; timer scores are computed once, in
					// onGameEnded.
					final int wordScore = mScoreManager.computeScoreForWord(word);
					mScoreHolder.incrementUserScore(wordScore);
				}
			}
			// play sound
			mSoundManager.playValidateSound();
			// apply & forward actives letters
			applyNextStep(mGridManager.getGrid(), mActiveViewsHolder.getLettersTable(), (pManualValidation|pReleaseSelectedCell));
		}
	}
	
	/**
	 * Cancels the last word played, from a user request or from the solver,
	 * and climbs the letters back up on the grid & actives.
	 */
	private void cancelLastWord(WordSolution pSolutionToCancel) {
		
		// The solver path only reassembles the letters and marks them unused; onSolutionCanceled
		// then adjusts the score and solver position.
		if(pSolutionToCancel != null) {
			// ---- cancel last solution word
			Logger.v(TAG, "cancel last solution word");
			AnimationBundle ab = mGridManager.reassembleLetters(mActiveViewsHolder.getLettersTable(), pSolutionToCancel);
			for(WordLetter extracted : ab.mNewActives) {
				if(extracted != null) {
					extracted.mCurrentlyUsed = false;
				}
			}
			mGridHolder.animateClimbUpViews(mGridManager.getGrid(), ab, this);
			mActiveViewsHolder.animateClimbUpViews(ab);
		}
		else {
			// ---- cancel last user word
			Logger.v(TAG, "cancel last user word");
			// get the last played word solution into the model
			WordSolution lastWordSolution = mGridManager.getGrid().getLastPlayedWordSolution();
			// Read before removeLastWordSolution below drops it from the model, because the score
			// subtraction needs it.
			String lastWord = mGridManager.getGrid().getLastPlayedWord();
			if(lastWordSolution != null) {
				
				// reassemble the holder letters
				final AnimationBundle animationList = mGridManager.reassembleLetters(mActiveViewsHolder.getLettersTable(), lastWordSolution);
				mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, false);
				
				// Three cases: a normal word returns to the boxes; a bomb that had taken a boxes
				// letter returns that letter and the bomb; a bomb on an unused letter only returns
				// the bomb.
				if(!lastWordSolution.isBombing()) {
					// bombing = false -> send the word to boxes holder
					mBoxesViewsHolder.resetHolder();
					mBoxesViewsHolder.fillWith(lastWordSolution.getWordLetters());
				}
				else {
					
					if(lastWordSolution.isBombing() && lastWordSolution.getArray().get(0).mCurrentlyUsed) {
						// bombing = true & bomb used = true -> send the word to boxes holder
						mBoxesViewsHolder.resetHolder();
						mBoxesViewsHolder.fillWith(lastWordSolution.getWordLetters());
						mBombsHolder.appendBomb();
					} else {
						// bomb used = false -> give back the bomb in the stack
						mBoxesViewsHolder.resetHolder();
						mBombsHolder.appendBomb();
					}
				}
				
				// remove last solution word from the model
				mGridManager.removeLastWordSolution();
				// remove word from views
				mWordsViewHolder.removeTop();
				// appliquer l'état des boutons
				// The validate button stays off after undoing a bomb, because the boxes were only
				// reset in that case.
				mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, !lastWordSolution.isBombing() && doesCurrentWordExist());
				// Counterpart of the setInteractive(false) made by the back button before this
				// call.
				mBombsHolder.setInteractive(true);
				// For a bomb entry, lastWord is the one-letter word recorded in onLetterBombed.
				if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
					final int wordScore = mScoreManager.computeScoreForWord(lastWord);
					mScoreHolder.incrementUserScore(-wordScore);
				}				
				
				// animate cancel cells
				mGridHolder.animateClimbUpViews(mGridManager.getGrid(), animationList, this);
				mActiveViewsHolder.animateClimbUpViews(animationList);
			}
		}
	}
	
	/**
	 * Second phase of an undo animation: the grid holder is refilled from the model, which
	 * reassembleLetters has already changed, and the moved cells are then animated.
	 */
	@Override
	public void onCellsClimbUp(Grid matrixToUpdate, AnimationBundle pAnimationList) {
		
		// update internal representation
		mGridHolder.fillGridWith(mGridManager.getGrid().getCurrentGridMatrix());
		mGridHolder.animateClimbUpViews(pAnimationList);
	}
	
	/**
	 * Actives counterpart of onCellsClimbUp: the row takes the new letters carried by the bundle
	 * before its cells animate.
	 */
	@Override
	public void onActivesCellsClimbUp(AnimationBundle pAnimationList) {
		// update internal representation
		mActiveViewsHolder.fillWith(pAnimationList.mNewActives);
		mActiveViewsHolder.animateClimbUpViews(pAnimationList.mActivesToAnimate);
	}
	
	/**
	 * Avance mot par mot dans la résolution d'un jeu
	 */
	private void forwardNextWord() {
		
		Logger.v(TAG, "forward next user word");
		
		// get the next word to forward
		WordSolution lastWordSolution = mGridManager.getGrid().getNextWordSolutionForForward();
		String lastWord = mGridManager.getGrid().getNextWordForForward();
			
		// Null when the model has no word to replay, and then forward does nothing. Otherwise the
		// word is wrapped in one-item lists and replayed by the solver as a ONE_WORD_SOLUTION;
		// onSolutionEnded commits it.
		if(lastWordSolution != null) {
			ArrayList<WordSolution> solution = new ArrayList<>(1);
			ArrayList<String> words = new ArrayList<>(1);
			solution.add(lastWordSolution);
			words.add(lastWord);
			startSolverProcess(solution, words, SolutionManager.ONE_WORD_SOLUTION);
		}
	}
	
	/**
	 * Le jeu est terminé si la grille & les actives sont vides
	 */
	private boolean checkGameCompletion() {
		
		// Reached from onGridCompleted and from onRowCompleted for row 0; the game ends only when
		// both the grid and the actives row are empty.
		boolean isGameCompleted = mGridManager.isEmpty() & mActiveViewsHolder.isEmpty();
		if(isGameCompleted) {onGameEnded(true, false);}
		
		return isGameCompleted;
	}
	
	/**
	 * Resets the current grid to its base state.
	 */
	private void resetCurrentGame() {
		
		// Unlike loadNewGame, the grid and cache are kept; the score holder only gets a soft
		// reset.
		mUserActionDuringSession = true;
		mGridHolder.resetHolder();
		mActiveViewsHolder.resetHolder();
		mBoxesViewsHolder.resetHolder();
		mBombsHolder.resetHolder();
		mSolutionManager.resetSolver();
		mWordsViewHolder.resetHolder();
		mScoreHolder.softResetHolder();
		
		mBtnMenu.setEnabled(true);
		mBtnMenu.setClickable(true);
		
		if(mSolverHolder != null) {
			mSolverHolder.resetHolder();
		}
		if(mCtrlBtnHolder == null) {
			ControlButtonsHolder.resetStateHolder();
		}else {
			mCtrlBtnHolder.resetHolder();
		}
		
		mGameBtnHolder.resetHolder();
		mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, doesCurrentWordExist());
		showGameButtonsFragment();
		// The model is reset before the holder is refilled from its base matrix; the letters then
		// fall again, and only afterwards is the fresh state cached.
		mGridManager.resetGrid();
		mGridHolder.fillGridWith(mGridManager.getGrid().getBaseGridMatrix());
		applyNextStep(mGridManager.getGrid(), null, false);
		saveCurrentConfigOnCache();
		
		GoogleApiManager.unlockPerseveranceAchievement(this);
	}
	
	/**
	 * Le joueur a mis fin à la partie ou bien a terminé sa grille :
	 * arrêt du timer, désactivation des contrôles utilisateurs, calcul, affichage
	 * et soumission des scores, succès Google Play, réinitialisation du cache.
	 */
	private void onGameEnded(boolean pFinished, boolean pUserAbandon) {
		
		Logger.i(TAG, "onGameEnded.completed = " + pFinished + ", aborted = " + pUserAbandon);
		// timer stop
		if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {
			mTimerHolder.stopCountDownTimer();
			mSoundManager.stopTictacSound();
		}
		// Set early so that saveCurrentConfigOnCache, which onStop or the quit dialog may call
		// later, no longer caches this game.
		mCurrentGameEnded = true;
		
		// The buttons footer is shown before lockFooter below; once the footer is locked,
		// displayFooterFragment would not show it.
		showGameButtonsFragment();
		
		// disable user controls
		mBoxesViewsHolder.resetHolder();
		mBoxesViewsHolder.setInteractive(false);
		mGameBtnHolder.setInteractive(false);
		mBombsHolder.setInteractive(false);
		mBombsHolder.setCurrentGameEnded(true);
		mBombsHolder.setEnabled(false);
		mBtnMenu.setEnabled(false);
		lockFooter(true);
		
		if(mGameType != GameConfiguration.CONFIG_ONLINE_GAME) {
			
			// If the game ends while the solver is running, no score is computed, shown or
			// submitted.
			if(!mSolutionManager.isRunning()) {
				
				mScoreManager.computeScoreFromGrid(mGridManager.getGrid(), mActiveViewsHolder.getLettersTable()
						, mTimerHolder.getCountDownTimer(), pFinished, mGameType, pUserAbandon);
					
				final int totalScore = mScoreManager.computeTotalScore();
				if(totalScore > 0) {
					// compute grid killer
					if(totalScore >= mGridManager.getGrid().getGridGoal()) {
						GoogleApiManager.incrementGridKillerAchievement(this, 1);
					}
				}
				
				mScoreHolder.displayFinalScore(mScoreManager, mGameType); 
				showScoreFragment();
				String userId = Discovery.getCurrentPlayerId();
				int bestScore = CacheManager.getUserBestScore(this, userId, mGameType);
				// A score is submitted, the score list shown and the best cached only when it
				// beats the stored best for this player and game type; ties do not count.
				boolean betterThanPrevious = bestScore < totalScore;
				if(betterThanPrevious) {
					// submit final user score
					GoogleApiManager.submitUserScore(this, totalScore, mGameType);
					// show scores list 
					GoogleApiManager.showScores(this, mGameType);
					// cache user best score
					CacheManager.saveUserBestScore(this, userId, totalScore, mGameType);
				}
				// Overall
				final int overallIncValue = totalScore / getResources().getInteger(R.integer.config_overall_score_divider);
				// Integer division: with a divider of 100, a total of 250 adds 2 to the overall
				// score and a total of 99 adds nothing.
				CacheManager.incrementUserOverallScore(this, userId, overallIncValue);
				GoogleApiManager.submitUserScore(this, CacheManager.getUserOverallScore(this, userId), GameConfiguration.CONFIG_GENERAL_GAME);
				
				if(pFinished) {
					// unlock first grid completed
					GoogleApiManager.unlockFirstGridAchievement(this);
					// unlock some grid solver with achievements
					GoogleApiManager.incrementGridSolverAchievements(this);
					// Unlock MineSweeper achievement when the user complete a grid with all mines
					if(mScoreManager.getScore().getBombs() == getResources().getInteger(R.integer.config_max_bombs_available)) {
						// The code treats Score.getBombs as bombs left: finishing with all of them
						// unlocks this achievement.
						GoogleApiManager.unlockMinesweeperAchievement(GameActivity.this);
					}
					// Increment BombMaster achievement with the quantity of used mines
					final int maxBombs = getResources().getInteger(R.integer.config_max_bombs_available);
					// Bombs used are the maximum minus those left; for example a maximum of 3 with
					// 1 left increments the counter by 2.
					final int usedBombs = maxBombs - mScoreManager.getScore().getBombs();
					GoogleApiManager.incrementBombMasterAchievement(GameActivity.this, usedBombs);
				}
			}
		}
		// online game
		else {
			// Online games are not scored here; the turn, finished or not, is packed by
			// buildSharedGame and published.
			publishMatchState(buildSharedGame(pFinished));
		}
		
		// All control buttons go inactive, through the holder or through the static state if the
		// menu was never shown.
		if(mCtrlBtnHolder != null) {
			mCtrlBtnHolder.setAllEnabled(false);
		} else {
			ControlButtonsHolder.setAllStateEnabled(false);
		}
		CacheManager.clearConfigCache(this);
	}
	
	@Override
	public void onBuildStart(int pGridType) {
		
		Logger.v(TAG, "on grid building start : " + pGridType);
		
		// Shows the loading view while GridManager builds; onGridBuilt replaces it with the grid.
		showLoadingFragment(getString(R.string.grid_loading_dialog_msg), false);
	}
	
	@Override
	public void onGridBuilt(int pGridType, Grid pGrid, TurnBasedMatch match) {
		
		Logger.v(TAG, "on grid built : " + pGridType);
		mDialogManager.stopDialog();
		showGridFragment(false);
		// If the grid view does not exist yet, the result is parked and replayed by
		// onGridViewCreated; the showGridFragment call above is what creates that view in a new
		// game.
		if(!mGridViewCreated) {
			mGridBuiltAction = new GridBuiltAction(pGridType, pGrid, match);
			return;
		}
		
		if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
			
			// The goal is the base score that the grid itself is worth; the manager is then reset
			// so the player's score starts from zero.
			mScoreManager.computeBaseScoreFromGrid(pGrid, mGameType);
			int baseScore = mScoreManager.computeTotalScore();
			
			mScoreHolder.setGoalScore(baseScore);
			pGrid.setGridGoal(baseScore);
			
			mScoreManager.resetManager();
		} else if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) { // timer
			
			// A timer game starts a full countdown once the grid is ready.
			mTimerHolder.prepareTimer();
			mTimerHolder.startCountDownTimer();
		}
		
		applyNextStep(pGrid, null, false);
	}

	@Override
	public void onCurrentGridUpdated(int pGridType, Grid pGrid) {
		
		Logger.v(TAG, "on grid updated : " + pGridType);
		// Refreshes the grid views from the model and closes any dialog still open.
		mGridHolder.fillGridWith(pGrid.getCurrentGridMatrix());
		
		mDialogManager.stopDialog();
	}
	
	/**
	 * La grille est complète : on vérifie si la partie est terminée.
	 */
	@Override
	public void onGridCompleted(int pGridType) {
		Logger.i(TAG, "on grid completed");
		checkGameCompletion();
	}
	
	/**
	 * Lancé lorsqu'une nouvelle solution a été trouvée ou lors d'une réinitialisation de grille.
	 * S'il y a au-moins une solution à proposer à l'utilisateur, le bouton est actif.
	 */
	@Override
	public void onCurrentSolutionUpdated(int pGridType, int pCurrentsize, int pStampSize) {
		
		Logger.d(TAG, "onCurrentSolutionUpdated.current=" + pCurrentsize + ", stamped=" + pStampSize);
		
		// Example: a current size of 0 with a stamped size of 2 turns back and reset off and
		// forward on. The current list holds played words that can be undone; the stamped list
		// holds words that forward can replay.
		boolean solutionExists = pCurrentsize != 0;
		mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_BACK, solutionExists);
		if(mCtrlBtnHolder != null) {
			mCtrlBtnHolder.setEnabled(ControlButtonsHolder.CTRL_BTN_RESET_GAME, solutionExists);
		}
		else {
			ControlButtonsHolder.setStateEnabled(ControlButtonsHolder.CTRL_BTN_RESET_GAME, solutionExists);
		}
		solutionExists = pStampSize == 0 ? false : true;
		mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_FORWARD, solutionExists);
	}
	
	/**
	 * A partir du grid manager avec une liste de letters à bloquer s'il y a lieu,
	 * on fait descendre les lettres suivantes.
	 */
	private void applyNextStep(Grid pGrid, WordLetter[] pLettersToBlock, boolean pUserValidateWord){
		
		// The model decides which letters fall, taking the bomb state into account, and returns an
		// AnimationBundle; the buttons are updated before the two holders start animating it.
		Logger.v(TAG, "apply next step - user validation = " + pUserValidateWord);
		
		// animate fall down cells
		final AnimationBundle ab = mGridManager.bringDownLetters(pLettersToBlock, mBombsHolder.isBombActivated());
		
		// hide extracted letters from the boxes
		if(pUserValidateWord) {
			// The letters just used are cleared from the boxes only when a word was validated or
			// the caller asked for it.
			mBoxesViewsHolder.resetHolder();
		}
		
		// on met à jour le layout si nécessaire
		if(mSolutionManager.isRunning() && mSolverHolder != null) {
			// While the solver runs, its footer is refreshed for the next word.
			mSolverHolder.softResetHolder();
		}
		
		mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, doesCurrentWordExist());
		mGameBtnHolder.setCurrentWordScore(0);
		
		mGridHolder.animateFallDownViews(pGrid, ab, this);
		mActiveViewsHolder.animateFallDownViews(ab);
	}
	
	/**
	 * Fall animation callback: refills from the model, animates, and marks the grid ready, which
	 * may start the tutorial through onGameReadyForDemoMode.
	 */
	@Override
	public void onCellsFallDown(Grid matrixToUpdate, AnimationBundle pAnimationList) {
		
		// update internal representation
		mGridHolder.fillGridWith(matrixToUpdate.getCurrentGridMatrix());
		mGridHolder.animateFallDownViews(pAnimationList);
		mGridReady = true;
		
		onGameReadyForDemoMode();
	}
	
	@Override
	public void onActivesCellsFallDown(AnimationBundle pAnimationList) {
		// update internal representation
		mActiveViewsHolder.fillWith(pAnimationList.mNewActives);
		mActiveViewsHolder.animateFallDownViews(pAnimationList.mActivesToAnimate);
	}
	
	private boolean doesCurrentWordExist() {
		
		// Counts database words matching the boxes letters; a null word counts as zero. Besides
		// returning the answer, it sets the score shown on the validate button, 0 when no word
		// matches.
		int wordNumber = 0;
		// get the string with current boxes letters
		String currentBoxesLetters = mBoxesViewsHolder.buildCurrentWord();
		if(currentBoxesLetters != null) {
			wordNumber = mWordsDatabase.getNumberOfWordsFromSequence(mLanguage, currentBoxesLetters);
		}
		if(wordNumber > 0) { // a word exists in database
			mGameBtnHolder.setCurrentWordScore(mScoreManager.computeScoreForWord(currentBoxesLetters));
			return true;
		} else { // else not possible
			mGameBtnHolder.setCurrentWordScore(0);
			return false;
		}
	}
	
	/*
	 * A letter was removed from a holder: it goes to the boxes, or back to the actives
	 * (or the actives are redistributed after a bombing).
	 */
	@Override
	public void onLetterRemoved(int pWhat, WordLetter pExtractedLetter) {
		
		Logger.v(TAG, "onLetterRemovedFromHolder " + pWhat + ", extracted = " + pExtractedLetter);
		// Any letter move counts as user activity for the caching and abort rules.
		mUserActionDuringSession = true;
		
		switch(pWhat) {
			
            case OnRowStateListener.BOXES_HOLDER:
            	
                // A normal letter leaving the boxes goes back to the actives; a bombed letter does
                // not return, and the actives are redistributed instead.
                if(!pExtractedLetter.mBombed) { /*Si la lettre n'est pas une bombe => switch style*/
                	mActiveViewsHolder.appendLetter(pExtractedLetter);
                }
                else { /*Si la lettre est une bombe => redistribution des actives after bombing*/
                	applyNextStep(mGridManager.getGrid(), mActiveViewsHolder.getLettersTable(), false);
                }
                mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, doesCurrentWordExist());
                break;
                
            case OnRowStateListener.ACTIVE_HOLDER:
            	
            	// A letter leaving the actives goes to the boxes and, while the solver runs, to
            	// its footer as well; otherwise the buttons footer is brought up so the boxes are
            	// visible.
            	mBoxesViewsHolder.appendLetter(pExtractedLetter);
            	if(mSolutionManager.isRunning() && mSolverHolder != null) {
            		mSolverHolder.appendLetter(pExtractedLetter);
            	} else if(!mSolutionManager.isRunning()) {
            		showGameButtonsFragment();
            	}
                break;
                
            default : break;
		}
	}
	
	@Override
	public void onHighlitNextLetters(int pWhere, ArrayList<Integer> pPossibleNextLetters) {
		
		Logger.v(TAG, "onHighlitNextLetters " + pWhere + ", highlitLetters = " + pPossibleNextLetters.size());
		
		// Highlighting applies only to moves within the actives row; the grid shows which letters
		// may come next.
		if(pWhere == OnRowStateListener.ACTIVE_HOLDER) {
			mGridHolder.setHighlitViews(pPossibleNextLetters);
		}
	}
	
	
	/**
	 * Une lettre vient d'être ajoutée dans un holder.
	 */
	@Override
	public void onLetterAppent(int pWhere, final WordLetter pAddedLetter) {
		
        Logger.v(TAG, "onLetterAppentOnHolder " + pWhere + ", appent = " + pAddedLetter);
        mUserActionDuringSession = true;
        
        switch(pWhere) {
            case OnRowStateListener.ACTIVE_HOLDER:
            	
            	// A letter put back into the actives is taken out of the boxes.
            	mBoxesViewsHolder.extractLetter(pAddedLetter);
            	break;
            	
            case OnRowStateListener.BOXES_HOLDER:
            	
            	mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, doesCurrentWordExist());
            	break;
            	
			default : break;
        }
	}

	/**
	 * Une lettre est en train d'être bombardée : son de la bombe.
	 */
	@Override
	public void onLetterBombing(int pWhere, WordLetter pBomb, boolean pKillerBomb) {
		
		Logger.v(TAG, "onLetterBombing " + pWhere + ", bombed = " + pBomb);
		mUserActionDuringSession = true;
		
		switch(pWhere) {
            case OnRowStateListener.ACTIVE_HOLDER:
            	
            	// The bombing state is shown only for user bombs; the bomb sound plays for solver
            	// bombs as well.
            	if(!mSolutionManager.isRunning()) {
                    mBombsHolder.setActiveCurrentlyBombing(true);
            	}
                mSoundManager.playBombSound();
                break;
                
            default: break;
        }
	}

	/**
	 * Lance le travail graphique associé à la bombe suite à une validation
	 * utilisateur ou résolution automatique.
	 */
	@Override
	public void onLetterBombed(int pWhere, WordLetter pExplodingBomb, boolean pFromSolution) {
		
        Logger.v(TAG, "onLetterBombedFromHolder " + pWhere + ", bombed = " + pExplodingBomb);
        mUserActionDuringSession = true;
        // The bomb is counted as used before the letters come down, so a grid that the last bomb
        // leaves blocked is told at once.
        mBombsHolder.setRemainingBombs(mBombsHolder.getRemainingBombs() - 1);
        
        if(pWhere == OnRowStateListener.ACTIVE_HOLDER) {
            // Outside the solver, the bomb is recorded as a one-letter word with a bombing
            // WordSolution, so cancelLastWord can undo it and give the bomb back.
            mBombsHolder.smokeBomb();
            if(!mSolutionManager.isRunning()) { //User info :
	            if(pFromSolution) {mGridManager.clearStampList();}
	            String myWord = String.valueOf(pExplodingBomb.mLetter);
	        	mGridManager.appendNewUserWord(myWord, new WordSolution(pExplodingBomb, true));
	            mWordsViewHolder.appendTop(myWord);
	            
	            GoogleApiManager.unlockFirstBombAchievement(this);
            }
            
            // A bomb on a letter already in the boxes removes it from there; a bomb on an unused
            // letter makes the next letters fall instead.
            if(pExplodingBomb.mCurrentlyUsed) { // take back last boxes letter
            	mBoxesViewsHolder.extractLetter(pExplodingBomb);
            }
            else {
            	applyNextStep(mGridManager.getGrid(), mActiveViewsHolder.getLettersTable(), false);
            }
        }
        
        // Whatever the source, bomb mode is then switched off on the bombs holder and on all three
        // letter holders.
        mBombsHolder.deactivateBomb();
        mBombsHolder.setActiveCurrentlyBombing(false);
        /*Set all graphic to non bombed views*/
        mActiveViewsHolder.setBombActivated(false);
        mBoxesViewsHolder.setBombActivated(false);
        mGridHolder.setBombActivated(false);
	}
	
	/**
	 * A row is completed : checks whether the game is over.
	 */
	@Override
	public void onRowCompleted(int pWhich) {
		Logger.i(TAG, "on row completed " + pWhich);
		// Only row 0 triggers the completion check.
		if(pWhich == 0) {checkGameCompletion();}
	}


	/**
	 * Le jeu est bloqué : s'il ne reste plus de bombe, on l'indique par un message.
	 */
	@Override
	public void onGameBlocked(int pRowIndex) {
		
		Logger.i(TAG, "on game completed " + pRowIndex);
		
		// The message appears only for row 0, outside the solver, and when no bombs remain,
		// because a remaining bomb can still unblock the game.
		if(pRowIndex == 0 
			&& !mSolutionManager.isRunning() && mBombsHolder.getRemainingBombs() == 0) {
			Toast.makeText(this, getString(R.string.game_blocked), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/***************************************************************************\
	|**************************[ --- SOLUTION --- ]*****************************|
	\***************************************************************************/		
	/**
	 * Starts the solver on the given solutions.
	 * @param pSolution the list of solutions (each solution = a word)
	 * @param pWordsToSolve the words of the solutions
	 * @param pRequester to distribute to which requester belongs this solution when computed
	 */
	private void startSolverProcess(ArrayList<WordSolution> pSolution, ArrayList<String> pWordsToSolve, int pRequester) {
		
		// A single forward word resets only the boxes and the solver, keeping the board as it is,
		// and animates that word straight away.
		if(pRequester == SolutionManager.ONE_WORD_SOLUTION) {
			mActiveViewsHolder.softResetHolder();
			mBoxesViewsHolder.resetHolder();
			mSolutionManager.resetSolver();
			mActiveViewsHolder.setSolverProcessRunning(true);
			mSolutionManager.initSolution(pSolution, pWordsToSolve, pRequester);
			// on désactive les actions utilisateurs
			activateUserInteractions(false, pRequester);
			mSolutionManager.animateNextWord();
		}
		else {
			// A full walkthrough resets the holders, the grid and the score, and restarts the grid
			// from its base matrix before the solution is loaded.
			mBombsHolder.resetHolder();
			mBoxesViewsHolder.resetHolder();
			mActiveViewsHolder.resetHolder();
			mSolutionManager.resetSolver();
			mScoreHolder.softResetHolder();
			
			mActiveViewsHolder.setSolverProcessRunning(true);
			
			mGridManager.getGrid().softResetGrid();
			mGridHolder.fillGridWith(mGridManager.getGrid().getBaseGridMatrix());
			applyNextStep(mGridManager.getGrid(), null, false);
			
			mSolutionManager.initSolution(pSolution, pWordsToSolve, pRequester);
			// on désactive les actions utilisateurs
			activateUserInteractions(false, pRequester);
			
			// GAME_SOLUTION does not animate by itself: it shows the solver footer and waits for
			// next or previous requests. Other requesters animate at once with the buttons footer
			// locked.
			if(pRequester == SolutionManager.GAME_SOLUTION) {
				// Locks first: displayFooterFragment shows the solver footer only in its locked
				// branch.
				lockFooter(true);
				showSolverFragment();
				
				// Refills the solver list only if its view already exists; otherwise
				// onSolverViewCreated fills it when the view is built.
				if(mFragmentManager.findFragmentByTag("SolverFragment") != null && mSolverHolder != null) {
					mSolverHolder.resetHolder();
					mSolverHolder.addSolutionList(mGridManager.getGrid().getExpectedWordsForDefinitions());
				}
				mSolutionManager.setRunning(true);
			}
			else {
				showGameButtonsFragment();
				lockFooter(true);
				mSolutionManager.animateNextWord();
			}
		}
	}
	
	/**
	 * Stops the solver process.
	 */
	private void stopSolverProcess(int pRequester) {
		
		// Passes true to SolutionManager.stopProcess, whereas onStop and returnToHome pass false;
		// the solver holder is cleared either way.
		mSolutionManager.stopProcess(true);
		
		if(mSolverHolder != null) {
			mSolverHolder.resetHolder();
		}
	}
	
	@Override
	public void onSolutionStarted(int pRequester) {
		
		// Blocks the user controls and the solver footer's own buttons while a word is being
		// animated.
		Logger.v(TAG, "onSolutionStarted " + pRequester);
		
		// on desactive les actions utilisateurs
		activateUserInteractions(false, pRequester);
		if(mSolverHolder != null) {
			mSolverHolder.setInteractive(false);
		}
	}
	
	/**
	 * Une lettre du stack Actives a été identifiée par le solver.
	 * On l'extrait de sa View avec une éventuelle information de bombage si besoin.
	 */
	@Override
	public void onLetterSolved(int pPos, boolean pBombing) {
		
		// A bombing step arms a bomb before the letter is extracted, so the extraction is handled
		// as a bombing.
		if(pBombing) {
			Logger.v(TAG, "onLetterSolved.isBombing " + pPos);
            mBombsHolder.activateBomb();
        }
		mActiveViewsHolder.extractLetter(pPos, pBombing);
	}

	/**
	 * The solution process is finished for a single word : the word is validated,
	 * and in classic mode its score is added.
	 */
	@Override
	public void onWordSolved(int pRequester, String pSolutionWord, boolean pBombing, int pSolutionPosition) {
		
		Logger.v(TAG, "onWordSolved");
		
		// GAME_SOLUTION validates the solved word and gives control back to the user; the classic
		// score skips bomb words. Other requesters validate and move on to the next word at once.
		if(pRequester == SolutionManager.GAME_SOLUTION) {
			validateCurrentWord(false, true);
			mSolverHolder.setCurrentSolutionPosition(pSolutionPosition);
			if( mGameType == GameConfiguration.CONFIG_CLASSIC_GAME && !pBombing) {
				mScoreHolder.incrementUserScore(mScoreManager.computeScoreForWord(pSolutionWord));
			}
			mSolverHolder.setInteractive(true);
		}
		else {
			// apply & forward actives letters
			validateCurrentWord(false, true);
			
			// Each solved word triggers the next one, so the chain runs until SolutionManager
			// reports its end.
			mSolutionManager.animateNextWord();
		}
	}

	@Override
	public void onNextWordSolutionRequested() {
		
		Logger.v(TAG, "onNextWordSolutionRequested");
		// Brings the grid back so the user sees the step animate.
		showGridFragment(true);
		mSolutionManager.animateNextWord();
	}
	
	@Override
	public void onPreviousWordSolutionRequested() {
		
		Logger.v(TAG, "onPreviousWordSolutionRequested");
		showGridFragment(true);
		mSolutionManager.cancelLastWordSolution();
	}
	
	@Override
	public void onSolutionCanceled(int pRequester, WordSolution pSolutionToCancel, String pPreviousWord, int pSolutionPosition) {
		
		Logger.v(TAG, "onPreviousWordSolutionRequested");
		cancelLastWord(pSolutionToCancel);
		
		// Moves the solver position back and removes the undone word's score in classic mode.
		mSolverHolder.setCurrentSolutionPosition(pSolutionPosition);
		if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
			mScoreHolder.incrementUserScore(-mScoreManager.computeScoreForWord(pPreviousWord));
		}
		
		mSolverHolder.setInteractive(true);
		
		mActiveViewsHolder.setSolverProcessRunning(false);
	}
	
	@Override
	public void onSolutionProcessStopped(int pRequester, boolean pHasToCancelLast) {
		
		Logger.v(TAG, "onSolutionProcessStopped.which=" + pRequester + ", fromuser=" + pHasToCancelLast);
		
		if(pHasToCancelLast) {
			
			switch(pRequester) {
				case SolutionManager.USER_SOLUTION :
					// A stopped USER_SOLUTION restores the classic game from the cache and gives
					// control back to the user.
					reloadClassicGame(CacheManager.getConfigFromCache(this));
					activateUserInteractions(true, pRequester);
					mActiveViewsHolder.setSolverProcessRunning(false);
					break;
					
				case SolutionManager.GAME_SOLUTION :
					// A stopped GAME_SOLUTION returns to the score and turns off the solver mode
					// of the controls.
					showScoreFragment();
					if(mSolverHolder != null) {
						mSolverHolder.resetHolder();
					}
					if(mCtrlBtnHolder != null) {
						mCtrlBtnHolder.setGameSolverProcessEnabled(false);
					}
					else {
						ControlButtonsHolder.setGameSolverProcessStateEnabled(false);
					}
					mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, false);
					mActiveViewsHolder.setSolverProcessRunning(false);
					break;
					
				default : break;
			}
		}
		
		// The footer is unlocked in every case, including when nothing needs to be undone.
		lockFooter(false);
	}
	
	/**
	 * The solution process is finally over.
	 */
	@Override
	public void onSolutionEnded(int pRequester, boolean pFinishedWithBombing, String pPreviousWord) {
		
		Logger.v(TAG, "onSolutionEnded " + pRequester + " with bomb : " + pFinishedWithBombing);
		// The solver is reset before branching, so its running state is clear for the handlers
		// below.
		mSolutionManager.resetSolver();
		
		switch(pRequester) {
			
			case SolutionManager.ONE_WORD_SOLUTION :
				activateUserInteractions(true, pRequester);
				mActiveViewsHolder.setSolverProcessRunning(false);
				
				// move the last played word from boxes views holder to words table
				mGridManager.forwardNextWord(true, !pFinishedWithBombing);
				// The model commits the replayed word; a replayed bomb adds no word to the list
				// and no score.
				if(!pFinishedWithBombing) {
					mWordsViewHolder.appendTop(mGridManager.getGrid().getLastPlayedWord());
					if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
						final int wordScore = mScoreManager.computeScoreForWord(pPreviousWord);
						mScoreHolder.incrementUserScore(wordScore);
					}
				}
				break;
				
			case SolutionManager.GAME_SOLUTION :
				showScoreFragment();
				if(mCtrlBtnHolder != null) {
					mCtrlBtnHolder.setGameSolverProcessEnabled(false);
				}
				else {
					ControlButtonsHolder.setGameSolverProcessStateEnabled(false);
				}
				mGameBtnHolder.setEnabled(GameButtonsHolder.GAME_BTN_VALIDATE, false);
				mActiveViewsHolder.setSolverProcessRunning(false);
				
				// Watching a whole solution to the end unlocks an achievement.
				GoogleApiManager.unlockCuriosityAchievement(GameActivity.this);
				break;
				
			case SolutionManager.USER_SOLUTION :
				activateUserInteractions(true, pRequester);
				mActiveViewsHolder.setSolverProcessRunning(false);
				break;
				
			default : break;
		}
		
		lockFooter(false);
	}
	
	/**
	 * Le solver se lance ou finit, on bloque ou débloque les opérations utilisateurs.
	 * @param pState
	 * @param pRequester 
	 */
	private void activateUserInteractions(boolean pState, int pRequester) {
		
		Logger.v(TAG, "activateUserInteractions : " + pState);
		
		// In GAME_SOLUTION the control buttons enter solver mode when interactions are turned off,
		// and leave it when they are turned back on.
		if(pRequester == SolutionManager.GAME_SOLUTION) {
			if(mCtrlBtnHolder != null) {
				mCtrlBtnHolder.setGameSolverProcessEnabled(!pState);
			}
			else {
				ControlButtonsHolder.setGameSolverProcessStateEnabled(!pState);
			}
		}
		
		// A single forward word leaves these holders and buttons as they are; startSolverProcess
		// and onSolutionEnded use setSolverProcessRunning on the actives instead.
		if(pRequester != SolutionManager.ONE_WORD_SOLUTION) {
			
			mActiveViewsHolder.setInteractive(pState);
			mBoxesViewsHolder.setInteractive(pState);
			mBombsHolder.setInteractive(pState);
			
			if(mCtrlBtnHolder != null) {
				mCtrlBtnHolder.adapteStates(pState, pRequester);
			}
			else {
				ControlButtonsHolder.adapteStateStates(pState, pRequester);
			}

			// The game buttons receive the current word state and whether undo and forward are
			// possible, taken from the model's two solution lists.
			mGameBtnHolder.adapteStates(pState, doesCurrentWordExist(),
					(mGridManager.getGrid().getCurrentSolutionMatrix().size() != 0),
					(mGridManager.getGrid().getStampedSolutionMatrix().size() != 0), pRequester);
		}
	}
	
	@Override
	public void onDefinitionRequested(String pWord, String pUrl) {
		// Without a network connection, an error message is shown in the definitions footer and no
		// lookup starts.
		if(NetworkManager.isConnected()) {
			
			int timeout = getResources().getInteger(R.integer.config_http_connection_timeout_ms);
			// The timeout interrupts the loader; if the loader has already finished, isAlive is
			// false and the timeout does nothing.
			final Runnable timeoutRunnable = new Runnable() {
				@Override
				public void run() {
					cancelDefinitionLoader();
				}
			};
			
			setDefinitionLoadingMessage(getString(R.string.definition_loading, pWord));
			mDefinitionLoaderThread = WebManager.retrieveWiktionaryFor(this, pWord, pUrl, new OnHttpListener() {
				
				@Override
				public void onResult(final String pWord, String pResultFromURL) {
					Logger.i(TAG, "onResult.reveived : " + pResultFromURL);
					
					// Runs on the loader's thread: the timeout is cancelled, and the result is
					// parsed here, off the UI thread.
					mHandler.removeCallbacks(timeoutRunnable);
					final String[] definitions = WiktionaryResult.parse(pResultFromURL, pWord, getResources().getBoolean(R.bool.config_definitions_remove_examples));
					// Called on the loader's thread: the fragments are changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setDefinitions(pWord, definitions);
						}
					});
				}
				
				@Override
				public void onError() {
					Logger.w(TAG, "onError");
					
					mHandler.removeCallbacks(timeoutRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setDefinitionErrorMessage(getString(R.string.error_while_loading_definition));
						}
					});
				}
			});
			
			// Posted after the loader starts, to fire the configured number of milliseconds later.
			mHandler.postDelayed(timeoutRunnable, timeout);
		} else {
			setDefinitionErrorMessage(getString(R.string.no_internet_connection_definition));
		}
	}
	
	private void cancelDefinitionLoader() {
		// Interrupts only a loader that is still running and not already interrupted.
		if(mDefinitionLoaderThread != null && mDefinitionLoaderThread.isAlive() && !mDefinitionLoaderThread.isInterrupted()) {
			mDefinitionLoaderThread.interrupt();
		}
	}
	
	private void setDefinitions(final String pWord, final String[] pDefinitions) {
		
		// Before the definition view exists, results are stored statically in DefinitionsHolder to
		// be shown later. Otherwise they are handed to the holder on the UI thread.
		if(mDefinitionsHolder == null) {
			DefinitionsHolder.storeDefinitions(pWord, pDefinitions);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDefinitionsHolder.setDefinitions(pWord, pDefinitions);
				}
			});
		}
		showDefinitionsFragment();
	}
	
	private void setDefinitionErrorMessage(final String pMessage) {
		
		// Same pattern as setDefinitions: a message that arrives before the definitions view
		// exists is stored statically until the view is built.
		if(mDefinitionsHolder == null) {
			DefinitionsHolder.storeMessage(pMessage);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDefinitionsHolder.setMessage(pMessage);
				}
			});
		}
		showDefinitionsFragment();
	}
	
	private void setDefinitionLoadingMessage(final String pMessage) {
		
		if(mDefinitionsHolder == null) {
			DefinitionsHolder.storeLoading(pMessage);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDefinitionsHolder.setLoading(pMessage);
				}
			});
		}
		showDefinitionsFragment();
	}
	
	private SharedGame buildSharedGame(boolean pFinished) {
		
		// The score is taken from the grid as it stands, before any reset below, with a timer
		// value of 0 and no abandon flag.
		Score score = mScoreManager.computeScoreFromGrid(mGridManager.getGrid(), mActiveViewsHolder.getLettersTable()
				, 0, pFinished, mGameType, false);
		
		SharedGame game;
		// First turn: the grid is reset to its base state and packed as a reload configuration, so
		// the second player reloads the same starting grid.
		if(mSharedGame == null) {
			mGridManager.resetGrid();
			GameConfiguration configuration = new GameConfiguration(mGameType, GameConfiguration.CONFIG_RELOAD_GAME
					, mGridManager.getGrid(), mActiveViewsHolder.getLettersTable(), mBoxesViewsHolder.getLettersTable(), mBombsHolder.getRemainingBombs()
					, mTimerHolder.getCountDownTimer(), mScoreHolder.getUserScore());
			OnlineState state = pFinished ? OnlineState.FIRST_TURN_ENDED : OnlineState.FIRST_TURN_ABANDON;
			game = new SharedGame(configuration, state);
			game.incrementTurnCounter();
		} else {
			game = mSharedGame;
			// Second turn: the received game only changes state and counts one more turn.
			mSharedGame.changeState(pFinished ? OnlineState.SECOND_TURN_ENDED : OnlineState.SECOND_TURN_ABANDON);
			mSharedGame.incrementTurnCounter();
		}
		
		Discovery.getCurrentPlayerId();
		// The score is filed under the participant id.
		game.appendUserScore(Discovery.getParticipantId(), score);
		
		return game;
	}
	
	/**
	 * Sets the header holders to demo mode
	 * @param pDemoMode
	 */
	private void setHeaderHoldersToDemoMode(boolean pDemoMode) {
		
		// Only the header holder of the current game type changes mode.
		if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {
			mTimerHolder.setDemoMode(pDemoMode);
		}
		else if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
			mScoreHolder.setDemoMode(pDemoMode);
		}
	}
	
	private void setPlayboardHoldersToDemoMode(boolean pDemoMode) {
		
		// Needs the grid holders, so it runs only from onGridViewCreated or after it.
		mActiveViewsHolder.setDemoMode(pDemoMode);
		mGridHolder.setDemoMode(pDemoMode);
		lockPlayboard(pDemoMode);
	}
	
	/**
	 * Sets the footer holders to demo mode
	 * @param pDemoMode
	 */
	private void setFooterHoldersToDemoMode(boolean pDemoMode) {
		
		// Called from onGameButtonsViewCreated, after these holders exist; the control buttons use
		// their static state if the menu view is missing.
		mBombsHolder.setDemoMode(pDemoMode);
		mBoxesViewsHolder.setDemoMode(pDemoMode);
		mGameBtnHolder.setDemoMode(pDemoMode);
		mWordsViewHolder.setDemoMode(pDemoMode);
		
		if(mCtrlBtnHolder != null) {
			mCtrlBtnHolder.setDemoMode(pDemoMode);
		}
		else {
			ControlButtonsHolder.setStateDemoMode(pDemoMode);
		}
		
		lockFooter(pDemoMode);
	}
	
	private void launchClassicTutorial() {
		
		// Tutorial steps are queued in display order, welcome first and end last, and only then is
		// the tutorial started after a delay.
		mTutorialManager.appendTutorialWelcome();
		mActiveViewsHolder.appendTutorialActivesLetters(mTutorialManager);
		mBoxesViewsHolder.appendTutorialBoxesLetters(mTutorialManager);
		mGridHolder.appendTutorialGridLetters(mTutorialManager);
		mGameBtnHolder.appendTutorialValidateButton(mTutorialManager);
		mGameBtnHolder.appendTutorialBackButton(mTutorialManager);
		mGameBtnHolder.appendTutorialForwardButton(mTutorialManager);
		mBombsHolder.appendTutorialBombsButton(mTutorialManager);
		mGameBtnHolder.appendTutorialSlider(mTutorialManager);
		mScoreHolder.appendTutorialScore(mTutorialManager);
		mGridHolder.appendTutorialGridCompleted(mTutorialManager);
		mTutorialManager.appendTutorialEnd();
		
		mTutorialManager.startTutorialDelayed();
	}
	
	private void launchTimerTutorial() {
		
		// The timer tutorial has only the welcome, countdown and end steps.
		mTutorialManager.appendTutorialTimerWelcome();
		mTimerHolder.appendTutorialCountdownTimer(mTutorialManager);
		mTutorialManager.appendTutorialTimerEnd();
		
		mTutorialManager.startTutorialDelayed();
	}
	
	@Override
	public void onBombStateChanged(boolean pActivated) {
		
		// Propagates the bomb state to the three letter holders and recomputes the game buttons
		// from the current word and the model's two solution lists.
		mActiveViewsHolder.setBombActivated(pActivated);
		mBoxesViewsHolder.setBombActivated(pActivated);
		mGridHolder.setBombActivated(pActivated);
		mGameBtnHolder.setBombActivated(pActivated, doesCurrentWordExist()
				, (mGridManager.getGrid().getCurrentSolutionMatrix().size() != 0)
				, (mGridManager.getGrid().getStampedSolutionMatrix().size() != 0));
	}

	@Override
	public void onTimerHurryUp() {
		// The ticking sound plays only in timer games.
		if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {
			Logger.d(TAG, "onTimerHurryUp");
			mSoundManager.playTictacSound();
		}
	}

	@Override
	public void onTimerFinished() {
		if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {
			Logger.d(TAG, "onTimerFinished");
			// Running out of time ends the game as neither finished nor abandoned.
			onGameEnded(false, false);
		}
	}
	
	/**
	 * Caches the current game state
	 */
	public void saveCurrentConfigOnCache() {
		
		// Caches nothing once the game has ended, for online games, or before the model and
		// holders exist.
		if(!mCurrentGameEnded && mGameType != GameConfiguration.CONFIG_ONLINE_GAME
				&& mGridManager != null && mActiveViewsHolder != null && mBoxesViewsHolder != null
				&& mBombsHolder != null && mScoreHolder != null) {
			
			GameConfiguration configuration =
					new GameConfiguration(mGameType, mGridManager.getGrid()
							, mActiveViewsHolder.getLettersTable(), mBoxesViewsHolder.getLettersTable()
							, mBombsHolder.getRemainingBombs(), mTimerHolder.getCountDownTimer()
							, mScoreHolder.getUserScore());
			
			CacheManager.saveConfigOnCache(this, configuration);
		}
	}

	private void returnToHome() {
		
		Logger.v(TAG, "return to home");
		
		// Any running solver is stopped first, so leaving the screen does not keep animating.
		if(mSolutionManager.isRunning()) {
			mSolutionManager.stopProcess(false);
		}

		// cache the current state and return to menu
		if(mGameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
			
			// A classic game is cached only after real activity and outside a demo, then the main
			// menu opens in every case.
			if(mUserActionDuringSession && !mCurrentGameEnded && mGameHistory != GameConfiguration.CONFIG_DEMO_GAME) {
				saveCurrentConfigOnCache();
			}
			startMainMenu();
		} 
		else if(mGameType == GameConfiguration.CONFIG_TIMER_GAME) {
			
			// Timer: the same conditions open an abort confirmation, handled in onActivityResult
			// as dialog 10, instead of leaving directly.
			if(mUserActionDuringSession && !mCurrentGameEnded && mGameHistory != GameConfiguration.CONFIG_DEMO_GAME) {
				mDialogManager.startAbortTimerDialog();
			} else {
				startMainMenu();
			}
		} 
		else if(mGameType == GameConfiguration.CONFIG_ONLINE_GAME) {
			// An unfinished online game hides the board and asks for confirmation; a finished one
			// publishes its state.
			if(!mCurrentGameEnded) {
				hideContent();
				mDialogManager.startAbortOnlineDialog();
			} else {
				publishMatchState(buildSharedGame(false));
			}
		}
	}
	
	/**
	 * Lance le menu
	 */
	private void startMainMenu() {
		
		Intent intent = new Intent(GameActivity.this, MainActivity.class);
		// Opens the main menu, then finishes this activity with its exit transition.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		close();
	}
	
	private void showContent() {
		mGridHolder.showContent();
		mActiveViewsHolder.showContent();
		mBoxesViewsHolder.showContent();
	}
	
	private void hideContent() {
			
		// Hides the board only for online games with the solver idle, while the abort dialog is
		// open.
		if(!mSolutionManager.isRunning() && mGameType == GameConfiguration.CONFIG_ONLINE_GAME) {
			mGridHolder.hideContent();
			mActiveViewsHolder.hideContent();
			mBoxesViewsHolder.hideContent();
		}
	}
	
	
	//---------------------------------------------------------------------
	// --- ONLINE PART ONLY -----------------------------------------------
	//---------------------------------------------------------------------

	@Override
	public void onGoogleApiError() {
		Logger.w(TAG, "on google api error");
		// A Google API failure closes any dialog and returns to the main menu.
		mDialogManager.stopDialog();
		startMainMenu();
	}

	@Override
	@Deprecated
	public void onInitMatch(TurnBasedMatch pMatch) {
		
	}

	@Override
	@Deprecated
	public void onRetrieveMatch(TurnBasedMatch pMatch, SharedGame pExtraData) {
		
	}
	
	@Override
	@Deprecated
	public void onMatchAlreadyCompleted(TurnBasedMatch pMatch, SharedGame pExtraData, String pUserName, Uri pUserPicture, int pUserScore, String pOpponentName, Uri pOpponentPicture, int pOpponentScore) {
		
	}
	
	@Override
	@Deprecated
	public void onMatchAlreadyPlayed(TurnBasedMatch pMatch, SharedGame pExtraData) {
		
	}
	
	@Override
	@Deprecated
	public void onStartMatchTurn(TurnBasedMatch pMatch) {
		
	}

	@Override
	public void onUpdateMatch(TurnBasedMatch pMatch) {
		Logger.d(TAG, "on update match : " + (pMatch != null));
		// Once the match is updated, the player is taken back to the main menu.
		mDialogManager.stopDialog();
		startMainMenu();
	}

	@Override
	public void onMatchEnded() {
		Logger.d(TAG, "on match ended");
		// Same exit as onUpdateMatch once the match has ended.
		mDialogManager.stopDialog();
		startMainMenu();
	}
	
	private void publishMatchState(SharedGame pExtraData) {
		
	}
}
