package com.obdarix.app.data;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CigaretteStoreTest {

    @Test
    public void countIsSavedPerUserAndDayAndOverwritten() {
        Context context = RuntimeEnvironment.getApplication();
        CigaretteStore store = new CigaretteStore(context);
        LocalDate today = new LocalDate();
        store.saveCount(7, today, 3);
        store.saveCount(7, today, 5);
        store.saveCount(8, today, 9);
        assertEquals(5, store.getCount(7, today));
        assertEquals(9, store.getCount(8, today));
        assertEquals(0, store.getCount(7, today.minusDays(1)));
    }
}
