/*
 * Drives the in-game bomb button and its count badge. It tracks how many bombs remain, up to a
 * configured maximum, and toggles the button's armed (activated) state when the button is tapped,
 * reporting each toggle to an OnBombStateListener. It keeps the button's enabled and clickable
 * states in line with the stock, the game-ended flag, demo mode and whether a bombing is in
 * progress. The constructor finds its views inside the fragment's view, so that view must already
 * exist. requestPlaceNotification waits for a layout pass and then sets the badge over the
 * button's top-right corner, and smokeBomb plays a dust particle burst from a separate emitter
 * view.
 */
package fr.braratec.beatthegrid.holders;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.GameButtonsFragment;
import fr.braratec.beatthegrid.fragments.GameStateFragment;
import fr.braratec.beatthegrid.listeners.OnBombStateListener;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.utils.GestureUtils;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.FormButton;
import fr.braratec.beatthegrid.widgets.animations.ParticleSystem;
import fr.braratec.beatthegrid.widgets.animations.modifiers.AlphaModifier;
import fr.braratec.beatthegrid.widgets.animations.modifiers.ScaleModifier;

public class BombsHolder implements Holder, View.OnClickListener, View.OnTouchListener
{
   // Log
   private static final String TAG = "BombsHolder";

   // Context
   private FragmentActivity mContext;

   // Views
   private FormButton mBtnBomb;
   /**
    * Badge that shows mRemainingBombs as text and mirrors the button's pressed, activated and
    * enabled states.
    */
   private TextView   mTvBombsNotif;

   // Data
   private boolean mActiveCurrentlyBombing;
   /**
    * While true, every method here that re-enables the button (appendBomb, deactivateBomb,
    * setInteractive, setEnabled, setDemoMode) keeps it disabled instead; only resetHolder and
    * setCurrentGameEnded clear it.
    */
   private boolean mCurrentGameEnded;
   /**
    * In demo mode, onClick and onTouch ignore input and the button is made unclickable.
    */
   private boolean mIsDemoMode;
   private int     mMaxBombsAvailable;
   /**
    * Each write in this class caps it at mMaxBombsAvailable, and setRemainingBombs also floors it
    * at 0.
    */
   private int     mRemainingBombs;

   // Dust
   private float mDustAcceleration;
   private float mDustMaxAccelerationX;
   private float mDustMaxAccelerationY;
   private int   mDustMaxParticules;
   private float mDustMinAccelerationX;
   private float mDustMinAccelerationY;
   private int   mDustParticuleNumber;
   private int   mDustTimeToLive;
   /**
    * View that smokeBomb hands to the particle system as the origin of the dust burst.
    */
   private View mViewDustEmiter;
   private OnBombStateListener mListener;

   // CONSTANTS
   private static final int STATE_ACTIVATED = 0;
   /**
    * Selectors for changeButtonState: STATE_ACTIVATED sets the armed flag and STATE_ENABLED sets
    * the enabled flag, on both the button and the badge.
    */
   private static final int STATE_ENABLED   = 1;

