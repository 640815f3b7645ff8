package fr.braratec.beatthegrid.listeners;

public interface OnHttpListener {

    /**
     * The result comes with the language it was requested for, so callers can match replies to
     * requests.
     */
    void onResult(String result, String language);

    void onError();
}
