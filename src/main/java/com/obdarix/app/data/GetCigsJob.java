package com.obdarix.app.data;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

/**
 * Fetches the user's real-cigarette counts of a date range and stores them locally.
 */
public class GetCigsJob extends ServiceTask {

    /**
     * One day's count as the server sends it.
     */
    public static class RCig {
        @SerializedName("date")
        public String date;

        @SerializedName("nb")
        public int nb;
    }

    private final long userId;
    private final String from;
    private final String to;

    public GetCigsJob(long userId, LocalDate from, LocalDate to) {
        super(new com.path.android.jobqueue.Params(900).requireNetwork());
        this.userId = userId;
        this.from = DateUtils2.dateFormat.print(from);
        this.to = DateUtils2.dateFormat.print(to);
    }

    @Override
    protected void execute(ObdarixService service) {
        CigaretteStore store = new CigaretteStore(ObdarixApp.getInstance());
        for (RCig cig : service.getRCigs(from, to)) {
            store.saveCount(userId, DateUtils2.parseDate(cig.date), cig.nb);
        }
    }
}