   // ==============================================================================================
   public BombsHolder(FragmentActivity context,
                      GameButtonsFragment fragment,
                      OnBombStateListener onBombStateListener,
                      boolean enabled)
   {
      super();

      mContext = context;

      Resources resources = context.getResources();

      // The maximum is both the starting stock and the cap for appendBomb and setRemainingBombs.
      mMaxBombsAvailable = resources.getInteger(R.integer.config_max_bombs_available);

      mBtnBomb = fragment.getView().findViewById(R.id.button_bomb);
      mTvBombsNotif = fragment.getView().findViewById(R.id.textView_bombs_notification);
      mViewDustEmiter = fragment.getView().findViewById(R.id.view_dust_emiter);
      mListener = onBombStateListener;

      // changeButtonState touches both views, so they must be looked up before this call. The
      // button starts unarmed, and its enabled state is taken from the caller.
      changeButtonState(STATE_ACTIVATED, false);
      changeButtonState(STATE_ENABLED, enabled);

      mRemainingBombs = mMaxBombsAvailable;

      mCurrentGameEnded = false;

      // The touch listener drives the badge's pressed look, and the click listener toggles arming.
      mBtnBomb.setOnTouchListener(this);
      mBtnBomb.setOnClickListener(this);

      mDustMaxParticules = resources.getInteger(R.integer.config_dust_max_particules);
      mDustTimeToLive = resources.getInteger(R.integer.config_dust_time_to_live);
      mDustMinAccelerationX = -0.025f;
      mDustMaxAccelerationX = 0.025f;
      mDustMinAccelerationY = -0.06f;
      mDustMaxAccelerationY = -0.08f;
      mDustAcceleration = 0.00001f;
      mDustParticuleNumber = resources.getInteger(R.integer.config_dust_particules_number);

      // Overridden by resource values
      TypedValue value = new TypedValue();
      // Passing true resolves resource references to the final value, and getFloat reads that
      // value's raw data, so these entries must hold plain floats.
      resources.getValue(R.dimen.config_dust_min_acc_x, value, true);
      mDustMinAccelerationX = value.getFloat();
      value = new TypedValue();
      resources.getValue(R.dimen.config_dust_max_acc_x, value, true);
      mDustMaxAccelerationX = value.getFloat();
      value = new TypedValue();
      resources.getValue(R.dimen.config_dust_min_acc_y, value, true);
      mDustMinAccelerationY = value.getFloat();
      value = new TypedValue();
      resources.getValue(R.dimen.config_dust_max_acc_y, value, true);
      mDustMaxAccelerationY = value.getFloat();
      value = new TypedValue();
      resources.getValue(R.dimen.config_dust_acceleration, value, true);
      mDustAcceleration = value.getFloat();

      // Shows the starting stock on the badge.
      refreshDisplay();
   }

   // ==============================================================================================
   public void requestPlaceNotification()
   {
      // Placement needs measured, on-screen positions, so it waits for the button's next global
      // layout pass.
      registerGlobalLayoutListener(mBtnBomb);
   }

