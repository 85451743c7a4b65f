package com.obdarix.app.home;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;
import com.obdarix.app.data.UpdateCigsJob;
import com.obdarix.app.util.DateUtils2;

/***
 * Holder for the cigs counter of a day.
 */
public class CigsCounterHolder extends BaseCard {

    /**
     * Snapshot that the next click will commit. It is set by bind, either from the "date" field or
     * from the counter event at this position.
     */
    private org.joda.time.LocalDate pendingSnapshot;
    /**
     * lastSnapshot, lastCount and lastPosition are captured by the latest click. CommitTask reads
     * them and then resets them.
     */
    org.joda.time.LocalDate lastSnapshot;

    int cigCount = 0;
    int lastCount;

    int lastPosition;

    /**
     * Built without a Looper, so it posts to the thread that constructs the holder.
     */
    private final Handler handler = new Handler();
    private final Runnable commitTask = new CommitTask(this);

    private final TextView cigsText;

    public CigsCounterHolder(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        Button minus = (Button) itemView.findViewById(R.id.nav_cigs_minus);
        Button plus = (Button) itemView.findViewById(R.id.nav_cigs_plus);
        cigsText = (TextView) itemView.findViewById(R.id.nav_real_cigs_num);
        minus.setOnClickListener(new MinusClickListener(this));
        plus.setOnClickListener(new PlusClickListener(this));
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        // If there is no date and the event here is not "HowManyRcigs", pendingSnapshot keeps its
        // value from the previous bind.
        DateData d = getGson().fromJson(data, DateData.class);
        // The snapshot is taken from the given date when there is one.
        if (d.date != null) {
            pendingSnapshot = DateUtils2.parseDate(d.date);

        } else {

            // Otherwise it is derived from the date of the cigs counter event at this position.
            int position = getPosition();
            Event e = getAdapter().getEventAt(position);
            if (e != null && e.getTemplate().equals("HowManyRcigs")) {
                pendingSnapshot = e.getDate().toLocalDate().minusDays(1);
            }
        }
        // Every bind restarts the visible count at zero, even while a commit for the previous
        // snapshot is still waiting.
        cigCount = 0;
        cigsText.setText(String.valueOf(cigCount));

    }

    /**
     * Debounces clicks. Each click cancels the waiting commit and reposts it 3000 ms later, so a
     * burst of clicks commits only the last count. If the snapshot changed since the last click,
     * the old snapshot's count is committed at once so it is not lost.
     */
    final void scheduleCommit() {
        cigsText.setText(String.valueOf(cigCount));

        handler.removeCallbacks(commitTask);

        if (lastSnapshot != null) {
            // Case of switching to a new snapshot: we update the last if necessary.
            if (!lastSnapshot.equals(pendingSnapshot)) {
                commitUpdate(lastSnapshot, lastCount, lastPosition);
            }
        }

        // Captured after the flush above, so that flush still uses the old values.
        lastSnapshot = pendingSnapshot;
        lastCount = cigCount;
        lastPosition = getPosition();
        handler.postDelayed(commitTask, 3000);
    }

    /**
     * With a null snapshot no job is made, but the event is still removed and the action is
     * tracked. The position was captured at click time, so its type is checked again.
     */
    void commitUpdate(org.joda.time.LocalDate pendingSnapshot, int cigCount, int position) {

        // Create the corresponding job.
        if (pendingSnapshot != null) {
            UpdateCigsJob.scheduleCigsUpdate(getUserId(), pendingSnapshot, cigCount);
        }
        // Remove the event only if the one at this position is still a cigs counter.
        Event e = getAdapter().getEventAt(position);
        if (e != null && e.getTemplate().equals("HowManyRcigs")) {
            getAdapter().removeEventAt(position);
        }
        trackAction("action_howManyRcigs_update");
    }

}
