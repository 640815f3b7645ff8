/*
 * Drives the solver footer of a game fragment: eight letter cells that fill from left to right as
 * letters are appended, a scrolling list of solution words, and previous, next and end buttons
 * that step through that list. A button click makes all three buttons unclickable and hands the
 * step to the OnSolverListener. Clicks come back only after a later setInteractive(true) plus its
 * Handler delay. setCurrentSolutionPosition then enables previous, swaps next for the end button
 * once the position reaches the list size, and recenters the list. Rows of one character are
 * styled through HTML format strings, and tapping a row asks the definition listener about that
 * word in the holder's language.
 */
package fr.braratec.beatthegrid.holders;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.SolverFragment;
import fr.braratec.beatthegrid.listeners.OnDefinitionListener;
import fr.braratec.beatthegrid.listeners.OnSolverListener;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.widgets.FormButton;
import fr.braratec.beatthegrid.widgets.StandardTextView;

import java.util.ArrayList;

public class SolverHolder implements Holder, View.OnClickListener {

   private static final String TAG = "SolverHolder";

   /**
    * Activity used for resources, identifiers, string formats and the adapter's inflater.
    */
   private Activity mContext;
   private OnSolverListener mSolverListener;
   private OnDefinitionListener mDefinitionListener;
   private String mLanguage;

   /**
    * The eight letter cells, indexed like mLetters.
    */
   private TextView[]  mViews;
   /**
    * One slot per cell; null marks an empty cell, and refreshDisplay mirrors these slots onto
    * mViews.
    */
   private WordLetter   mLetters[];

   private FormButton   mBtnPrevious;
   private FormButton   mBtnNext;
   /**
    * End button, shown in place of mBtnNext once every solution has been stepped through; it
    * requests the next solution just like mBtnNext.
    */
   private FormButton   mBtnNextAlt;
   private ListView           mLvWordsSolution;

   // For animations
   private int mStateChangedDurationMs;

   /**
    * Posts the delayed re-enabling of the buttons; its queue is cleared before each new post, so
    * only the latest delay counts.
    */
   private Handler mProtectHandler;
   private int             mProtectClickDelayMs;

   // *** INDEX ***
   private int mCurrentFocusIndex;
   /**
    * Number of solutions already stepped through; rows below it are drawn as used, rows from it
    * onward as activated.
    */
   private int mCurrentSolutionPosition;

   // *** BOMB TO DROP
   private boolean mIsBombActivated;

   // *** COLOR ***
   private String mBombedLetterStyle;
   /**
    * Format taking only the word, while mBombedLetterStyle takes the color and then the word.
    */
   private String mBombedLetterStyleUsed;
   private int    mBombedLetterColor;

   // *** LIST
   private ArrayList<String> mWordsSolution;

