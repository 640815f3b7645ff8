package fr.braratec.beatthegrid.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.utils.Logger;

/**
 * {@link Fragment} displayed when the game is loading resources.
 */
public class LoadingFragment extends Fragment {

    /**
     * The log tag.
     */
    public static final String TAG = "LoadingFragment";

    /**
     * The message kept until the loading view is available.
     */
    private static String sStoredMessage;

    /**
     * The view containing the loading message.
     */
    private TextView mTvLoading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "onCreateView");

        return inflater.inflate(R.layout.activity_game_loading_view, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Logger.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // get the view.
        mTvLoading = getView().findViewById(R.id.textView_loading_message);

        // set the loading message.
        if(sStoredMessage != null)
        {
            // A message set before the view existed is shown now; setLoadingMessage clears the
            // stored copy once it is displayed.
            setLoadingMessage(sStoredMessage);
        }
    }

    /**
     * Set the current loading message.
     *
     * @param message The message to display as loading message.
     */
    public void setLoadingMessage(String message)
    {
        // Until onViewCreated has run there is no view, so the message is kept in the static field
        // instead of being shown.
        if(mTvLoading != null)
        {
            mTvLoading.setText(message);
            // Cleared so a later view creation does not show an old message again.
            sStoredMessage = null;
        }
        else
        {
            // Static, so the pending message survives across instances; only the latest message is
            // kept.
            sStoredMessage = message;
        }
    }
}
