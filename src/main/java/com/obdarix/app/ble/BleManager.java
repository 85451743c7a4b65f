/*
 * A process-wide singleton that owns the Bluetooth adapter, the open GATT connection and the
 * connection state, and drives scanning, connecting and sleeping. start() asks for scanning and
 * either rescans or wakes a sleeping session, while sleep() withdraws that request and either
 * tears down an unfinished connection or only pauses the session. The scanners and
 * GattCallbackHandler call back in through setState, the main-looper handler and fullStop, so they
 * all share one state field and one GATT reference. scanRequested gates every rescan path, so a
 * rescan already posted before sleep() does nothing when it runs.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.data.PuffDao;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.util.Logger;
import com.obdarix.app.util.Secrets;

public class BleManager {

    private static final String TAG = BleManager.class.getSimpleName();

    /**
     * Lock and volatile field for double-checked creation in getInstance; volatile makes a fully
     * built instance visible to other threads.
     */
    private static final Object lock = new Object();
    private static volatile BleManager instance = null;

    private final Context context;

    private BluetoothAdapter adapter;

    private BluetoothGatt gatt;

    /**
     * Changed only through setState, which posts a StateChangeEvent only when the value really
     * differs.
     */
    private ConnectionState state = ConnectionState.DISCONNECTED;

    private final BleScanner scanner;

    private final PuffThread workerThread;
    private final GattCallbackHandler gattCallback;

    private final Handler handler;

    /**
     * Set by start() and cleared by sleep(); while it is false, rescan() and rescanRunnable do
     * nothing.
     */
    boolean scanRequested = false;

    /**
     * Set only when sleep() is called while CONNECTED, which keeps the GATT open; start() clears
     * it and restarts the session.
     */
    private boolean sleeping = false;

    private final Runnable rescanRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-checks the flag when it runs, because sleep() may have cleared it after the
            // runnable was posted.
            if (scanRequested) rescan();
        }
    };

    private BleManager(Context context) {
        // Keeps the application context, because this singleton lives as long as the process.
        this.context = context.getApplicationContext();

        // Main-looper handler shared with the scanners, GattCallbackHandler and GattQueue; GATT
        // callbacks are reposted here.
        this.handler = new Handler(Looper.getMainLooper());

        BluetoothRestarter restarter = new BluetoothRestarter(this);

        // Both scanner variants share one restarter with the callback handler, and each reports
        // its start and stop outcome to it.
        if (Secrets.isLollipopOrNewer) {
            this.scanner = new BleScanner2(this, restarter);
        } else {
            this.scanner = new LegacyScanner(this, restarter);
        }

        this.gattCallback = new GattCallbackHandler(this, restarter);

        workerThread = new PuffThread(new PuffDao(context));
        workerThread.start();
        workerThread.getLooper();
    }

    /**
     * The context is used only by the first call, which builds the instance; later calls ignore
     * it.
     */
    public static BleManager getInstance(Context context) {
        BleManager k = instance;
        if (k == null) {
            synchronized (lock) {
                k = instance;
                if (k == null) {
                    k = new BleManager(context);
                    instance = k;
                }
            }
        }
        return k;
    }

    public void start() {
        scanRequested = true;

        Logger.info(TAG, "start");
        if (isBluetoothEnabled()) {

            // With no GATT there is no connection, so a scan starts; with a sleeping connection
            // the session restarts immediately (delay 0).
            if (gatt == null) {
                rescan();
            } else if (state == ConnectionState.CONNECTED && sleeping) {
                sleeping = false;
                if (getDiscovery() != null) getDiscovery().scheduleStart(0L);
                sleeping = false;
            }

            // The location tracker starts only when Bluetooth is enabled.
            ObdarixApp.getInstance().getLocationTracker().start();
        }
    }

    /**
     * Tears down in this order: cancels the pending rescan, stops any scan, cancels the connect
     * timeout and stops the session and queue, sets DISCONNECTED, then closes the GATT.
     */
    public void fullStop() {
        Logger.info(TAG, "fullStop");
        handler.removeCallbacks(rescanRunnable);
        scanner.stopScanning();

        gattCallback.stop();

        setState(ConnectionState.DISCONNECTED);
        sleeping = false;

        if (gatt != null) {
            try {
                gatt.close();
            } catch (NullPointerException t) {
                // Clears the GATT before rethrowing so that later calls do not close it again;
                // handleConnectionState catches this BleException.
                gatt = null;
                throw new BleException(t);
            }

            gatt = null;
        }
    }

    /**
     * CONNECTING or SCANNING leads to a full teardown; CONNECTED keeps the GATT but stops scanning
     * and the session; in DISCONNECTED only the flag changes.
     */
    public void sleep() {
        scanRequested = false;

        if (state == ConnectionState.CONNECTING || state == ConnectionState.SCANNING) {
            fullStop();
        } else if (state == ConnectionState.CONNECTED) {
            Logger.info(TAG, "sleeping");
            scanner.stopScanning();

            if (getDiscovery() != null) getDiscovery().stop();

            sleeping = true;
        }
    }


    /**
     * Replaces any pending rescan, so calling scheduleRescan(3000) twice leaves one run, 3 s after
     * the second call; nothing is posted unless scanning was requested.
     */
    public void scheduleRescan(long whenMillis) {
        handler.removeCallbacks(rescanRunnable);

        if (scanRequested) handler.postDelayed(rescanRunnable, whenMillis);
    }

    /**
     * Returns true only when a scan really starts; it returns false when no scan was requested or
     * when Bluetooth is off, and the second case also posts BluetoothDisabledEvent.
     */
    public boolean rescan() {
        Logger.info(TAG, "rescan called");

        if (scanRequested) {
            if (state != ConnectionState.DISCONNECTED) fullStop();

            // startScanning throws when Bluetooth is off, so this check must come first.
            if (isBluetoothEnabled()) {
                scanner.startScanning();
                return true;
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new BluetoothDisabledEvent());
            }
        }
        return false;
    }

    /**
     * Tears down any earlier connection first; GattCallbackHandler.connect sets CONNECTING and
     * arms the 40 s timeout.
     */
    public void connect(BluetoothDevice device) {
        fullStop();

        gatt = gattCallback.connect(device, context);
    }

    void setState(ConnectionState state) {
        if (this.state != state) {
            this.state = state;

            de.greenrobot.event.EventBus.getDefault().post(new StateChangeEvent(this.state));
        }
    }

    boolean isSleeping() {
        return sleeping;
    }

    Handler getHandler() {
        return handler;
    }

    Context getContext() {
        return context;
    }

    /**
     * Fetched lazily; if there is no BluetoothManager it stays null and the lookup is tried again
     * on the next call.
     */
    BluetoothAdapter getAdapter() {
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) adapter = manager.getAdapter();
        }
        return adapter;
    }

    BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * The session user id; scheduleCheck skips ids of 0 or below.
     */
    long getUserId() {
        return SessionManager.getUserId();
    }

    public PuffThread getWorkerThread() {
        return workerThread;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter a = getAdapter();
        return a != null && a.isEnabled();
    }

    public ConnectionState getState() {
        return state;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Null until the first successful service discovery.
     */
    public DeviceSession getDiscovery() {
        return gattCallback.getDiscovery();
    }

}