   public SolverHolder(Activity activity, SolverFragment fragment, OnSolverListener solverListener, OnDefinitionListener definitionListener, String language) {
      mContext = activity;
      mSolverListener = solverListener;
      mDefinitionListener = definitionListener;
      mLanguage = language;

      mProtectHandler = new Handler();
      mProtectClickDelayMs = mContext.getResources().getInteger(R.integer.config_protect_back_forward_solver_buttons_duration_ms);

      mStateChangedDurationMs = mContext.getResources().getInteger(R.integer.config_validate_button_state_changed_animation_duration_ms);

      mBombedLetterStyle = mContext.getString(R.string.text_bomb_style);
      mBombedLetterStyleUsed = mContext.getString(R.string.text_bomb_style_used);
      mBombedLetterColor = mContext.getResources().getColor(R.color.default_color_light);

      // Size must match mViews, since both arrays are walked with the same index.
      mLetters = new WordLetter[8];

      for (int i=0; i<mLetters.length; i++) {
         mLetters[i] = null;
      }

      String  resName = mContext.getResources().getString(R.string.box_cell_idstr);
      int      resID;

      mViews = new TextView[8];

      for (int i=0; i<mViews.length; i++) {
         // Cell i is looked up by the id named with the box_cell_idstr string followed by i + 1,
         // so the layout needs eight such ids numbered from 1.
         resID = mContext.getResources().getIdentifier(resName + (i + 1), "id", mContext.getPackageName());
         // The fragment's view must already exist when the holder is built, or this dereference
         // fails.
         mViews[i] = fragment.getView().findViewById(resID);
         mViews[i].setTag(i);
         mViews[i].setActivated(false);
         mViews[i].setEnabled(true);
         mViews[i].setFocusable(false);
      }

      mBtnPrevious = fragment.getView().findViewById(R.id.button_solution_previous);
      mBtnNext = fragment.getView().findViewById(R.id.button_solution_next);
      mBtnNextAlt = fragment.getView().findViewById(R.id.button_solution_end);
      mLvWordsSolution = fragment.getView().findViewById(R.id.listView_words);

      mCurrentFocusIndex = 0;
      mIsBombActivated = false;

      mWordsSolution = new ArrayList<>();

      // This only schedules clickability after mProtectClickDelayMs, so the buttons start
      // unclickable for that delay.
      setInteractive(true);

      mBtnPrevious.setEnabled(false);
      mBtnNext.setEnabled(true);

      mBtnNext.setOnClickListener(this);
      mBtnPrevious.setOnClickListener(this);
      mBtnNextAlt.setOnClickListener(this);
   }

   @Override
   public void onClick(View button) {
      if (button.equals(mBtnNext) || button.equals(mBtnNextAlt)) {
         // Clicks stay off until setInteractive(true) runs and its delay passes, so fast repeated
         // taps cannot queue several requests.
         setInteractive(false);
         mSolverListener.onNextWordSolutionRequested();
      } else if (button.equals(mBtnPrevious)) {
         setInteractive(false);
         mSolverListener.onPreviousWordSolutionRequested();
      }
   }

   /**
    * newState true means the end button replaces next. The cross-fade only runs when the two
    * buttons really need swapping, animate is set and animations are enabled globally. Otherwise
    * alpha and visibility are set at once.
    */
   private void updateNextButtonAltVisibility(final boolean newState, boolean animate) {
      if (((newState && mBtnNextAlt.getVisibility() != View.VISIBLE && mBtnNext.getVisibility() == View.VISIBLE) ||
          (!newState && mBtnNextAlt.getVisibility() == View.VISIBLE && mBtnNext.getVisibility() != View.VISIBLE))
            && animate && Discovery.sUserConfigAnimationsEnabled) {
         // Reveal
         mBtnNext.clearAnimation();
         mBtnNextAlt.clearAnimation();

         mBtnNext.invalidate();
         mBtnNextAlt.invalidate();

         // Both animators share this listener, and each end sets the same final visibility, so
         // whichever fade ends first settles it.
         Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
               mBtnNext.setVisibility(newState ? View.GONE : View.VISIBLE);
               mBtnNextAlt.setVisibility(newState ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
         };

         if (newState) {
            // The end button is first forced to fully transparent at once and shown, so the
            // fade-in starts from 0 whatever its alpha was before.
            mBtnNextAlt.animate()
                  .alpha(0f)
                  .setDuration(0)
                  .start();
            mBtnNextAlt.setVisibility(View.VISIBLE);
            mBtnNext.animate()
                  .alpha(0f)
                  .setDuration(mStateChangedDurationMs)
                  .setInterpolator(new AccelerateDecelerateInterpolator())
                  .setListener(listener)
                  .start();
            mBtnNextAlt.animate()
                  .alpha(1f)
                  .setDuration(mStateChangedDurationMs)
                  .setInterpolator(new AccelerateDecelerateInterpolator())
                  .setListener(listener)
                  .start();
         } else {
            // Same as above for next: forced to alpha 0 first and shown, so the fade back in
            // starts from transparent.
            mBtnNext.animate()
                  .alpha(0f)
                  .setDuration(0)
                  .start();
            mBtnNext.setVisibility(View.VISIBLE);
            mBtnNext.animate()
                  .alpha(1f)
                  .setDuration(mStateChangedDurationMs)
                  .setInterpolator(new AccelerateDecelerateInterpolator())
                  .setListener(listener)
                  .start();
            mBtnNextAlt.animate()
                  .alpha(0f)
                  .setDuration(mStateChangedDurationMs)
                  .setInterpolator(new AccelerateDecelerateInterpolator())
                  .setListener(listener)
                  .start();
         }
      } else {
         // Zero-length alpha animations leave both buttons at the alpha matching their visibility,
         // so a later animated swap starts from consistent values.
         mBtnNext.animate()
               .alpha(newState ? 0f : 1f)
               .setDuration(0)
               .start();
         mBtnNext.setVisibility(newState ? View.GONE : View.VISIBLE);
         mBtnNextAlt.animate()
               .alpha(newState ? 1f : 0f)
               .setDuration(0)
               .start();
         mBtnNextAlt.setVisibility(newState ? View.VISIBLE : View.GONE);
         mBtnNext.clearAnimation();
         mBtnNextAlt.clearAnimation();

         mBtnNext.invalidate();
         mBtnNextAlt.invalidate();
      }
   }

