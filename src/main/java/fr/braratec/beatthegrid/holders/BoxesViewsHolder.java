package fr.braratec.beatthegrid.holders;

import android.app.Activity;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.GameButtonsFragment;
import fr.braratec.beatthegrid.listeners.OnRowStateListener;
import fr.braratec.beatthegrid.managers.TutorialManager;
import fr.braratec.beatthegrid.managers.WordSolution;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.StringUtils;

/**
 * <p>
 * Boxes correspond to the last line of letters.
 * </p>
 * <p>
 * The Class BoxesViewsHolder.
 * </p>
 */
public class BoxesViewsHolder extends HolderRow
{
  /**
   * Holds the eight boxes of the last row; mCurrentFocusIndex tracks which box receives the next
   * appended letter and is kept in 0..7 by requestFocus.
   */
  private static final String TAG = "BoxesViewHolder";
  private int   mCurrentFocusIndex;

  /**
   * Instantiates a new holder for the boxes row.
   *
   * @param pContext
   *        the context
   * @param pFragment
   *        the fragment
   * @param pListener
   *        the row state listener
   */
  public BoxesViewsHolder(Activity pContext, GameButtonsFragment pFragment, OnRowStateListener pListener)
  {
    // Init context :
    mContext = pContext;
    // Each cell id is resolved by name, the box_cell_idstr string followed by 1..8, so the layout
    // must define all eight ids or findViewById returns null and the loop fails on setTag.
    mListener = pListener;

    // Set array references with default word letters :
    mLetters = new WordLetter[8];

    for(int i = 0; i < mLetters.length; i++)
    {
      mLetters[i] = null;
    }

    // Find all views overs the grid :
    final String cell = mContext.getResources().getString(R.string.box_cell_idstr);
    int cellValue;
    mViews = new TextView[8];

    for(int i = 0; i < mViews.length; i++)
    {
      // Compute the cell id :
      cellValue = mContext.getResources().getIdentifier(cell + (i + 1), "id", mContext.getPackageName());
      // Initialize the view corresponding to this cell id :
      mViews[i] = pFragment.getView().findViewById(cellValue);
      // Set the indexes as tags :
      mViews[i].setTag(i);
      // Not activated by default :
      mViews[i].setActivated(false);
      // Enabled by default :
      mViews[i].setEnabled(true);
      // The tag set above holds the box index, 0..7, and is what links a touched view back to its
      // slot in mLetters.
      mViews[i].setOnTouchListener(this);
    }

    mIsBombActivated = false;

    // Set the boxes row interactive :
    setInteractive(true);

    // Request focus to the first box by default :
    requestFocus(0);
  }

  @Override
  public void resetHolder()
  {
    // Call the overrided method :
    super.resetHolder();

    // Request focus to the first box by default :
    requestFocus(0);
  }

  @Override
  public void onUserInteraction(int pIndex)
  {
    // Touching a filled box removes its letter; touching an empty box only moves the focus there.
    if(mLetters[pIndex] != null)
    {
      Logger.v(TAG, "interaction on existing letter " + pIndex);
      // Remove the letter from the box :
      onExtractLetter(pIndex);
      refreshDisplay();
    }
    else
    {
      Logger.v(TAG, "interaction on empty letter " + pIndex);
      requestFocus(pIndex);
    }
  }

  @Override
  public void appendLetter(WordLetter pValue)
  {
    // Fill corresponding box with the word letter :
    final int index = mCurrentFocusIndex;

    // An occupied focused box is emptied first so the listener is told the old letter was removed
    // before the new one replaces it.
    if(mLetters[index] == null)
    {
      // Simply set the letter on the current focus :
      mLetters[index] = pValue;
    }
    else
    {
      // Simply remove the letter from current focus, and set the new one :
      onExtractLetter(index);

      // And now set the new letter on the current focus :
      mLetters[index] = pValue;
    }

    // Select next box to focus if the word is not completed :
    requestNextFocusOnAppendFrom(index);

    // Refresh the display :
    refreshDisplay();

    // Notify to listeners :
    mListener.onLetterAppent(OnRowStateListener.BOXES_HOLDER, pValue);
  }

