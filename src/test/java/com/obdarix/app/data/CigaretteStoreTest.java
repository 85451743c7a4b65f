/*
 * Checks that CigaretteStore keeps one count per user and day, with a later save replacing the
 * earlier one.
 */
package com.obdarix.app.data;

import static org.junit.Assert.assertEquals;

import com.obdarix.app.AppHost;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CigaretteStoreTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void countIsSavedPerUserAndDayAndOverwritten() {
        CigaretteStore store = new CigaretteStore(RuntimeEnvironment.getApplication());
        LocalDate today = new LocalDate();
        // The second save for the same user and day replaces 3 with 5.
        store.saveCount(7, today, 3);
        store.saveCount(7, today, 5);
        store.saveCount(8, today, 9);
        assertEquals(5, store.getCount(7, today));
        assertEquals(9, store.getCount(8, today));
        // A day with nothing saved reads as 0.
        assertEquals(0, store.getCount(7, today.minusDays(1)));
    }
}
