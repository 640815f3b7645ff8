package fr.braratec.beatthegrid.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The pattern of the boxes: each run of the wildcard shrinks to one.
 */
public class StringUtilsTest {

    @Test
    public void eachRunOfAPatternBecomesOneCopyWhereverItStands() {
        assertEquals("%A_B%", StringUtils.reduceOccurences("%A_B%%%%", "%"));
        // Runs at both ends and in the middle shrink alike: six signs become three.
        assertEquals("%A%B%", StringUtils.reduceOccurences("%%A%%B%%", "%"));
        assertEquals("A_B", StringUtils.reduceOccurences("A_B", "%"));
    }
}
