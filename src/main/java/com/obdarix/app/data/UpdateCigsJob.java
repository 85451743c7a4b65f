/*
 * Records one day's count of real cigarettes. scheduleCigsUpdate saves the count to CigaretteStore
 * on a background thread, then queues an UpdateCigsJob whose execute sends the count and date
 * through ObdarixService.updateRCigs. The local save comes first in that runnable.
 */
package com.obdarix.app.data;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

/**
 * Stores a day's real-cigarette count locally, then sends it to the server.
 */
public class UpdateCigsJob extends ServiceTask {

    private final String date;
    private final int count;

    public static void scheduleCigsUpdate(final long userId, final LocalDate date, final int count) {
        ObdarixApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                new CigaretteStore(ObdarixApp.getInstance()).saveCount(userId, date, count);
                ObdarixApp.getInstance().getJobManager().addJobInBackground(new UpdateCigsJob(date, count));
            }
        });
    }

    private UpdateCigsJob(LocalDate date, int count) {
        // Priority 900. The job queue holds this job until the network is available and keeps it
        // across restarts.
        super(new com.path.android.jobqueue.Params(900).requireNetwork().persist());
        // The date is formatted once here with DateUtils2.dateFormat, and that text is what
        // execute sends.
        this.date = DateUtils2.dateFormat.print(date);
        this.count = count;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.updateRCigs(count, date);
    }
}