   // ==============================================================================================
   private void registerGlobalLayoutListener(final View view)
   {
      ViewTreeObserver vto = view.getViewTreeObserver();

      // If the observer is no longer alive, no listener is added and the badge keeps its current
      // place.
      if (vto.isAlive())
      {
         vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
            @Override
            public void onGlobalLayout()
            {
               // Removing itself first makes each request place the badge only once; every call to
               // requestPlaceNotification adds a new one-shot listener.
               view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

               if (view.equals(mBtnBomb))
               {
                  // The button's parent is the frame whose screen Y is measured. If it or its
                  // grandparent is missing, that offset stays 0.
                  View bombButtonFrameLayoutView = (View) mBtnBomb.getParent();

                  float bombButtonFrameLayoutScreenY = 0;
                  float canvasViewRootScreenY = 0;

                  if (bombButtonFrameLayoutView != null)
                  {
                     bombButtonFrameLayoutView.measure(0, 0);
                     int[] contentViewLocation = new int[2];
                     bombButtonFrameLayoutView.getLocationOnScreen(contentViewLocation);
                     bombButtonFrameLayoutScreenY = contentViewLocation[1];

                     Logger.vvv(TAG, "frame layout y = " + bombButtonFrameLayoutScreenY);
                  }

                  if ((bombButtonFrameLayoutView != null) &&
                      (bombButtonFrameLayoutView.getParent() != null) &&
                      (bombButtonFrameLayoutView.getParent().getParent() != null))
                  {
                     // The frame's grandparent is taken as the root whose screen Y is subtracted,
                     // which turns the frame's screen Y into a Y inside that root.
                     View relativeLayoutView = (View) bombButtonFrameLayoutView.getParent().getParent();
                     relativeLayoutView.measure(0, 0);
                     int[] contentViewLocation = new int[2];
                     relativeLayoutView.getLocationOnScreen(contentViewLocation);
                     canvasViewRootScreenY = contentViewLocation[1];

                     Logger.vvv(TAG, "root y = " + canvasViewRootScreenY);
                  }

                  mBtnBomb.measure(0, 0);

                  int[] bombLocation = new int[2];
                  mBtnBomb.getLocationOnScreen(bombLocation);
                  float bombScreenX = bombLocation[0];
                  float bombScreenY = bombLocation[1];

                  Logger.vvv(TAG, "bomb x = " + bombScreenX + ", bomb y = " + bombScreenY);

                  int bombW = mBtnBomb.getWidth();
                  int bombH = mBtnBomb.getHeight();
                  // Example: for a 120x90 button at screen x 40, the badge is 40x30 (integer
                  // division), and notifX = 40 + 120 - 30 = 130. The badge therefore overlaps the
                  // button's right edge by three quarters of its width.
                  int bombNotifW = (bombW / 3);
                  int bombNotifH = (bombH / 3);
                  float notifX = bombScreenX + bombW - (bombNotifW * 3 / 4);
                  // The frame's Y inside the root plus the button's Y inside the frame gives the
                  // button's top. Subtracting a quarter of the badge height (30 / 4 = 7 in the
                  // example) lifts the badge slightly above that top.
                  float notifY = bombButtonFrameLayoutScreenY - canvasViewRootScreenY + mBtnBomb.getY() - (bombNotifH / 4);

                  Logger.vvv(TAG, "notif x = " + notifX + ", notif y = " + notifY);

                  mTvBombsNotif.setX(notifX);
                  mTvBombsNotif.setY(notifY);

                  // The cast requires the badge's parent to be a RelativeLayout.
                  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvBombsNotif.getLayoutParams();
                  params.width  = bombNotifW;
                  params.height = bombNotifH;
                  mTvBombsNotif.setLayoutParams(params);
                  // Draws the badge above its siblings so the button does not hide it.
                  mTvBombsNotif.bringToFront();
               }
            }
         });
      }
   }

   // ==============================================================================================
   @Override
   public void onClick(View v)
   {
      // In demo mode, taps are swallowed.
      if ( ! mIsDemoMode)
      {
         if (v.equals(mBtnBomb))
         {
            Logger.vv(TAG, "onClick");

            // Tapping toggles arming: an armed button disarms and an unarmed one arms. Nothing
            // happens when the stock is empty.
            activateBombInternally(! v.isActivated());
         }
      }
   }

   // ==============================================================================================
   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
      if ( ! mIsDemoMode)
      {
         if (v.equals(mBtnBomb))
         {
            Logger.vv(TAG, "onTouch");

            // The cast requires the button's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();

            boolean isFingerInside = GestureUtils.isFingerInside(v, params, event);

            // Only the badge's pressed state is set here. Because onTouch returns false, the
            // button still gets its own press and click handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN && isFingerInside)
            {
               // Set view pressed
               mTvBombsNotif.setPressed(true);
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE && ! isFingerInside)
            {
               // Set view not pressed
               mTvBombsNotif.setPressed(false);
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE && isFingerInside)
            {
               // Set view pressed
               mTvBombsNotif.setPressed(true);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP && ! isFingerInside)
            {
               // Set view not pressed
               mTvBombsNotif.setPressed(false);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
               // Released inside: nothing to do here
            }
         }
      }

      // To let it propagate to FormButton to simulate real form button press
      return false;
   }

   // ==============================================================================================
   private void changeButtonState(int state, boolean activated)
   {
      // Always ensure that the bomb is not "pressed"
      mTvBombsNotif.setPressed(false);

      // Any other state value only clears the pressed look.
      if (state == STATE_ACTIVATED)
      {
         Logger.vv(TAG, "changeButtonState : STATE_ACTIVATED " + activated);

         mBtnBomb.setActivated(activated);
         mTvBombsNotif.setActivated(activated);
      }
      else if (state == STATE_ENABLED)
      {
         Logger.vv(TAG, "changeButtonState : STATE_ENABLED " + activated);

         mBtnBomb.setEnabled(activated);
         mTvBombsNotif.setEnabled(activated);
      }
   }

   // ==============================================================================================
   public void initViews(GameStateFragment gameStateFragment)
   {
      refreshDisplay();
   }

   // ==============================================================================================
   public boolean isBombActivated()
   {
      return mBtnBomb.isActivated();
   }

   // ==============================================================================================
   public int getRemainingBombs()
   {
      return mRemainingBombs;
   }

   // ==============================================================================================
   public void appendBomb()
   {
      Logger.vv(TAG, "appendBomb");

      // This check runs before the increment, so only the step up from an empty stock re-enables
      // the button, and only if the game has not ended.
      if (mRemainingBombs == 0)
         changeButtonState(STATE_ENABLED, ! mCurrentGameEnded);

      // Example: with a max of 3, appending to 3 leaves the stock at 3, while appending to 1 gives
      // 2.
      mRemainingBombs = Math.min(mMaxBombsAvailable, mRemainingBombs + 1);

      refreshDisplay();
   }

   // ==============================================================================================
   public void setRemainingBombs(int remainingBombs)
   {
      Logger.vv(TAG, "setRemainingBombs : " + remainingBombs);

      // Between 0 and mMaxBombsAvailable
      mRemainingBombs = Math.max(0, remainingBombs);
      // Example: with a max of 3, -2 becomes 0 and 7 becomes 3.
      mRemainingBombs = Math.min(mMaxBombsAvailable, mRemainingBombs);

      // A positive count leaves the enabled state as it is; only an empty stock disables the
      // button here.
      if (mRemainingBombs == 0)
         changeButtonState(STATE_ENABLED, false);

      refreshDisplay();
   }

   // ==============================================================================================
   public void deactivateBomb()
   {
      Logger.vv(TAG, "deactivateBomb");

      // Change button state
      changeButtonState(STATE_ACTIVATED, false);

      // If bombs storage empty -> disable the button
      changeButtonState(STATE_ENABLED, ((mRemainingBombs > 0) && ! mCurrentGameEnded));

      // Update button
      refreshDisplay();
   }

   // ==============================================================================================
   public void activateBomb()
   {
      // Unlike deactivateBomb, this path checks the stock and notifies the listener.
      activateBombInternally(true);
   }

   // ==============================================================================================
   private void activateBombInternally(boolean isBombActivated)
   {
      // With an empty stock, neither the button nor the listener changes, so arming is silently
      // ignored.
      if (mRemainingBombs > 0)
      {
         changeButtonState(STATE_ACTIVATED, isBombActivated);

         // The listener hears both arming and disarming from taps; deactivateBomb changes state
         // without calling it.
         mListener.onBombStateChanged(isBombActivated);
      }
   }

   // ==============================================================================================
   public void smokeBomb()
   {
      // The burst plays only when the global animations setting is on.
      if (Discovery.sUserConfigAnimationsEnabled)
      {
         // The burst is skipped if the fragment tagged "GameButtonsFragment" is missing or not
         // visible.
         if ((mContext.getSupportFragmentManager().findFragmentByTag("GameButtonsFragment") != null) &&
              mContext.getSupportFragmentManager().findFragmentByTag("GameButtonsFragment").isVisible())
         {
            // Emits mDustParticuleNumber particles once from the emitter view, using the speed and
            // acceleration ranges read in the constructor. The particles fade out and grow in
            // size.
            new ParticleSystem(mContext, mDustMaxParticules, R.drawable.ic_dust, mDustTimeToLive)
               .setSpeedByComponentsRange(mDustMinAccelerationX, mDustMaxAccelerationX, mDustMinAccelerationY, mDustMaxAccelerationY)
               .setAcceleration(mDustAcceleration, 30)
               .setInitialRotationRange(0, 360)
               .addModifier(new AlphaModifier(255, 0, 1000L, 3000L))
               .addModifier(new ScaleModifier(0.5f, 2.0f, 0L, 1000L))
               .oneShot(mViewDustEmiter, mDustParticuleNumber);
         }
      }
   }

   // ==============================================================================================
   @Override
   public boolean isEmpty()
   {
      // Also read by setEnabled to keep an empty stock disabled.
      return (mRemainingBombs == 0);
   }

   // ==============================================================================================
   @Override
   public void setInteractive(boolean interactive)
   {
      Logger.vv(TAG, "setInteractive : " + interactive);

      // If bombs storage not empty -> enable the button when interactive
      if (mRemainingBombs > 0)
         changeButtonState(STATE_ENABLED, (interactive && ! mCurrentGameEnded));

      // The button stays unclickable while a bombing is in progress or in demo mode. Removing the
      // touch listener in that case also stops the badge's press feedback.
      boolean clickable = interactive && ! mActiveCurrentlyBombing && ! mIsDemoMode;

      mBtnBomb.setClickable(clickable);
      mBtnBomb.setOnTouchListener(clickable ? this : null);
   }

   // ==============================================================================================
   public void setEnabled(boolean enabled)
   {
      Logger.vv(TAG, "setEnabled : " + enabled);

      // The button is enabled only when requested, when the stock is not empty and when the game
      // has not ended.
      changeButtonState(STATE_ENABLED, (enabled && ! isEmpty() && ! mCurrentGameEnded));
   }

   // ==============================================================================================
   public void setActiveCurrentlyBombing(boolean activeCurrentlyBombing)
   {
      // Stored so that later setInteractive calls keep the button unclickable while the bombing
      // lasts.
      mActiveCurrentlyBombing = activeCurrentlyBombing;

      mBtnBomb.setClickable(! activeCurrentlyBombing);
      mBtnBomb.setOnTouchListener(activeCurrentlyBombing ? null : this);
   }

   // ==============================================================================================
   public void setCurrentGameEnded(boolean state)
   {
      // Changes no view directly; the flag takes effect the next time a method here sets the
      // enabled state.
      mCurrentGameEnded = state;
   }

   // ==============================================================================================
   private void refreshDisplay()
   {
      // Badge text is the bare count, for example "2".
      mTvBombsNotif.setText(String.valueOf(mRemainingBombs));
   }

   // ==============================================================================================
   @Override
   public void resetHolder()
   {
      Logger.vv(TAG, "resetHolder");

      // Cleared first because setInteractive and changeButtonState below read it to decide the
      // enabled state.
      mCurrentGameEnded = false;

      changeButtonState(STATE_ACTIVATED, false);
      mRemainingBombs = mMaxBombsAvailable;
      // With the stock now full, this re-enables the button and restores click and touch handling,
      // unless a bombing is in progress or demo mode is on.
      setInteractive(true);
      changeButtonState(STATE_ENABLED, ! mCurrentGameEnded);

      refreshDisplay();
   }

   // ==============================================================================================
   @Override
   public void softResetHolder()
   {
      // Behaves exactly as a full reset, refilling the stock to the maximum.
      resetHolder();
   }

   // ==============================================================================================
   @Override
   public void setDemoMode(boolean demoMode)
   {
      Logger.vv(TAG, "setDemoMode");

      mIsDemoMode = demoMode;
      // The enabled state follows the stock and game-ended flag rather than demo mode; onClick and
      // onTouch check mIsDemoMode themselves.
      mBtnBomb.setClickable( ! demoMode);
      // An empty stock keeps the button disabled, as on every other path.
      changeButtonState(STATE_ENABLED, (mRemainingBombs > 0) && ! mCurrentGameEnded);
   }

   // ==============================================================================================
   public void appendTutorialBombsButton(TutorialManager tutorialManager)
   {
      // Hands the button view to the tutorial manager.
      tutorialManager.appendTutorialBombsButton(mBtnBomb);
   }
}