  @Override
  public void fillWith(WordLetter[] pLetters)
  {
    if(pLetters != null)
    {
      // The given array is adopted as is, not copied, so later edits to the boxes act on the
      // caller's array as well.
      mLetters = pLetters;
    }
    else
    {
      for(int i = 0; i < mLetters.length; i++)
      {
        mLetters[i] = null;
      }
    }

    // Focus goes to the first empty box, or is cleared when all eight are filled.
    requestNextFocusOnAppendFrom(0);

    refreshDisplay();
  }

  @Override
  public void extractLetter(WordLetter pLetter)
  {
    // First box by default if the letter isn't registered :
    int index = 0;

    for(int i = 0; i < mLetters.length; i++)
    {
      // The equals call runs on pLetter, so a null argument throws; when no box matches, box 0 is
      // emptied instead.
      if(pLetter.equals(mLetters[i]))
      {
        index = i;
        break;
      }
    }

    Logger.d(TAG, "extractLetter at index " + index);

    onExtractLetter(index);
    refreshDisplay();
    // Select next box to focus if the word is not completed :
    adjustFocusIfNeededFrom(index, true);
  }

  /**
   * Extract all the letters, in a decreasing order.
   */
  public void extractAllLetters()
  {
    Logger.d(TAG, "extractAllLetters");
    // Going from the right end down keeps the indices still to visit valid while boxes are emptied
    // and the focus moves to the left.
    for(int i = mLetters.length - 1; i >= 0; i--)
    {
      if(mLetters[i] != null)
      {
        extractLetter(mLetters[i]);
      }
    }
  }

  /**
   * Builds the current word from the registered word letters.
   *
   * @return the string
   */
  public String buildCurrentWord()
  {
    // Build current word extracted :
    String extractedWord = null;
    final StringBuilder sb = new StringBuilder();
    // A word must be one unbroken run of letters: an empty box after the first letter, followed by
    // another letter, makes the word inconsistent, while empty boxes on either side of the run are
    // allowed.
    boolean wordLetterEntered = false, isEmpty = false, notCompleted = false;

    for(WordLetter wordLetter : mLetters)
    {
      if(wordLetter == null)
      {
        if(wordLetterEntered)
        {
          notCompleted = true;
        }

        continue;
      }
      else if(!wordLetterEntered)
      {
        wordLetterEntered = true;
      }

      // For example "_AB_C___" stops at C and returns null, while "__ABC___" returns "ABC".
      if(notCompleted)
      {
        isEmpty = true;
        break;
      }

      sb.append(String.valueOf(wordLetter.mLetter));
    }

    if(isEmpty)
    {
      Logger.d(TAG, "Word is not completed, it's inconsistent with conditions");
    }
    else
    {
      extractedWord = sb.toString();

      // A single letter or no letter at all yields null, so isWordComplete requires at least two
      // adjacent letters.
      if(extractedWord.length() < 2)
      {
        extractedWord = null;
        Logger.d(TAG, "Word length is less than 2 characters, it's inconsistent with conditions");
      }
      else
      {
        Logger.d(TAG, "Extracted word : " + extractedWord);
      }
    }

    return extractedWord;
  }

  /**
   * Builds the current pattern string, from the current letter and supposed to be retrieved by the words database.
   *
   * @return the new pattern string
   */
  public String buildCurrentPattern()
  {
    final StringBuilder sb = new StringBuilder();
    String value;
    boolean appended = false;

    // Reading from right to left, empty boxes to the right of the last letter become "%" and every
    // other empty box becomes "_"; for instance "_A_B____" builds "%A_B%%%%", which
    // reduceOccurences then collapses.
    for(int i = mLetters.length - 1; i >= 0; i--)
    {
      value = mViews[i].getText().toString();

      if(value.isEmpty())
      {
        if(appended)
        {
          sb.insert(0, "_");
        }
        else
        {
          sb.insert(0, "%");
        }
      }
      else
      {
        sb.insert(0, value);
        appended = true;
      }
    }

    value = StringUtils.reduceOccurences(sb.toString(), "%");

    Logger.d(TAG, "Extracted pattern : " + value);

    return value;
  }

  /**
   * Builds the current solution from the registered word letters.
   *
   * @return the word solution
   */
  public WordSolution buildCurrentSolution()
  {
    return new WordSolution(mLetters);
  }

  /**
   * Checks if is word completed.
   *
   * @return true, if is word completed
   */
  public boolean isWordComplete()
  {
    return buildCurrentWord() != null;
  }

