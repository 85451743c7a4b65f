/*
 * Fetches the device's firmware releases, downloads one image of the first listed release and
 * posts the result as a FirmwareDownloadEvent.
 */
package com.obdarix.app.device;

import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.io.IOException;

public class FirmwareDownloadTask extends ServiceTask {
    private final char firmwareType;
    private final String deviceId;

    public FirmwareDownloadTask(String deviceId, char firmwareType) {
        super(new com.path.android.jobqueue.Params(1000));
        this.firmwareType = firmwareType;
        this.deviceId = deviceId;
    }

    @Override
    protected void execute(ObdarixService service) {
        FirmwareReleases releases = service.getFirmwares(deviceId);
        FirmwareRelease release = releases.getLastVersions().get(0);
        // Type 'A' uses link A; any other character, such as 'B', uses link B.
        String url = (firmwareType == 'A') ? release.getLinkA() : release.getLinkB();
        try {
            byte[] bytes = NetworkUtils.downloadUrl(url);
            de.greenrobot.event.EventBus.getDefault().post(new FirmwareDownloadEvent(true, null, bytes));
        } catch (IOException e) {
            // An I/O failure is posted as an unsuccessful event with no message and no bytes.
            de.greenrobot.event.EventBus.getDefault().post(new FirmwareDownloadEvent(false, null, null));
        }
    }

    @Override
    protected void handleStatus(int status) {
        // Error statuses are posted with the message derived from the status code.
        de.greenrobot.event.EventBus.getDefault().post(new FirmwareDownloadEvent(false, getErrorMessage(status), null));
    }
}
