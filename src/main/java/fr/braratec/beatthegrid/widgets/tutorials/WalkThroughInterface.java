package fr.braratec.beatthegrid.widgets.tutorials;

import java.util.ArrayList;

/**
 * Walkthrough, manages the visualisation of a sequence of Tutorial objects.
 */
public interface WalkThroughInterface
{

    void startWalkThrough();

    /**
     * Advances the sequence, passing the tutorial just shown.
     */
    void nextTutorial( Tutorial tutorialObject );

    void skip();

    /**
     * Sets the Tutorial sequence to show in list order.
     */
    void setWalkThroughData( ArrayList<Tutorial> dataArray );
}
