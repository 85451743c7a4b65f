/*
 * Gets a firmware image for the hardware variant other than the one the device reports, and passes
 * its bytes to the activity's verifyFirmware. It gets the image in one of two ways: by queuing a
 * background download job, whose result comes back as a FirmwareDownloadEvent on the bus, or by
 * reading a bundled asset. A failure posts a StatusPair with an error string instead, and nothing
 * reaches the activity. The download result only arrives while the controller is registered, so
 * register must come before requestDownload, with unregister as its pair.
 */
package com.obdarix.app.device;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.StatusPair;
import com.obdarix.app.util.FileUtils;
import com.obdarix.app.util.Logger;
import com.obdarix.app.util.Md5Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The activity supplies the assets, the fragment manager and verifyFirmware, so the controller
 * lives no longer than it does.
 */
public class FirmwareController {
    public static final String logTag = FirmwareController.class.getSimpleName();
    private final FirmwareActivity activity;

    public FirmwareController(FirmwareActivity activity) {
        this.activity = activity;
    }

    public void register() {
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public void unregister() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void requestDownload(char currentVersion, int hardwareMinor) {
        // For example, hardwareMinor 3 asks for "1.3". Any currentVersion other than 'A', 'B'
        // included, asks for 'A'.
        String wantVersion = "1." + hardwareMinor;
        // Requests the firmware for the other hardware variant
        char wantHardwareVersion = currentVersion == 'A' ? 'B' : 'A';
        // The job runs off the main thread and returns nothing here, so its outcome is seen only
        // through onEventMainThread.
        ObdarixApp.getInstance().getJobManager().addJobInBackground(new FirmwareDownloadTask(wantVersion, wantHardwareVersion));
    }

    /**
     * The MainThread suffix makes the bus deliver on the UI thread, so verifyFirmware may touch
     * views; a false flag posts the same download error that readAsset posts.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FirmwareDownloadEvent event) {
        if (event.getFlag()) {
            activity.verifyFirmware(event.getFirmwareData());
        } else {
            Logger.error(logTag, "Couldn't download file");
            de.greenrobot.event.EventBus.getDefault().post(new StatusPair(false, R.string.firmware_error4));
        }
    }

    /**
     * Opens a dialog to choose the firmware version manually.
     */
    public void showChooser(char hardwareVersion) {
        FirmwareVersionDialog dialog = FirmwareVersionDialog.newInstance(hardwareVersion);
        dialog.show(activity.getFragmentManager(), "ChooseFirmwareDialog");
    }

    /**
     * Retrieves the firmware that is considered the selected version out of
     * the assets/ folder.
     */
    final void loadFirmware(char hardwareVersion, int integerVersion) {
        // With a null checksum, readAsset skips the MD5 check; a null result means the read failed
        // and its error was already posted, so nothing is passed on.
        String fw = selectFileName(hardwareVersion, integerVersion);
        byte[] data = readAsset(fw, null);
        if (data != null) {
            activity.verifyFirmware(data);
        }
    }

    private String selectFileName(char hardwareVersion, int integerVersion) {
        // Chooses the firmware file based on hardware version and current firmware version
        String fileName;
        // For example, ('A', 2) gives v22B-150708.bin, and any hardwareVersion other than 'A'
        // takes the A files; integerVersion values 0 and 1 share a file, and any other value,
        // negatives included, takes the last branch.
        if (hardwareVersion == 'A') {
            if (integerVersion == 0) {
                fileName = "v22B-150609d.bin";
            } else if (integerVersion == 1) {
                fileName = "v22B-150609d.bin";
            } else {
                fileName = "v22B-150708.bin";
            }
            Logger.info(logTag, "Has A, loading B: " + fileName);
        } else {
            if (integerVersion == 0) {
                fileName = "v22A-150605.bin";
            } else if (integerVersion == 1) {
                fileName = "v22A-150605.bin";
            } else {
                fileName = "v22A-150708.bin";
            }
            Logger.info(logTag, "Has B, loading A: " + fileName);
        }
        return fileName;
    }

    /**
     * Opens an asset file on the APK. The file is then verified against the given
     * checksum.
     *
     * @param expectedChecksum Expected MD5 checksum or null
     */
    private byte[] readAsset(String fileName, String expectedChecksum) {
        byte[] fw = null;
        InputStream input = null;
        try {
            // An IOException from open or readBytes is handled below with fw still null, and
            // finally still closes a stream that did open.
            input = activity.getAssets().open(fileName);
            fw = FileUtils.readBytes(input);
        } catch (IOException e) {
            Logger.errorWithThrowable(logTag, "Couldn't load file", e);
            de.greenrobot.event.EventBus.getDefault().post(new StatusPair(false, R.string.firmware_error4));
            return fw;
        } finally {
            if (input != null) {
                try {
                    // A failed close is ignored, since the bytes were already read or the error
                    // already reported.
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Reached only after a full read, so fw is the whole asset here.
        fw = verifyChecksum(fw, expectedChecksum);
        return fw;
    }

    private byte[] verifyChecksum(byte[] fw, String checksumTarget) {
        // A null target skips the check; a mismatch posts its own checksum error and drops the
        // bytes, so callers get null.
        if (checksumTarget != null && !Md5Utils.verifyMd5(checksumTarget, fw)) {
            Logger.error(logTag, "Checksum failed");
            de.greenrobot.event.EventBus.getDefault().post(new StatusPair(false, R.string.firmware_error6));
            fw = null;
        }
        return fw;
    }

}
