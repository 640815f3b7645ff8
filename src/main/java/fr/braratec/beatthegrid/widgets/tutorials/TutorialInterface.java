package fr.braratec.beatthegrid.widgets.tutorials;

/**
 * Common base of the tutorial contracts; the tutorial views implement it through
 * TutorialViewInterface.
 */
public interface TutorialInterface
{
}