   /**
    * The new adapter wraps this same list, then the list is recentered and the cells are redrawn.
    */
   public void addSolutionList(ArrayList<String> list) {
      mWordsSolution = list;

      mLvWordsSolution.setAdapter(new WordsAdapter(mContext, mWordsSolution));

      refreshAdapterState();
      refreshDisplay();
   }

   /**
    * Fills the focused cell only if it is empty, then moves focus right, clamped at the last cell.
    * After eight letters the focus stays at 7 and that slot is taken, so a ninth letter is
    * dropped, though the display is still refreshed.
    */
   public void appendLetter(WordLetter letter) {
      int     index = mCurrentFocusIndex;

      if (mLetters[index] == null && index < mLetters.length) {
         mLetters[index] = letter;
      }

      refreshDisplay();

      mCurrentFocusIndex++;
      mCurrentFocusIndex = Math.min(mCurrentFocusIndex, mLetters.length - 1);
   }

   public void setCurrentSolutionPosition(int position) {
      mCurrentSolutionPosition = position;

      mBtnPrevious.setEnabled(position > 0);
      // The end button appears when position equals the list size; with three words, position 3
      // shows it and position 2 shows next.
      updateNextButtonAltVisibility(position == mWordsSolution.size(), true);

      refreshAdapterState();
   }

   protected void refreshDisplay() {

      for (int i=0; i<mViews.length; i++) {
         if (mLetters[i] != null) {
            mViews[i].setText(String.valueOf(mLetters[i].mLetter));
            mViews[i].setActivated(true);
         } else {
            mViews[i].setText("");
            mViews[i].setActivated(false);
         }
      }
   }

   /**
    * Redraws the rows so their styles follow the new position, then scrolls so the current row
    * sits mid-screen. With rows 0 to 6 visible the range is 6, so position 10 selects row 7 as the
    * top and row 10 lands in the middle. Position 2 gives -1, which falls back to 2, and no scroll
    * happens.
    */
   private void refreshAdapterState() {
      int     index;

      mLvWordsSolution.invalidateViews();

      index = mLvWordsSolution.getFirstVisiblePosition();
      int visibleRange = mLvWordsSolution.getLastVisiblePosition() - index;

      index = mCurrentSolutionPosition - visibleRange/2;
      index = index >= 0 ? index : mCurrentSolutionPosition;

      if (mCurrentSolutionPosition > index) {
         mLvWordsSolution.setSelection(index);
      }
   }

