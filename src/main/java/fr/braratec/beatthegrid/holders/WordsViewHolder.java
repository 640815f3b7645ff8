/*
 * Keeps the player's found words in a newest-first list and shows them in a ListView inside a
 * GameStateFragment's view. When the list is empty it shows a "no history" label instead of the
 * list and its title. The constructor reads the styling strings and colour from resources.
 * initViews must run once the fragment's view exists; until then refreshDisplay does nothing, so
 * words added earlier appear only when initViews refreshes. Each change to the list ends in
 * refreshDisplay, which sets a new WordsAdapter on the list. Each row shows its rank, the word (or
 * a styled single letter) and its ScoreManager score, and taps on the word or score are passed to
 * OnDefinitionListener with the stored language.
 */
package fr.braratec.beatthegrid.holders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.fragments.GameStateFragment;
import fr.braratec.beatthegrid.listeners.OnDefinitionListener;
import fr.braratec.beatthegrid.managers.ScoreManager;
import fr.braratec.beatthegrid.widgets.StandardTextView;

import java.util.ArrayList;

public class WordsViewHolder implements Holder {

    private Context mContext;
    private GameStateFragment mFragment;

    private ListView    mLvUserWords;
    private TextView    mTvHistoryTitle;
    private TextView    mTvNoHistory;
    /**
     * Index 0 holds the most recently appended word. WordsAdapter is built on this same list
     * object, so its rows follow the current contents.
     */
    private ArrayList<String> mUserWords;

    private boolean mIsDemoActivated;

    /**
     * Format string that takes the colour int and a one-character word in getView; the result is
     * parsed as HTML.
     */
    private String  mBombedLetterStyle;
    private int     mBombedLetterColor;
    /**
     * Singular label, used when a score is 1 or less; mPointsStr is used when the score is above
     * 1.
     */
    private String  mPointStr;
    private String  mPointsStr;

    private ScoreManager mScoreManager;

    private String mLanguage;

    private OnDefinitionListener mDefinitionListener;

    /***********************************************************************************************
     * Constructor.                                                                                *
     ***********************************************************************************************/
    public WordsViewHolder(Context context, ScoreManager scoreManager, String language, OnDefinitionListener listener) {
        mContext = context;
        mUserWords = new ArrayList<>();
        mBombedLetterStyle  = context.getString(R.string.text_bomb_style);
        mBombedLetterColor  = context.getResources().getColor(R.color.default_color_light);
        mPointStr           = context.getString(R.string.point);
        mPointsStr          = context.getString(R.string.points);
        mScoreManager       = scoreManager;
        mLanguage           = language;
        mDefinitionListener = listener;
    }

    /***********************************************************************************************
     * Init components.                                                                            *
     ***********************************************************************************************/
    public void initViews(GameStateFragment fragment) {
        // Init views
        mFragment = fragment;
        mLvUserWords    = fragment.getView().findViewById(R.id.listView_words);
        mTvHistoryTitle = fragment.getView().findViewById(R.id.textView_user_words_title);
        mTvNoHistory    = fragment.getView().findViewById(R.id.textView_user_words_no_history);

        // Refresh display
        refreshDisplay();
    }

    /***********************************************************************************************
     * Holder features.                                                                            *
     ***********************************************************************************************/
    public void fillWith(ArrayList<String> words) {
        // Each word is pushed to the top in input order, so the stored order is reversed: input
        // [A, B, C] is stored as [C, B, A], and the last input shows first. Null entries are
        // skipped.
        mUserWords.clear();
        for (String word : words) {
            if (word != null) {
                appendTop(word);
            }
        }
        // This final refresh covers an empty or all-null input, where appendTop never refreshes
        // and the cleared list must switch to the "no history" label.
        refreshDisplay();
    }

    public void appendTop(String word) {
        // A null word is ignored and causes no refresh.
        if (word != null) {
            mUserWords.add(0, word);
            refreshDisplay();
        }
    }

    public void removeTop() {
        // Drops the most recent word. On an empty list nothing is removed, but the display is
        // still refreshed.
        if (!mUserWords.isEmpty()) {
            mUserWords.remove(0);
        }
        refreshDisplay();
    }

    @Override
    public boolean isEmpty() {
        return mUserWords.isEmpty();
    }

    @Override
    public void resetHolder() {
        mUserWords.clear();
        refreshDisplay();
    }

    @Override
    public void softResetHolder() {
        // Same as a full reset here: every word is cleared.
        resetHolder();
    }

    @Override
    @Deprecated
    public void setInteractive(boolean isInteractive) {
        // Not used anymore.
    }

    /***********************************************************************************************
     * Refresh/Display.                                                                            *
     ***********************************************************************************************/
    public void refreshDisplay() {
        // Before initViews the views are null. The list can still change and is shown when
        // initViews refreshes.
        if (mLvUserWords != null) {
            if (mUserWords.isEmpty()) {
                mTvNoHistory.setVisibility(View.VISIBLE);
                mTvHistoryTitle.setVisibility(View.GONE);
                mLvUserWords.setVisibility(View.GONE);
            }
            else {
                mTvNoHistory.setVisibility(View.GONE);
                mTvHistoryTitle.setVisibility(View.VISIBLE);
                mLvUserWords.setVisibility(View.VISIBLE);
                // A new adapter is set on each refresh over the same list object, so the rows
                // match the current contents.
                mLvUserWords.setAdapter(new WordsAdapter(mContext, mUserWords));
            }
        }
    }

