/*
 * Updates a device's firmware over the air by streaming an image, block by block, to a GATT
 * service. start() stops the device session and asks the identify characteristic for the current
 * header, which onRead parses into currentHeader. acceptHeader then parses the new image, checks
 * that it targets the other image type, and startProgramming writes its header and starts a timer.
 * Each tick sends one 16-byte block and about once a second reports progress, until finish() stops
 * the timer, posts the result and stores a failure flag.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import de.greenrobot.event.EventBus;

import com.obdarix.app.R;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OadUpdater {
    private final BleManager connection;
    private final GattQueue client;

    private static final String tag = OadUpdater.class.getSimpleName();
    private static final UUID oadServiceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private BluetoothGattCharacteristic identifyChar = null, blockChar = null;
    private final ImageHeader currentHeader = new ImageHeader(this), newHeader = new ImageHeader(this);
    /**
     * Holds the whole new image; acceptHeader rejects images larger than this 256 KiB buffer.
     */
    private final byte[] imageBuffer = new byte[256 * 1024];
    
    // this is 2 bytes of index + a 16 byte block
    private final byte[] blockBuffer = new byte[18];
    
    /**
     * Set by startProgramming and cleared by finish; ticks do nothing while it is false, and a
     * second startProgramming is ignored while it is true.
     */
    boolean programming = false;
    TransferState progress = new TransferState(this);
    
    private ScheduledExecutorService scheduler;
	/**
	 * remainingSecs and timeCorrection carry the smoothed time estimate from one reportProgress
	 * call to the next; durationSecs is the expected total computed in acceptHeader.
	 */
	private int remainingSecs, timeCorrection, durationSecs;
    
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructed
     * this updater, and timer ticks run there.
     */
    final Handler handler = new Handler();
    
    /**
     * True only after finish saw every block sent; cleared again by start and acceptHeader.
     */
    private boolean complete = false;
	
	public OadUpdater(BleManager connection, GattQueue client) {
		this.connection = connection;
        this.client = client;
    }



	public boolean isConnected() {
        return connection.getGatt() != null;
    }



	/**
	 * Returns false and does nothing if there is no discovery session, no GATT connection, or no
	 * OAD characteristics. Otherwise it stops the session, clears pending GATT operations and
	 * queues the header request, returning true before any of it has run.
	 */
	public boolean start() {
	    DeviceSession device = connection.getDiscovery();
	    if(device == null) {
	        // no device
	        return false;
	    }
	    
	    complete = false;
	    
	    if(!isConnected()) {
	    	return false;
	    }
	    
	    if(!hasOadChars()) {
            discoverChars();
        }

        if(!hasOadChars()) {
            Logger.error(tag, "no OAD chars");
            return false;
        }
        
        device.stop();
        
        // Drops operations still queued for the stopped session, so the OAD operations below run
        // next.
        client.reset();

        // Sessions of protocol 32 and later queue characteristic 7's descriptor with true during
        // their setup; here it is written with false before the OAD traffic.
        if(device.getProtocolVersion() >= 32) {
            client.enqueue(GattOperation.descriptor(device.getCharacteristics().get(7), false));
        }
        
        // Writes the identify descriptor, then 0 and 1 to the characteristic; onRead parses the
        // header when this characteristic is read.
        client.enqueue(GattOperation.descriptor(identifyChar, true));
        client.enqueue(GattOperation.write(identifyChar, new byte[] {0}));
        client.enqueue(GattOperation.write(identifyChar, new byte[] {1}));
        return true;
	}
	
	public boolean isProgramming() {
	    return programming;
	}
	
	public boolean isComplete() {
	    return complete;
	}



	/**
	 * Both characteristics must be known; discoverChars can leave them null.
	 */
	private boolean hasOadChars() {
        return identifyChar != null && blockChar != null;
    }
	
	/**
	 * Scans the connected GATT for the OAD service and takes its characteristics only when there
	 * are exactly two: the first as identify, the second as block. Otherwise the fields keep their
	 * earlier values.
	 */
	private void discoverChars() {
        for(BluetoothGattService service : connection.getGatt().getServices()) {
            if(service.getUuid().equals(oadServiceUuid)) {
                List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                if(chars.size() == 2) {
                    identifyChar = chars.get(0);
                    blockChar = chars.get(1);
                }
            }
        }
    }

	/**
	 * Parses a read of the identify characteristic: little-endian version in bytes 0–1 and block
	 * count in bytes 2–3, with type B for an odd version and A for an even one. Values shorter
	 * than four bytes post an error instead, and reads during programming are only logged. E.g. 03
	 * 00 00 10 gives version 3, type B, count 4096.
	 */
	void onRead(BluetoothGattCharacteristic c) {
	    if(hasOadChars() && c.getUuid().equals(identifyChar.getUuid())) {
	    	String v = AppUtils.toHexWithCase(c.getValue(), false);
            Logger.info(tag, "read header " + v);
            if (!programming) {
                if(c.getValue().length >= 4) {
                    currentHeader.imageVersion = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0).shortValue();
                    currentHeader.type = (currentHeader.imageVersion & 1) == 1 ? 'B' : 'A';
                    currentHeader.blockCount = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2).shortValue();
                    EventBus.getDefault().post(new CharValue(currentHeader.type));
                } else {
                    EventBus.getDefault().post(new StatusPair(false, R.string.firmware_error2));
                }
	        }
        }
    }
	
	/**
	 * Only logs write acknowledgements; block pacing comes from the timer, not from these
	 * callbacks.
	 */
	void onWrite(BluetoothGattCharacteristic c) {
		if(hasOadChars()) {
			byte[] bytes = c.getValue();
		    if(c.getUuid().equals(identifyChar.getUuid())) {
		        Logger.info(tag, "wrote identify " + (bytes != null ? AppUtils.toHexWithCase(bytes, false) : "null"));
		    } else if(c.getUuid().equals(blockChar.getUuid())) {
		        Logger.info(tag, "wrote " + (bytes != null ? AppUtils.toHexWithCase(bytes, false) : "null"));
		    }
		}
	}

    

    /**
     * Copies the image, parses its header from bytes 4–11, and starts programming only when the
     * device reports the other type (A replaced by B, or B by A). Returns false for images under
     * 12 bytes, images larger than the buffer, or any other type pairing. interval is the delay in
     * milliseconds between block writes.
     */
    public boolean acceptHeader(byte[] image, int interval) {
        complete = false;
        if(image.length < 12 || image.length > imageBuffer.length) {
            Logger.error(tag,"size was " + image.length);
            return false;
        }
        System.arraycopy(image, 0, imageBuffer, 0, image.length);

        // Little-endian 16-bit fields: version in bytes 4–5, count in bytes 6–7. The low byte is
        // masked so that its sign bit does not subtract from the high byte.
        newHeader.imageVersion = (short) ((imageBuffer[5] << 8) + (imageBuffer[4] & 0xFF));
        newHeader.blockCount = (short) ((imageBuffer[7] << 8) + (imageBuffer[6] & 0xFF));
        newHeader.type = (newHeader.imageVersion & 1) == 1 ? 'B' : 'A';
        System.arraycopy(imageBuffer, 8, newHeader.imageUid, 0, 4);
        
        Logger.info(tag,currentHeader.type + " to " + newHeader.type);

        if(newHeader.type == 'B' && currentHeader.type != 'A') {
            return false;
        } else if(newHeader.type == 'A' && currentHeader.type != 'B') {
            return false;
        } else {
        	// startProgramming sends blockCount / 4 blocks, one per interval; e.g. 4096 at 20 ms
        	// gives 4096 × 20 × 4 / 16 / 1000 = 20 seconds.
        	durationSecs = newHeader.blockCount * interval * 4 / 16 / 1000;
        	Logger.info(tag, "duration secs: " + durationSecs);
            startProgramming(interval);
            return true;
        }
    }
    
    /**
     * Writes the new header to the identify characteristic, sizes the transfer at blockCount / 4
     * blocks, and starts a timer that first fires after 120 ms and then every intervalMs.
     */
    private void startProgramming(final int intervalMs) {
    	if (programming) {
    		return;
    	}
    	programming = true;
        Logger.info(tag, "start programming");
        // Version and block count go in little-endian, followed by the four UID bytes; the last
        // four bytes stay zero.
        byte[] identifyData = new byte[12];
        identifyData[0] = (byte) (newHeader.imageVersion & 0xFF);
        identifyData[1] = (byte) (newHeader.imageVersion >> 8);
        identifyData[2] = (byte) (newHeader.blockCount & 0xFF);
        identifyData[3] = (byte) (newHeader.blockCount >> 8);
        System.arraycopy(newHeader.imageUid, 0, identifyData, 4, 4);
        identifyChar.setValue(identifyData);
        client.enqueue(GattOperation.write(identifyChar, identifyData));

        progress.reset((short) (newHeader.blockCount / 4));
	    
        // The scheduler thread only posts to handler, so block writes and progress updates run one
        // at a time on handler's thread.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
			public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (programming) {
                            progress.ticks++;
                            progress.elapsedMs += intervalMs;
                            // Ticks per second, so progress is reported about once a second; e.g.
                            // 20 ms gives 50.
                            final int sleepCycles = 1000 / intervalMs;
                            if(progress.ticks % sleepCycles == 0) {
                                reportProgress();
                            }
                            sendNextBlock();
                        }
                    }
                });
            }
        }, 120, intervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes the next block, or calls finish once every block has gone out or the GATT connection
     * is gone.
     */
    final void sendNextBlock() {
    	boolean done = progress.blockIndex >= progress.totalBlocks || !isConnected();
    	if(!done) {
            writeBlock();
        } else {
            finish();
        }
    }

    /**
     * Packs the little-endian block index and the next 16 image bytes and writes them directly
     * through the GATT, bypassing the queue. Index and offset advance only when
     * writeCharacteristic accepts the write, so a refused write repeats the same block on the next
     * tick.
     */
    private void writeBlock() {
        blockBuffer[0] = (byte) (progress.blockIndex & 0xFF);
        blockBuffer[1] = (byte) (progress.blockIndex >> 8);
        System.arraycopy(imageBuffer, progress.blockOffset, blockBuffer, 2, 16);
        blockChar.setValue(blockBuffer);
        if(connection.getGatt().writeCharacteristic(blockChar)) {
            progress.blockIndex++;
            progress.blockOffset += 16;
        }
    }
    
    /**
     * Logs elapsed time and throughput, then posts the percentage done and an estimate of the
     * seconds left. For the first five seconds the estimate is the expected duration minus elapsed
     * time. After that it counts down by one per call and moves toward the rate-based figure by a
     * tenth of the current gap plus a tenth of the accumulated gap.
     */
    final void reportProgress() {
    	int secs = progress.elapsedMs / 1000;
        int bps = secs > 0 ? progress.blockOffset / secs : 0;
        String msg = String.format("Time: %d / %d sec", secs, durationSecs) +
                        String.format("    Bytes: %d (%d/sec)", progress.blockOffset, bps);
        Logger.info(tag, msg);

		int percent = progress.blockIndex * 100 / progress.totalBlocks;
		
		if (secs < 5) {
			// too early to estimate, use the expected duration
			remainingSecs = durationSecs - secs;
			timeCorrection = 0;
		} else {
			remainingSecs--;
			// Extrapolates from progress so far; e.g. 10 s at 25 % gives 30 s left. If the last
			// estimate was 11 (10 after the decrement) and timeCorrection was 0, the gap of 20
			// makes timeCorrection 20 and the new estimate 10 + 2 + 2 = 14.
			int actualRemaining = (int) (secs * 100f / percent) - secs;
			int remainingDifference = actualRemaining - remainingSecs;
			timeCorrection += remainingDifference;
			remainingSecs = (int) (remainingSecs + remainingDifference * 0.1 + timeCorrection * 0.1);
		}
		
		EventBus.getDefault().post(new ProgressEvent(percent, remainingSecs));
    }

    /**
     * Does nothing unless programming. Otherwise it stops the timer and posts success only if
     * exactly totalBlocks were written, setting complete to match. It saves the opposite as
     * "failure" in the "firmware" preferences and turns the device lights off.
     */
    public void finish() {
    	if(programming) {
    		programming = false;
    		if(scheduler != null) {
    			scheduler.shutdown();
    			scheduler = null;
    		}
            if(progress.blockIndex == progress.totalBlocks) {
            	EventBus.getDefault().post(new StatusPair(true, 0));
                Logger.warning(tag,"Programming complete!\n");
                complete = true;
            } else {
            	EventBus.getDefault().post(new StatusPair(false, R.string.firmware_error));
                Logger.warning(tag,"Programming cancelled\n");
                complete = false;
            }
            SharedPreferences prefs = connection.getContext().getSharedPreferences("firmware", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("failure", !complete).apply();
            
            DeviceSession device = connection.getDiscovery();
            if(device != null) {
                device.turnLightsOff();
            }
    	}
    }
}
