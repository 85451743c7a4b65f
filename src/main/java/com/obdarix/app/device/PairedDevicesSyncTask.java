/*
 * Fetches the devices paired with this phone's terminal address and Android id, and stores each
 * one not yet known for the signed-in user as a new Device. Devices already stored are left
 * unchanged. A successful run posts no event; only a failing status posts a PairedDevicesEvent.
 */
package com.obdarix.app.device;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

import java.util.List;

public class PairedDevicesSyncTask extends ServiceTask {

    public PairedDevicesSyncTask() {
        super(new com.path.android.jobqueue.Params(1000).requireNetwork());
    }

    @Override
    protected void execute(ObdarixService service) {
        DeviceInfoProvider deviceInfo = ObdarixApp.getInstance().getDeviceInfoProvider();
        List<DeviceResponse> response = service.getPairedDevices(deviceInfo.getTerminalAddress(),
                deviceInfo.getAndroidId());
        DeviceStore store = new DeviceStore(ObdarixApp.getInstance());
        long userId = SessionManager.getUserId();
        for (DeviceResponse rDevice : response) {
            // Matching is by user id plus the device's unique id.
            if (!store.exists(userId, rDevice.uniqueId)) {
                Alarm limitAlarm = Alarm.createOff();
                if (rDevice.limitPuffs != 0) {
                    limitAlarm.setValue(rDevice.limitPuffs);
                    // A nonzero puff limit turns the alarm on unless alarmType is set, the same
                    // inverted flag that Mode uses.
                    limitAlarm.setEnabled(!rDevice.alarmType);
                }
                Device device = new DeviceBuilder(rDevice.uniqueId, userId)
                        .withExtId(rDevice.id)
                        .withFirmware(rDevice.firmwareVersion)
                        .withName(rDevice.name)
                        .withHardware(rDevice.productVersion)
                        .withNicotine(rDevice.nicotineLevelMgMl)
                        .withTwist(rDevice.variableVoltageMv)
                        .withPower(rDevice.variablePowerMw)
                        .withAlarm(limitAlarm)
                        .withPowerSaving(rDevice.powerSaving != null ? Integer.valueOf(rDevice.powerSaving, 16) : 144)
                        .withMaxTemperature(rDevice.maxTemperature != 0 ? rDevice.maxTemperature : 200)
                        .build();
                store.insert(device);
            }
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new PairedDevicesEvent(false, null));
    }
}
