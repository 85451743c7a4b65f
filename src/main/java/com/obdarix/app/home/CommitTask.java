/*
 * Runs when the counter's delay ends and commits the snapshot, count and position the holder last
 * remembered.
 */
package com.obdarix.app.home;

class CommitTask implements Runnable {
    final CigsCounterHolder owner;

    CommitTask(CigsCounterHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.commitUpdate(owner.lastSnapshot, owner.lastCount, owner.lastPosition);
        // A null snapshot keeps scheduleCommit from committing it again.
        owner.lastSnapshot = null;
        owner.lastCount = 0;
        owner.lastPosition = -1;
    }
}