   /**
    * Disabling is immediate; enabling is deferred by mProtectClickDelayMs and replaces any enable
    * still pending.
    */
   @Override
   public void setInteractive(boolean enabled) {
      Logger.d(TAG, "setInteractive : " + enabled);

      if (!enabled) {
         mBtnNext.setClickable(false);
         mBtnNextAlt.setClickable(false);
         mBtnPrevious.setClickable(false);
      } else {
         mProtectHandler.removeCallbacksAndMessages(null);
         mProtectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               mBtnNext.setClickable(true);
               mBtnPrevious.setClickable(true);
               mBtnNextAlt.setClickable(true);
            }
         }, mProtectClickDelayMs);
      }
   }

   @Override
   public void resetHolder() {
      // Drops a pending re-enable; softResetHolder below posts a fresh one.
      mProtectHandler.removeCallbacksAndMessages(null);

      mBtnPrevious.setEnabled(false);
      mBtnNext.setEnabled(true);

      // Only the full reset rewinds the position; a soft reset keeps it.
      mCurrentSolutionPosition = 0;

      mLvWordsSolution.setSelection(0);

      softResetHolder();
   }

   /**
    * Empties every cell and letter slot, sets focus back to the first cell, schedules clickability
    * and shows next instead of end, animated.
    */
   @Override
   public void softResetHolder() {
      for (int i=0; i<mViews.length; i++) {
         mViews[i].setText("");
         mViews[i].setEnabled(true);
         mViews[i].setActivated(false);

         mLetters[i] = null;
      }

      mCurrentFocusIndex = 0;
      mIsBombActivated = false;

      setInteractive(true);
      refreshDisplay();
      refreshAdapterState();

      updateNextButtonAltVisibility(false, true);
   }

   @Override
   @Deprecated
   public boolean isEmpty() {
      // Always reports non-empty.
      return false;
   }

   @Override
   @Deprecated
   public void setDemoMode(boolean enabled) {
      // Not used for this case
   }

   /**
    * Passes -1 as the row layout because getView inflates its own layout.
    */
   public class WordsAdapter extends ArrayAdapter<String> {

      private Context context;
      private final ArrayList<String> words;

      WordsAdapter(Context context, ArrayList<String> words) {
         super(context, -1, words);
         this.context = context;
         this.words = words;
      }

      private class ViewHolder {
         StandardTextView tvWord;
         StandardTextView tvPosition;
      }

      @NonNull
      @Override
      public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
         ViewHolder    holder;
         View          rowView = convertView;

         // A recycled row keeps its ViewHolder in its tag, so the text views are not looked up
         // again.
         if (rowView != null) {
            holder = (ViewHolder) rowView.getTag();

         } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_game_footer_solver_row, parent, false);

            holder = new ViewHolder();

            holder.tvWord = rowView.findViewById(R.id.textView_word_solution);
            holder.tvPosition = rowView.findViewById(R.id.textView_word_position);

            rowView.setTag(holder);
         }

         // set text to views
         holder.tvPosition.setText(String.valueOf(position + 1) + " : ");

         // Entries shorter than two characters get the highlighted style while not yet reached,
         // and the used style once passed; longer words are shown as plain text.
         if (words.get(position).length() < 2 && position >= mCurrentSolutionPosition) {
            // Highlight letter
            holder.tvWord.setText(toHTML(String.format(mBombedLetterStyle, mBombedLetterColor, words.get(position))));
         } else if (words.get(position).length() < 2 && position < mCurrentSolutionPosition) {
            // Highlight letter
            holder.tvWord.setText(toHTML(String.format(mBombedLetterStyleUsed, words.get(position))));
         } else {
            holder.tvWord.setText(words.get(position));
         }

         holder.tvPosition.setActivated(position >= mCurrentSolutionPosition);
         holder.tvWord.setActivated(position >= mCurrentSolutionPosition);

         View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The word is read from the list when the row is tapped, not when it was bound.
               mDefinitionListener.onDefinitionRequested(words.get(position), mLanguage);
            }
         };

         // Only the two text views react to taps, not the row itself.
         rowView.setOnClickListener(null);
         holder.tvPosition.setOnClickListener(l);
         holder.tvWord.setOnClickListener(l);

         return rowView;
      }

      // Parse the HTML styled text
      @SuppressWarnings("deprecation")
      Spanned toHTML(String text) {
         // The one-argument Html.fromHtml is deprecated, hence the suppressed warning.
         return Html.fromHtml(text);
      }
   }
}
