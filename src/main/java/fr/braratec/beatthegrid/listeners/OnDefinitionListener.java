/*
 * Asks for the definition of a word in a given language; WordsViewHolder sends it when a word or
 * score is tapped.
 */
package fr.braratec.beatthegrid.listeners;

public interface OnDefinitionListener {

    void onDefinitionRequested(String word, String language);
}