    /***********************************************************************************************
     * Global toString().                                                                          *
     ***********************************************************************************************/
    public Spanned toHTML() {
        // Joins the words newest first, each followed by a line break, then parses the result as
        // HTML; [C, B] becomes "C<br>B<br>".
        StringBuilder sb = new StringBuilder();
        for (String word : mUserWords) {
            sb.append(word);
            sb.append("<br>");
        }
        return Html.fromHtml(sb.toString());
    }
    @Override
    public String toString() {
        // Same order, with a newline after every word including the last; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (String word : mUserWords) {
            sb.append(word);
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public void setDemoMode(boolean enabled) {
        mIsDemoActivated = enabled;
        // The ListView is only touched once initViews has run; the flag itself is always stored.
        if (mLvUserWords != null) {
            mLvUserWords.setClickable(!enabled);
        }
    }

    /***********************************************************************************************
     * WordsAdapter.                                                                               *
     ***********************************************************************************************/
    public class WordsAdapter extends ArrayAdapter<String> {

        /**
         * The holder's own list, so position 0 is the newest word. The rank shown is size minus
         * position: with 3 words, the top row reads "3 : " and the bottom row "1 : ", so numbers
         * follow the order in which words were found.
         */
        private final ArrayList<String> words;
        private Context context;

        WordsAdapter(Context context, ArrayList<String> words) {
            // -1 is passed as the row resource because getView inflates its own row layout and
            // never uses ArrayAdapter's default view creation.
            super(context, -1, words);
            this.context = context;
            this.words = words;
        }

        /**
         * Caches the three text views on each row through setTag, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            StandardTextView tvWord;
            StandardTextView tvPosition;
            StandardTextView tvScore;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Custom holder.
            ViewHolder holder;

            // Views.
            StandardTextView tvWord;
            StandardTextView tvPosition;
            StandardTextView tvScore;
            
            // Reuse the recycled view.
            if (convertView != null) {
                // Every recycled row was built in the else branch below, so its tag is always a
                // ViewHolder.
                holder = (ViewHolder) convertView.getTag();
                tvWord = holder.tvWord;
                tvPosition = holder.tvPosition;
                tvScore = holder.tvScore;
            }
            else {
                // Get view.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with the parent but without attaching lets the parent's layout params
                // apply, while ListView does the attaching itself.
                convertView = inflater.inflate(R.layout.activity_game_footer_alt_row, parent, false);

                // New holder.
                holder = new ViewHolder();

                // Get views.
                tvWord = convertView.findViewById(R.id.textView_word);
                holder.tvWord = tvWord;

                tvPosition = convertView.findViewById(R.id.textView_word_position);
                holder.tvPosition = tvPosition;

                tvScore = convertView.findViewById(R.id.textView_word_score);
                holder.tvScore = tvScore;

                // Set tag.
                convertView.setTag(holder);
            }

            // Set data.
            tvPosition.setText((words.size() - position) + " : ");

            // Activate.
            tvWord.setActivated(true);
            tvScore.setActivated(true);
            tvPosition.setActivated(true);

            // HTML word.
            if (words.get(position).length() < 2) {
                // Words shorter than two characters are shown as bombed letters: the style is
                // formatted with the colour and the letter, then shown as HTML with no score.
                tvWord.setText(toHTML(String.format(mBombedLetterStyle, mBombedLetterColor, words.get(position))));
                // Cleared on purpose, because a recycled row may still show a score from an
                // earlier word.
                tvScore.setText("");
            }
            else {
                tvWord.setText(words.get(position));
                // Computed on every bind; nothing is cached.
                int wordScore = mScoreManager.computeScoreForWord(words.get(position));
                // A score of 3 gives "+3 points" and a score of 1 gives "+1 point"; 0 also uses
                // the singular label.
                tvScore.setText("+" + wordScore + " " + (wordScore > 1 ? mPointsStr : mPointStr));
            }

            // Register the view for gesture listener
            mFragment.registerSwipeListenerOnView(mContext, R.id.footer, tvPosition);
            // Done on every bind, including for recycled rows, with R.id.footer as the view id, so
            // swipes over any of the row's text views are registered with the fragment.
            mFragment.registerSwipeListenerOnView(mContext, R.id.footer, tvWord);
            mFragment.registerSwipeListenerOnView(mContext, R.id.footer, tvScore);

            // On click.
            View.OnClickListener definitionListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The word is read from the list at click time, at the position this bind
                    // captured. The listener is rebuilt on every bind, so a recycled row reports
                    // its current position.
                    mDefinitionListener.onDefinitionRequested(words.get(position), mLanguage);
                }
            };
            // The row itself takes no clicks; only the word and score views open a definition, and
            // the rank label does not.
            convertView.setOnClickListener(null);
            tvWord.setOnClickListener(definitionListener);
            tvScore.setOnClickListener(definitionListener);

            // Return view.
            return convertView;
        }

        /**
         * Thin wrapper over Html.fromHtml, used for the bombed-letter markup.
         */
        Spanned toHTML(String htmls) {
            return Html.fromHtml(htmls);
        }
    }
}
