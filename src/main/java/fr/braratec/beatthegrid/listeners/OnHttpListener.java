package fr.braratec.beatthegrid.listeners;

public interface OnHttpListener {

    /**
     * The result comes with the word it was requested for, so callers can match replies to
     * requests.
     */
    void onResult(String word, String result);

    void onError();
}
