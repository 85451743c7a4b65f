// Stand-in for the puff-counting device (the e-cigarette's Bluetooth LE side); not its firmware.
package com.obdarix.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A device as the app's handlers expect it (shared/notes/ble-data.md, "Device protocol"); puff
 * records in data.PuffBuilder's layouts (V2 below protocol 34, V3 from 34).
 * <ul>
 * <li>{@code new PuffDevice(name, mac, version)}: version 20-23 legacy, 32-33 V32 (9
 * characteristics), 34-35 V34 (7; {@link #layout} changes it). The public fields are its state:
 * settings, battery, clock offset, stored puffs, OAD image; {@link #log} lists every write
 * ("fff3:19").</li>
 * <li>{@link #puff}, {@link #message}: what the user does with it; a linked app is told (fff7).</li>
 * <li>{@link #advertisement()}, {@link #services()}: what a scan and service discovery see.</li>
 * <li>{@link #attach}: put between the platform's GATT client and the app's callback; answers the
 * app's reads/writes/descriptors, sends notifications, connects (unless !{@link #connectable}).
 * {@link #disconnect()} drops the link, {@link #unlink()} follows the app's close. {@link #failStatus} answers every operation with an error,
 * {@link #corrupt} sends unreadable puff records,
 * {@link #acceptsBond} is for the platform's bonding.</li>
 * <li>OAD service f000ffc0: identify (notifies the running header after 00/01 or a refused
 * header) and block; after the last block the new image runs and the device restarts.</li>
 * </ul>
 * Everything runs on the main looper, as the platform's callbacks do.
 */
public class PuffDevice {
    public static final String BASE = "-0000-1000-8000-00805f9b34fb";
    public static final UUID SERVICE = UUID.fromString("0000fff0" + BASE);
    public static final UUID CCC = UUID.fromString("00002902" + BASE);
    public static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private static final long EPOCH_2000 = 946684800L;

    public final String name, address;
    public int version;
    public int layout;
    public boolean connectable = true, acceptsBond = true, corrupt;
    public int failStatus;
    /** Device clock minus phone clock. */
    public long clockOffsetMs;
    /** Settings: twist as the app counts it (3000-5000), power, raw alarm, hardware minor, turn-off nibble. */
    public int twist = 3300, power = 8000, alarm, hwMinor = 2, turnOff = 4, maxDuration = 10, maxTemp = 200;
    public int battery = 80, batteryMv = 3900, batteryMaxMv = 4150, batteryMinMv = 3500, impedance = 1800;
    public boolean batteryFull;
    /** Stored puffs, oldest first: {device time ms, duration ms}. */
    public final List<long[]> puffs = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    /** OAD: running image version (low bit 1 = image B) and size in 4-byte words; last image received. */
    public int imageVersion = 21 << 1, imageWords = 4096;
    public byte[] image;
    public boolean authenticated;

    private List<BluetoothGattService> services;
    private final Set<String> notifying = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random(7);
    private Link link;
    private byte[] line = {2}, expectedAuth;
    private int cursor, message, newVersion, blocks, received;

    public PuffDevice(String name, String address, int version) {
        this.name = name;
        this.address = address;
        this.version = version;
        this.layout = version >= 34 ? 7 : 9;
    }

    /** Records a puff made secondsAgo, stamped by the device clock. */
    public void puff(int secondsAgo, int durationMs) {
        puffs.add(new long[]{now() - secondsAgo * 1000L, durationMs});
        if (version >= 32) {
            notify7(version >= 34 ? 0x20 : puffs.size());
        }
    }

    /** A V34 message on fff7 (0x20-0x2F: new puffs; others the app shows). */
    public void message(int value) {
        notify7(value);
    }

    /** Flags, the 16-bit service 0xfff0 and the complete local name. */
    public byte[] advertisement() {
        byte[] n = name.getBytes();
        byte[] ad = new byte[7 + 2 + n.length];
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, (byte) 0xf0, (byte) 0xff, (byte) (n.length + 1), 9}, 0, ad, 0, 9);
        System.arraycopy(n, 0, ad, 9, n.length);
        return ad;
    }

    public List<BluetoothGattService> services() {
        if (services == null) {
            services = new ArrayList<>();
            BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (char k : (layout == 7 ? "1345678" : "123456789").toCharArray()) {
                int props = 2 | 8;
                if (k == '2' && version < 32 || k == '3') props = 8;
                if (k == '5' || k == '6') props = 2;
                if (k == '7') props = 2 | 16;
                s.addCharacteristic(characteristic(UUID.fromString("0000fff" + k + BASE), props));
            }
            BluetoothGattService oad = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            oad.addCharacteristic(characteristic(IDENTIFY, 4 | 8 | 16));
            oad.addCharacteristic(characteristic(BLOCK, 4 | 8));
            services.add(s);
            services.add(oad);
        }
        return services;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props, 1 | 16);
        c.setValue(new byte[1]);
        if ((props & 16) != 0) c.addDescriptor(new BluetoothGattDescriptor(CCC, 1 | 16));
        return c;
    }

    /** Returns the callback the platform should call; the device answers through app. */
    public BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        link = new Link(gatt, app);
        authenticated = false;
        notifying.clear();
        if (connectable) {
            final Link l = link;
            main.post(new Runnable() {
                @Override public void run() {
                    l.app.onConnectionStateChange(l.gatt, 0, BluetoothProfile.STATE_CONNECTED);
                }
            });
        }
        return link;
    }

    /** The app closed its side: the link is gone without a callback. */
    public void unlink() {
        link = null;
    }

    public boolean isLinked() {
        return link != null;
    }

    public void disconnect() {
        final Link l = link;
        link = null;
        if (l != null) {
            main.post(new Runnable() {
                @Override public void run() {
                    l.app.onConnectionStateChange(l.gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    private static String key(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }

    private void notify7(int value) {
        message = value;
        if (notifying.contains("fff7")) send(find("fff7"), le(value, 2));
    }

    private BluetoothGattCharacteristic find(String key) {
        for (BluetoothGattService s : services()) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) if (key(c.getUuid()).equals(key)) return c;
        }
        return null;
    }

    private void send(final BluetoothGattCharacteristic c, final byte[] value) {
        final Link l = link;
        if (l == null || c == null) return;
        main.postDelayed(new Runnable() {
            @Override public void run() {
                if (link == l) {
                    c.setValue(value);
                    l.app.onCharacteristicChanged(l.gatt, c);
                }
            }
        }, 10);
    }

    private byte[] read(String key) {
        switch (key) {
            case "fff1": return clock();
            case "fff2": return new byte[]{(byte) ((twist - 3000) / 100 + 64)};
            case "fff4": return new byte[]{(byte) battery};
            case "fff5": return line;
            case "fff6": return new byte[]{(byte) version};
            case "fff7": return le(version < 32 ? puffs.size() : message, 2);
            case "fff8": return challenge();
            case "fff9": return le(alarm, 2);
            default: return header();
        }
    }

    private int write(String key, byte[] v) {
        StringBuilder hex = new StringBuilder(key).append(':');
        for (byte b : v) hex.append(String.format("%02x", b));
        log.add(hex.toString());
        switch (key) {
            case "fff1":
                clockOffsetMs = (v.length >= 7 ? utc(v) : (EPOCH_2000 + (le(v, 0, 4) & 0xffffffffL)) * 1000) - System.currentTimeMillis();
                break;
            case "fff2": twist = ((v[0] & 0xff) - 64) * 100 + 3000; break;
            case "fff3":
                if (version >= 32 && !authenticated) return 5;
                command(v[0] & 0xff);
                break;
            case "fff4":
                int value = le(v, 1, 2);
                if (v[0] == 7) alarm = value;
                if (v[0] == 8) twist = value;
                if (v[0] == 9) power = value;
                break;
            case "fff8":
                authenticated = version < 34 ? new String(v).equals(v32Token())
                        : expectedAuth != null && java.util.Arrays.equals(v, expectedAuth);
                return authenticated ? 0 : 5;
            case "fff9": alarm = le(v, 0, 2); break;
            case "ffc1": identify(v); break;
            case "ffc2": block(v); break;
        }
        return 0;
    }

    private void command(int c) {
        if (c >= 0x90 && c <= 0x9f) turnOff = c & 0x0f;
        switch (c) {
            case 0x00: cursor = 0; line = legacyLine(); break;
            case 0x01:
                if (version < 32) {
                    cursor++;
                    line = legacyLine();
                } else {
                    line = puffs.isEmpty() ? end() : record(puffs.remove(0));
                }
                break;
            case 0x02: puffs.clear(); break;
            case 0x05:
                line = version >= 34 ? new byte[]{5, (byte) puffs.size(), (byte) (puffs.size() >> 8)}
                        : new byte[]{'N', 'B', 0, 'O', 'F', 0, 0, 0, 0, 0, 0, 0, 0, (byte) (puffs.size() >> 8), (byte) puffs.size()};
                break;
            case 0x06:
                line = concat(new byte[]{6, (byte) hwMinor, (byte) turnOff, (byte) maxDuration}, le(maxTemp, 2),
                        new byte[2], le(alarm, 2), le(twist, 2), le(power, 2), new byte[2]);
                break;
            case 0x07:
                long s = now() / 1000 - EPOCH_2000;
                line = concat(new byte[]{7}, le(batteryMv, 2), le((int) s - 86400, 4), le(batteryMaxMv, 2),
                        le((int) s - 7200, 4), le(batteryMinMv, 2), new byte[]{(byte) (batteryFull ? 1 : 0)});
                break;
            case 0x80: puffs.clear(); line = end(); break;
        }
    }

    private byte[] legacyLine() {
        return cursor < puffs.size() ? record(puffs.get(cursor)) : end();
    }

    private byte[] end() {
        return version >= 34 ? new byte[]{2} : version >= 32 ? "OVER".getBytes()
                : new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    }

    private byte[] record(long[] puff) {
        if (corrupt) return new byte[]{1, (byte) 0xee};
        int d = (int) puff[1];
        if (version >= 34) {
            return concat(new byte[]{1}, le((int) (puff[0] / 1000 - EPOCH_2000), 4), le(d, 2), le(impedance, 2));
        }
        return concat(utc(puff[0]), new byte[]{(byte) (d >> 8), (byte) d, (byte) (impedance >> 8), (byte) impedance});
    }

    private byte[] clock() {
        return version >= 34 ? le((int) (now() / 1000 - EPOCH_2000), 4) : utc(now());
    }

    private static byte[] utc(long ms) {
        java.util.Calendar t = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.setTimeInMillis(ms);
        int y = t.get(java.util.Calendar.YEAR);
        return new byte[]{(byte) t.get(java.util.Calendar.SECOND), (byte) t.get(java.util.Calendar.MINUTE),
                (byte) t.get(java.util.Calendar.HOUR_OF_DAY), (byte) (t.get(java.util.Calendar.DAY_OF_MONTH) - 1),
                (byte) t.get(java.util.Calendar.MONTH), (byte) (y >> 8), (byte) y};
    }

    private static long utc(byte[] v) {
        java.util.Calendar t = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.clear();
        t.set(((v[5] & 0xff) << 8) + (v[6] & 0xff), v[4], v[3] + 1, v[2], v[1], v[0]);
        return t.getTimeInMillis();
    }

    /** V34 challenge; the answer is AES(key 1, AES⁻¹(key 2, challenge) - 1) with the keys the app holds. */
    private byte[] challenge() {
        byte[] challenge = new byte[16];
        random.nextBytes(challenge);
        try {
            byte[] plain = aes(Cipher.DECRYPT_MODE, appKey("alternateKey"), challenge);
            for (int i = 0; i < plain.length; i++) plain[i]--;
            expectedAuth = aes(Cipher.ENCRYPT_MODE, appKey("sharedKey"), plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return challenge;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] appKey(String field) throws Exception {
        java.lang.reflect.Field f = Class.forName("com.obdarix.app.ble.ProtocolV34").getDeclaredField(field);
        f.setAccessible(true);
        return new String((char[]) f.get(null)).getBytes();
    }

    /** V32: the ASCII decimal of 96 x the app's hex app_version. */
    private static String v32Token() {
        android.content.Context app = com.obdarix.app.ObdarixApp.getInstance();
        return Integer.toString(96 * Integer.parseInt(app.getString(com.obdarix.app.R.string.app_version), 16));
    }

    private byte[] header() {
        return concat(le(imageVersion, 2), le(imageWords, 2));
    }

    /** A write naming the running image (a query or a header for it) is answered with its header. */
    private void identify(byte[] v) {
        if ((v[0] & 1) == (imageVersion & 1)) {
            send(find("ffc1"), header());
        } else if (v.length >= 12) {
            newVersion = le(v, 0, 2);
            blocks = le(v, 2, 2) / 4;
            image = new byte[blocks * 16];
            received = 0;
        }
    }

    private void block(byte[] v) {
        int index = le(v, 0, 2);
        if (image == null || v.length < 18 || index >= blocks) return;
        System.arraycopy(v, 2, image, index * 16, 16);
        if (++received == blocks) {
            imageVersion = newVersion;
            imageWords = blocks * 4;
            disconnect();
        }
    }

    private static byte[] le(int value, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    private static int le(byte[] v, int from, int n) {
        int value = 0;
        for (int i = n - 1; i >= 0; i--) value = (value << 8) | (v[from + i] & 0xff);
        return value;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }

    /** Sits where the platform calls the app: answers with the device's data, then tells the app. */
    class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        private boolean answers() {
            return link == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!answers()) return;
            if (failStatus == 0) c.setValue(read(key(c.getUuid())));
            app.onCharacteristicRead(g, c, failStatus);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!answers()) return;
            app.onCharacteristicWrite(g, c, failStatus != 0 ? failStatus : write(key(c.getUuid()), c.getValue()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (!answers()) return;
            String k = key(d.getCharacteristic().getUuid());
            if (failStatus == 0 && d.getValue()[0] != 0) notifying.add(k);
            else notifying.remove(k);
            app.onDescriptorWrite(g, d, failStatus);
        }
    }
}
