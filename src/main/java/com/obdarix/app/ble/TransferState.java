/*
 * Tracks one transfer: the next block index and byte offset, the block total, timer ticks and
 * elapsed milliseconds. reset zeroes everything but the total, which it sets.
 */
package com.obdarix.app.ble;

class TransferState {
	final OadUpdater owner;
	 
	int blockOffset;
    short blockIndex, totalBlocks;
    int elapsedMs, ticks;
	 
	TransferState(OadUpdater owner) {
        this.owner = owner;

        blockOffset = 0;
        blockIndex = 0;
        totalBlocks = 0;
        elapsedMs = 0;
        ticks = 0;
    }
	
	void reset(short totals) {
        blockOffset = 0;
        blockIndex = 0;
        elapsedMs = 0;
        ticks = 0;
        totalBlocks = totals;
    }
}
