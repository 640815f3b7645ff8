/*
 * Checks the merging and replay rules that OnlineActionBufferManager and CacheManager apply to
 * game-service actions held in the app cache. Scores, one-off achievements and incremental
 * achievement steps go in through the static bufferize methods, or straight through CacheManager
 * when only the replay is tested, and are read back through CacheManager's getters. The replay
 * test drives one manager instance: performNextBufferedAction hands nothing until
 * setCanProcess(true). After that it hands one action to the listener and refuses again until
 * removeBufferedAction is called with that action.
 */
package fr.braratec.beatthegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.braratec.beatthegrid.listeners.OnOnlineActionListener;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.online.buffer.BufferedAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedIncrementalAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedOnlineAction;
import fr.braratec.beatthegrid.online.buffer.BufferedUserScore;
import fr.braratec.beatthegrid.online.buffer.BufferedUserScoresArray;
import fr.braratec.beatthegrid.online.buffer.OnlineActionBufferManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the actions buffered in the cache while they cannot be sent: the best score kept
 * per leaderboard, steps summed per achievement, and the replay, one action at a time, in order,
 * each removed once done.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBufferTest {

    private Context mContext;

    @Before
    public void setUp() {
        // Every buffer call reads and writes the cache through this context, and the counts
        // asserted below expect each test to start from an empty cache.
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bestScoreIsKeptPerBoardAndAnAchievementOnce() {
        // For "classic", 50 is kept and 30 is dropped because it is lower. The second 50 is not
        // added again, and 80 is added because it is higher, while 50 stays. "timer" is a separate
        // board, so its 20 is kept beside them.
        OnlineActionBufferManager.bufferizeUserScore(mContext, "classic", 50);
        OnlineActionBufferManager.bufferizeUserScore(mContext, "timer", 20);
        OnlineActionBufferManager.bufferizeUserScore(mContext, "classic", 30);
        OnlineActionBufferManager.bufferizeUserScore(mContext, "classic", 50);
        OnlineActionBufferManager.bufferizeUserScore(mContext, "classic", 80);

        final BufferedUserScoresArray scores = CacheManager.getScoresFromCache(mContext);
        assertFalse(scores.contains(new BufferedUserScore("classic", 30)));
        // contains cannot tell one copy from two, so the repeated 50 is counted instead.
        assertEquals(1, count(scores, new BufferedUserScore("classic", 50)));
        assertTrue(scores.contains(new BufferedUserScore("classic", 80)));
        assertTrue(scores.contains(new BufferedUserScore("timer", 20)));

        // The same achievement buffered twice is held once.
        OnlineActionBufferManager.bufferizeAchievement(mContext, "first");
        OnlineActionBufferManager.bufferizeAchievement(mContext, "first");
        assertEquals(Arrays.asList(new BufferedAchievement("first")), CacheManager.getAchievementsFromCache(mContext));
    }

    @Test
    public void stepsAreSummedPerAchievement() {
        // Steps add up per achievement: "solver" gets 1 + 1 + 3 = 5 in a single entry and "bombs"
        // keeps 2, so the cache holds two entries in all.
        OnlineActionBufferManager.bufferizeAchievement(mContext, "solver", 1);
        OnlineActionBufferManager.bufferizeAchievement(mContext, "bombs", 2);
        OnlineActionBufferManager.bufferizeAchievement(mContext, "solver", 1);
        OnlineActionBufferManager.bufferizeAchievement(mContext, "solver", 3);

        final List<BufferedIncrementalAchievement> steps = CacheManager.getIncrementalAchievementsFromCache(mContext);
        assertEquals(2, steps.size());
        assertTrue(steps.contains(new BufferedIncrementalAchievement("solver", 5)));
        assertTrue(steps.contains(new BufferedIncrementalAchievement("bombs", 2)));
    }

    @Test
    public void replayHandsOneActionAtATimeInOrderAndRemovesEachOnceDone() {
        // These are saved in the reverse of the order the replay hands them back. The expected
        // list below puts scores first, then the achievement, then the incremental steps, whatever
        // order they were saved in.
        CacheManager.saveIncrementalAchievementOnCache(mContext, new BufferedIncrementalAchievement("solver", 2));
        CacheManager.saveAchievementOnCache(mContext, new BufferedAchievement("first"));
        CacheManager.saveScoreOnCache(mContext, new BufferedUserScore("classic", 50));
        CacheManager.saveScoreOnCache(mContext, new BufferedUserScore("classic", 80));
        CacheManager.saveScoreOnCache(mContext, new BufferedUserScore("timer", 20));

        final List<BufferedOnlineAction> handed = new ArrayList<>();
        // Records every action handed. The performed callback is left empty because each removal
        // is done by hand in the loop.
        final OnOnlineActionListener handler = new OnOnlineActionListener() {
            @Override
            public void onBufferedAction(BufferedOnlineAction boa) {
                handed.add(boa);
            }

            @Override
            public void onOnlineActionPerformed(BufferedOnlineAction boa) {
            }
        };
        final OnlineActionBufferManager manager = new OnlineActionBufferManager();

        // Nothing is handed before processing is allowed.
        assertFalse(manager.performNextBufferedAction(mContext, handler));
        manager.setCanProcess(true);

        // One action at a time: the next waits until the one handed is removed.
        while (manager.performNextBufferedAction(mContext, handler)) {
            // While an action is handed and not yet removed, a second call hands nothing.
            assertFalse(manager.performNextBufferedAction(mContext, handler));
            // Removing the action just handed lets the next pass of the loop hand the following
            // one. The loop ends when the call finds nothing left.
            manager.removeBufferedAction(mContext, handed.get(handed.size() - 1));
        }
        assertEquals(Arrays.asList(new BufferedUserScore("classic", 50), new BufferedUserScore("classic", 80),
                new BufferedUserScore("timer", 20), new BufferedAchievement("first"),
                new BufferedIncrementalAchievement("solver", 2)), handed);
        // After the replay each kind of buffer reads as an empty list, not null.
        assertTrue(CacheManager.getScoresFromCache(mContext).isEmpty());
        assertTrue(CacheManager.getAchievementsFromCache(mContext).isEmpty());
        assertTrue(CacheManager.getIncrementalAchievementsFromCache(mContext).isEmpty());

        // Once everything is sent, an action buffered later is handed at once.
        OnlineActionBufferManager.bufferizeAchievement(mContext, "later");
        // Processing stays allowed after the buffer has drained, so the new achievement is handed
        // on the first call.
        assertTrue(manager.performNextBufferedAction(mContext, handler));
        assertEquals(new BufferedAchievement("later"), handed.get(handed.size() - 1));
    }

    /**
     * Counts the elements equal to item by equals, so separate objects with the same content each
     * count.
     */
    private static int count(List<?> list, Object item) {
        int count = 0;
        for (Object element : list) {
            count += element.equals(item) ? 1 : 0;
        }
        return count;
    }
}