  @Override
  public void setBombActivated(boolean pShouldActivate)
  {
    super.setBombActivated(pShouldActivate);

    for(TextView box : mViews)
    {
      // While the bomb is active the boxes are disabled, so touches on them are ignored.
      box.setEnabled(!pShouldActivate);
    }
  }

  private void onExtractLetter(int pLetterIndex)
  {
    final WordLetter tmpLetter = mLetters[pLetterIndex];
    mLetters[pLetterIndex] = null;

    // Notify to listeners :
    mListener.onLetterRemoved(OnRowStateListener.BOXES_HOLDER, tmpLetter);

    // Is this last word letter implied boxes to be empty ?
    if(isEmpty())
    {
      // Notify to listeners that boxes are empty :
      mListener.onRowCompleted(0);
    }

    // The focus is recomputed each time, so callers that refresh the focus afterwards run this
    // step twice; the second run sees the same letters.
    adjustFocusIfNeededFrom(pLetterIndex, true);
  }

  /**
   * Request focus for the desired index of box.
   *
   * @param pIndex
   *        the index
   */
  private void requestFocus(int pIndex)
  {
    Logger.v(TAG, "request focus : " + pIndex);

    if(pIndex >= 0 && pIndex < mViews.length)
    {
      mViews[pIndex].requestFocus();
      // Keep track of the current focused view :
      mCurrentFocusIndex = pIndex;
    }
    else
    {
      // Reject the focus by default :
      Logger.v(TAG, "focus should be cleared");
      // An index out of range (-1 is used on purpose) keeps mCurrentFocusIndex unchanged and only
      // clears focus on that box.
      mViews[mCurrentFocusIndex].clearFocus();
    }
  }

  /**
   * Adjust focus to the first free box.
   *
   * @param pFromIndex
   *        the reference index
   * @param pIsExtraction
   *        true, if the letter is extracted
   */
  private void adjustFocusIfNeededFrom(int pFromIndex, boolean pIsExtraction)
  {
    // Search for next occurence of a registered word letter on the right :
    int nextHasSomething = -1;
    // Both searches include pFromIndex itself; after an extraction that box is empty, so they find
    // the nearest letters strictly to the right and to the left.
    for(int i = pFromIndex; i < mViews.length; i++)
    {
      if(mLetters[i] != null)
      {
        nextHasSomething = i;
        break;
      }
    }

    // Search for previous occurence of a registered word letter on the left :
    int previousHasSomething = -1;
    for(int i = pFromIndex; i >= 0; i--)
    {
      if(mLetters[i] != null)
      {
        previousHasSomething = i;
        break;
      }
    }

    Logger.vvv(TAG, "has letter : on left " + previousHasSomething + " on right " + nextHasSomething);

    // The checks for empty and full come first, so the branches below always have at least one
    // letter and at least one empty box.
    if(isEmpty())
    {
      // Request focus on first index by default :
      requestFocus(0);
    }
    else if(isFull())
    {
      // Request clearing focus by default :
      requestFocus(-1);
    }
    else if(previousHasSomething == -1 && nextHasSomething != -1)
    {
      // Search for the nearest empty one :
      if(pIsExtraction)
      {
        // Here there are no letters on the left; the case with no letters on either side has
        // already been handled by isEmpty.
        requestNextFocusOnExtractFrom(pFromIndex, previousHasSomething, nextHasSomething);
      }
      else
      {
        requestNextFocusOnAppendFrom(pFromIndex);
      }
    }
    else if(previousHasSomething != -1 && nextHasSomething == -1)
    {
      // Request focus on the first free letters :
      // without searching, in any case the focus should be the first one :
      if(pIsExtraction)
      {
        requestNextFocusOnExtractFrom(pFromIndex, previousHasSomething, nextHasSomething);
      }
      else
      {
        requestNextFocusOnAppendFrom(0);
      }
    }
    // Letters on both sides :
    else
    {
      // Search for the nearest empty one :
      if(pIsExtraction)
      {
        requestNextFocusOnExtractFrom(pFromIndex, previousHasSomething, nextHasSomething);
      }
      else
      {
        requestNextFocusOnAppendFrom(pFromIndex);
      }
    }
  }

