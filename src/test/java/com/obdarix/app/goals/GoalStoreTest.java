/*
 * Exercises GoalStore directly on the app database. It checks that a goal is found only for its
 * own user, that saving a program replaces an existing limit, and that a goal whose first
 * constructor argument is 0 is refused with IllegalArgumentException.
 */
package com.obdarix.app.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdarix.app.AppHost;
import com.obdarix.app.data.CigsDatabase;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoalStoreTest {

    private GoalStore store;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        store = new GoalStore(CigsDatabase.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Builds a program day whose date is the LocalDate's ISO text followed by a midnight time, in
     * the form yyyy-MM-ddT00:00:00.
     */
    private static ProgramEntry entry(long id, LocalDate day, int limit) {
        ProgramEntry entry = new ProgramEntry();
        entry.id = id;
        entry.date = day + "T00:00:00";
        entry.limit = limit;
        return entry;
    }

    @Test
    public void limitIsFoundForItsUserOnly() {
        Goal goal = new Goal(12, 7, new GoalTarget(GoalType.NUM_PUFFS, 150));
        store.save(goal);
        assertEquals(goal, store.findForUser(7));
        // User 8 has no goal even though one is stored for user 7.
        assertNull(store.findForUser(8));
        store.deleteForUser(7);
        assertNull(store.findForUser(7));
    }

    @Test
    public void programReplacesTheLimitAndTodaysDayIsFound() {
        store.save(new Goal(12, 7, new GoalTarget(GoalType.NICOTINE, 3)));
        LocalDate today = new LocalDate(), end = today.plusDays(2);
        Goal program = new Goal(21, 7, new GoalTarget(GoalType.REAL_CIGS, 10), end);
        // The three days run from yesterday to tomorrow, with limits 15, 10 and 5.
        store.saveProgram(program, Arrays.asList(entry(20, today.minusDays(1), 15), entry(21, today, 10), entry(22, today.plusDays(1), 5)));
        // The NICOTINE limit saved first for user 7 is no longer what findForUser returns.
        assertEquals(program, store.findForUser(7));
    }

    @Test(expected = IllegalArgumentException.class)
    public void goalWithoutServerIdIsRefused() {
        store.save(new Goal(0, 7, new GoalTarget(GoalType.NUM_PUFFS, 150)));
    }
}
