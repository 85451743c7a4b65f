package com.obdarix.app.ble;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ZzLeakTest {
    @Test public void a() { check(); }
    @Test public void b() { check(); }
    void check() {
        com.obdarix.app.device.DeviceStore s = new com.obdarix.app.device.DeviceStore(RuntimeEnvironment.getApplication());
        System.out.println("LEAK before " + s.findAllForUser(1).size());
        s.insert(new com.obdarix.app.device.DeviceBuilder("C4:BE:84:00:00:0" + System.nanoTime() % 10, 1).withName("x").withFirmware("1").withHardware("1").withAlarm(com.obdarix.app.device.Alarm.createOff()).build());
        System.out.println("LEAK after " + s.findAllForUser(1).size());
    }
}