  /**
   * Request next focus for letters row.
   *
   * @param pFromIndex
   *        the reference index
   */
  private void requestNextFocusOnAppendFrom(int pFromIndex)
  {
    // Request clearing focus by default :
    if(isFull())
    {
      requestFocus(-1);
      return;
    }

    boolean requested = false;

    // Find the nearest empty letter :
    for(int i = pFromIndex; i < 8; i++)
    {
      if(mLetters[i] == null)
      {
        requestFocus(i);
        requested = true;
        break;
      }
    }

    // Didn't find a free letter after given index, continue from fist letter :
    if(!requested)
    {
      for(int i = 0; i < pFromIndex; i++)
      {
        if(mLetters[i] == null)
        {
          requestFocus(i);
          requested = true;
          break;
        }
      }
    }

    Logger.d(TAG, "requestNextFocusFrom " + pFromIndex + " : " + (requested ? mCurrentFocusIndex + " requested" : "word complete"));
  }

  /**
   * Request next focus for letters row.
   *
   * @param pFromIndex
   *        the reference index
   * @param pPreviousHasSomething
   *        the index of the nearest letter on the left, or -1
   * @param pNextHasSomething
   *        the index of the nearest letter on the right, or -1
   */
  private void requestNextFocusOnExtractFrom(int pFromIndex, int pPreviousHasSomething, int pNextHasSomething)
  {
    // The branches are tried in order and the first match wins; case 6 and case 7 only act when
    // none of the earlier cases gave a focus.
    Logger.vv(TAG, "requestNextFocusOnExtractFrom : " + pFromIndex + " (l : " + pPreviousHasSomething + ", r : " + pNextHasSomething + ")");

    // Request clearing focus by default :
    if(isFull())
    {
      requestFocus(-1);
      return;
    }

    boolean requested = false;

    // Letters on both sides, keep focus on the extracted index :
    if(pPreviousHasSomething != -1 && pNextHasSomething != -1)
    {
      Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 1");
      requestFocus(pFromIndex);
      requested = true;
    }

    // Next focus should be the upper neighbour of the nearest non empty letter on the left :
    if(!requested && pPreviousHasSomething != -1 && pNextHasSomething == -1)
    {
      Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 2");
      // Case 2 is safe: the box just right of the nearest letter on the left can be at most
      // pFromIndex, which is empty and inside the row.
      requestFocus(pPreviousHasSomething + 1);
      requested = true;
    }

    if(!requested && pPreviousHasSomething == -1 && pNextHasSomething != -1)
    {
      // If the extracted index is just before the nearest non-empty letter on the right, keep it :
      if(pFromIndex == pNextHasSomething - 1)
      {
        Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 3");
        requestFocus(pFromIndex);
        requested = true;
      }
      else
      {
        // If current focus is just before the nearest non-empty letter on the right, don't change it :
        if(mCurrentFocusIndex == pNextHasSomething - 1)
        {
          Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 4");
          requestFocus(mCurrentFocusIndex);
          requested = true;
        }
        else
        {
          // Else request focus on the nearest empty letter from there :
          for(int i = pNextHasSomething; i < 8; i++)
          {
            if(mLetters[i] == null)
            {
              Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 5");
              requestFocus(i);
              requested = true;
              break;
            }
          }
        }
      }
    }

    // This runs only when the search from case 5 found no empty box to the right; it then focuses
    // the box just left of that run.
    if(!requested && pNextHasSomething > 0)
    {
      Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 6");
      requestFocus(pNextHasSomething - 1);
      requested = true;
    }

    if(!requested)
    {
      // Default case :
      Logger.vv(TAG, "requestNextFocusOnExtractFrom.case 7");
      requestFocus(0);
    }

    Logger.d(TAG, "requestNextFocusFrom " + pFromIndex + " : " + (requested ? mCurrentFocusIndex + " requested" : "0 by default"));
  }

  /**
   * Verify box focus and fix it if needed.
   */
  public void fixFocus()
  {
    // This gives the focus back to the tracked box, for instance after the view lost it.
    requestFocus(mCurrentFocusIndex);
  }

  @Override
  public void setDemoMode(boolean pIsDemoMode)
  {
    mIsDemoMode = pIsDemoMode;

    for(TextView box : mViews)
    {
      box.setClickable(!pIsDemoMode);
    }
  }

  public void appendTutorialBoxesLetters(TutorialManager pTutoManager)
  {
    // The tutorial uses box 3 (the fourth box) as its anchor.
    pTutoManager.appendTutorialBoxesLetters(mViews[3]);
  }
}
