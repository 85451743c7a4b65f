/*
 * Round-trips one device through DeviceStore: insert it, attach a server id, read it back by MAC
 * and user, update it, query it several ways, then delete it. The store is built on the
 * Robolectric application context, and every assertion reads the values back from it.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdarix.app.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void deviceIsSavedUpdatedAndFoundPerUser() {
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        Device device = new DeviceBuilder("AA:BB", 7).withFirmware("2.2").withName("Pen").withHardware("2.0")
                .withBattery(80).withMaxBattery(4100).withNicotine(12).withTwist(70).withPower(3)
                .withAlarm(new Alarm(20, false)).withPowerSaving(0x95).withMaxTemperature(230).build();
        long row = store.insertOrReplace(device);
        assertTrue(row > 0);
        // A row id of 0 or below would mean the insert failed. The returned id is then the key for
        // updateExtId, findById and delete.
        store.updateExtId(row, 55);

        Device found = store.findByMacAndUser("AA:BB", 7);
        assertEquals(row, found.getLocalId());
        assertEquals(7, found.getUserId());
        assertEquals(Long.valueOf(55), found.getExtId());
        assertEquals(4100, found.getMaxBattery());
        assertEquals(12, found.getNicotine());
        assertEquals(70, found.getTwist());
        assertEquals(3, found.getPower());
        assertEquals(new Alarm(20, false), found.getAlarm());
        assertEquals(0x95, found.getTurnOff());
        assertEquals(230, found.getMaxTemperature());

        found.setName("Mine");
        found.setBatteryLevel(40);
        store.update(found);
        assertEquals("Mine", store.findById(row).getName());
        assertEquals(40, store.findLatestForUser(7).getBatteryLevel());
        // update must not clear the server id set earlier through updateExtId.
        assertEquals(Long.valueOf(55), store.findById(row).getExtId());
        assertTrue(store.exists(7, "AA:BB"));
        // Lookups are scoped by user: the same MAC is not found under user 8.
        assertFalse(store.exists(8, "AA:BB"));
        assertEquals(70, store.getTwist("AA:BB", 7));

        // After the only row is deleted, findLatestForUser gives null and findAllForUser gives an
        // empty list.
        store.delete(row);
        assertNull(store.findLatestForUser(7));
        assertTrue(store.findAllForUser(7).isEmpty());
    }
}
