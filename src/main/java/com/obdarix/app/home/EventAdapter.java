/*
 * Feeds a RecyclerView with a paged list of events: a header at position 0, then two rows per
 * supported event (a time row, then the event's own row), then a loading row until the end of the
 * feed is reached. replaceEvents and appendEvents keep only events whose template EventRegistry
 * can handle, then notify the matching position ranges. Scroll state changes call checkLoadMore,
 * which asks the subclass's bindEvent for the next page once the last row is visible. A second
 * scroll listener moves a clipping layout at half the scroll distance.
 */
package com.obdarix.app.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.ui.view.ClippingRelativeLayout;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class EventAdapter extends RecyclerView.Adapter {

    public static final String TAG = EventAdapter.class.getSimpleName();

    private final SessionActivity activity;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    /**
     * Read from the activity's getSessionStart() once and handed to holders through getUserId.
     */
    private final long userId;

    /**
     * Null until setClippingLayout is called; updateClipping does nothing while it is null.
     */
    private ClippingRelativeLayout clippingLayout;

    /**
     * Only supported events are stored; event i occupies positions 2i+1 (time row) and 2i+2 (event
     * row).
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Whether the loading row is present; getItemCount() and getItemViewType(int) depend on it. It
     * only changes together with the matching notify call.
     */
    private boolean endReached = false;
    /**
     * Set when a page request starts and cleared only by appendEvents or showEndOfFeed; while
     * true, checkLoadMore starts no other request.
     */
    private boolean loadingMore = false;
    /**
     * Cursor of the last appended page; replaceEvents resets it to 0 and loadMoreEvents derives
     * the next request value from it.
     */
    private int eventsOffset = 0;

    /**
     * Pixels scrolled past the top; accumulated from dy while the header is off screen, and
     * recomputed from the header's top while it is attached.
     */
    int scrollOffset = 0;
    private boolean headerVisible;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEventHolder((EventViewHolder) holder, position);
    }

    public EventAdapter(SessionActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.userId = activity.getSessionStart();

        // Starts from AppUtils.isUsOrJpProfile on the stored profile of userId; setHeaderVisible
        // can change it later.
        headerVisible = AppUtils.isUsOrJpProfile(new ProfileStore(activity).getUserProfile(userId));
        // stable item ids
        setHasStableIds(true);

        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        ((android.support.v7.widget.SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
    }

    public void replaceEvents(List<Event> newEvents) {
        // Reset first, so a page requested after a replace counts from the start again.
        eventsOffset = 0;
        // An unchanged non-empty list skips all work; an empty list always goes through so the end
        // of the feed can be shown.
        if (newEvents.size() > 0 && eventsEqual(newEvents, events)) {
            Logger.debug(TAG, "events didn't change");
        } else {
            // update underlying data
            int beforeLength = events.size();
            events.clear();
            for (Event event : newEvents) {
                if (EventRegistry.hasHandler(event.getTemplate())) {
                    events.add(event);
                } else {
                    Logger.warning(TAG, "unsupported event: " + event.getTemplate());
                }
            }
            Logger.info(TAG, events.size() + " supported events of " + newEvents.size());

            // update adapter
            notifyItemRangeRemoved(1, beforeLength * 2);
            notifyItemRangeInserted(1, events.size() * 2);
            // Zero supported events, even when newEvents held only unsupported ones, ends the
            // feed; otherwise the loading row is restored.
            if (events.size() == 0) {
                showEndOfFeed();
            } else {
                hideEndOfFeed();
            }
            // Posted so the checks run after the RecyclerView has laid out the change and visible
            // positions are current.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                    updateClipping();
                }
            });
        }
    }

    /**
     * Compares as if newEvents had been filtered: unsupported templates are skipped and offset
     * walks the stored list. E.g. new [A, X unsupported, B] against stored [A, B] matches A at 0,
     * skips X, matches B at 1, and ends with offset 2 == size, so it is equal; running out of
     * stored events or leaving some unmatched gives false.
     */
    private static boolean eventsEqual(List<Event> newEvents, List<Event> events) {
        if (newEvents == events) return true;
        int offset = 0;
        for (int i = 0; i < newEvents.size(); i++) {
            if (offset >= events.size()) return false;
            Event newEvent = newEvents.get(i);
            if (!EventRegistry.hasHandler(newEvent.getTemplate()))
                continue;
            Event event = events.get(offset);
            if (!newEvent.equals(event))
                return false;
            offset++;
        }
        return offset == events.size();
    }

    /**
     * The offset becomes the cursor for the next load. An empty page ends the feed; a page with
     * only unsupported events adds no rows, and the posted check may start another load.
     */
    public void appendEvents(List<Event> newEvents, int offset) {
        this.eventsOffset = offset;
        loadingMore = false;
        if (newEvents.size() == 0) {
            showEndOfFeed();
        } else {
            // First position after the existing rows: header plus two per event, e.g. 3 events
            // give 7, where the loading row sat before it shifts down.
            int start = events.size() * 2 + 1;
            int added = 0;
            for (Event newEvent : newEvents) {
                if (EventRegistry.hasHandler(newEvent.getTemplate())) {
                    events.add(newEvent);
                    added++;
                } else {
                    Logger.warning(TAG, "unsupported event: " + newEvent.getTemplate());
                }
            }
            Logger.info(TAG, added + " added events; total: " + events.size());
            if (added > 0) {
                notifyItemRangeInserted(start, added * 2);
            }

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                    updateClipping();
                }
            });
        }
    }

    /**
     * Clears loadingMore even when the end is already reached; the removal notify and flag change
     * happen only once.
     */
    public void showEndOfFeed() {
        loadingMore = false;
        if (!isEndReached()) {
            // getItemCount() - 1 is taken before endReached is set, so it still points at the
            // loading row.
            notifyItemRemoved(getItemCount() - 1);
            endReached = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateClipping();
                }
            });
        }
    }

    private void hideEndOfFeed() {
        if (isEndReached()) {
            endReached = false;
            // After clearing the flag, getItemCount() - 1 is the position of the restored
            // loading row.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    protected boolean isEndReached() {
        return endReached;
    }

    /**
     * index = position - 1 and eventId = index / 2, so positions 1 and 2 give event 0 and 3 and 4
     * give event 1; the header and positions past the events, such as the loading row, give null.
     */
    protected Event getEventAt(int relativePosition) {
        int index = relativePosition - 1;
        int eventId = index / 2;
        if (index < 0 || eventId >= events.size())
            return null;
        return events.get(eventId);
    }

    /**
     * Accepts either row of a pair and removes the event through List.remove, which matches by
     * equals.
     */
    protected void removeEventAt(int position) {
        Event event = getEventAt(position);
        if (event != null && events.remove(event)) {
            // An even position is the event row, so it moves back to its time row and both rows go
            // together; e.g. 4 becomes 3 and rows 3 and 4 are removed.
            position = position % 2 == 0 ? position - 1 : position;
            notifyItemRangeRemoved(position, 2);

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateClipping();
                }
            });
        }
    }

    /**
     * Position 0 is the header, then each event takes a time row (odd position)
     * followed by its own row; the last position is the loading row until the end is reached.
     */
    @Override
    public int getItemViewType(int position) {
        // Types are -1 for the header, -2 for the loading row, 0 for a time row, and otherwise the
        // registry hash of the event's template.
        if (position == 0) {
            return -1;
        }
        // Checked before parity because the loading row always lands on an odd position: with n
        // events the count is 2n+2, so it sits at 2n+1 and would otherwise be taken for a time
        // row.
        if (!isEndReached() && position == getItemCount() - 1) {
            return -2;
        }
        if (position % 2 != 0) {
            return 0;
        } else {
            Event event = getEventAt(position);
            return EventRegistry.hashOf(event.getTemplate());
        }
    }

    public EventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        EventViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case -2:
                View footer = inflater.inflate(R.layout.event_loading_item, parent, false);
                viewHolder = new LoadingEventViewHolder(footer, this);
                break;
            case 0:
                View dateView = inflater.inflate(R.layout.event_time, parent, false);
                viewHolder = new TimeEventViewHolder(dateView, this);
                break;
            // Every type other than -2 and 0, the header's -1 included, is looked up in
            // EventRegistry.getHandler.
            default:
                viewHolder = EventRegistry.getHandler(viewType).createHolder(inflater, parent, this);
        }
        return viewHolder;
    }

    public void bindEventHolder(EventViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            Event event = getEventAt(position);
            ((TimeEventViewHolder) holder).setDateTime(event.getDate());
        } else if (viewType == -2) {
            // end of infinite scroll
        } else {
            Event event = getEventAt(position);
            // A failing bind is logged and reported to Crashlytics instead of thrown, so one bad
            // event does not stop the list from showing.
            try {
                holder.bind(event.getData());
            } catch (Exception e) {
                // Notify Crashlytics without allowing the app to fail
                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                Logger.errorWithThrowable(TAG, "binding " + event.getTemplate(), e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One header plus two rows per event, plus the loading row until the end is reached; e.g.
        // 3 events give 8, or 7 once ended.
        int size = events.size() * 2 + 1;
        if (!isEndReached()) size++;
        return size;
    }

    @Override
    public long getItemId(int position) {
        // Header gets 0, the loading row Long.MAX_VALUE, an event row its event id and a time row
        // the negated id, so the rows stay distinct while event ids are positive and unique.
        int viewType = getItemViewType(position);
        long id;
        if (viewType == -1) {
            id = 0;
        } else if (viewType == -2) {
            id = Long.MAX_VALUE;
        } else {
            Event event = getEventAt(position);
            id = event.getId();
            if (viewType == 0) {
                id *= -1;
            }
        }
        return id;
    }

    final void checkLoadMore() {
        if (loadingMore || isEndReached()) return;

        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Loads only when the very last row, the loading row, is visible at position 2 or later;
        // with no events the rows are 0 and 1, so no load starts.
        if (lastVisiblePosition == getItemCount() - 1 && lastVisiblePosition >= 2) {
            Logger.info(TAG, "needs more events");
            loadMoreEvents();
        }
    }

    private void loadMoreEvents() {
        // Without a network nothing happens and loadingMore stays false, so the next scroll state
        // change tries again.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadingMore = true;
            // The cursor passed on is eventsOffset + 1 + 34, e.g. 35 when the offset is 0.
            int date = eventsOffset + 1 + 34;
            bindEvent(ObdarixApp.getInstance().getJobManager(), date);
            ObdarixApp.getInstance().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("scrollView")
                    .setLabel("action_activity_loadMoreEvent")
                    .build());
        }
    }

    public Context getContext() {
        return activity;
    }

    public SessionActivity getActivity() {
        return activity;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        // A full refresh is sent only when the value actually changes.
        if (this.headerVisible != headerVisible) {
            this.headerVisible = headerVisible;
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the clipping at once and then again after every scroll through a newly registered
     * listener.
     */
    public void setClippingLayout(ClippingRelativeLayout layout) {
        this.clippingLayout = layout;
        updateClipping();

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                updateClipping();
            }
        });
    }

    public void updateClipping() {
        if (clippingLayout != null) {
            RecyclerView.ViewHolder headerHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (headerHolder != null)
                scrollOffset = -headerHolder.itemView.getTop();
            // The layout follows at half the scroll distance, e.g. 200 px scrolled moves and clips
            // it by 100; from one RecyclerView height on it is left where it was.
            if (scrollOffset < recyclerView.getHeight()) {
                float translation = scrollOffset * 0.5f;
                clippingLayout.setTranslationY(translation);
                clippingLayout.setClipY(Math.round(translation));
            }
        }
    }

    /**
     * The subclass starts the page request on this queue with the given cursor; loadingMore stays
     * true until appendEvents or showEndOfFeed is called, so the result must reach one of them for
     * paging to go on.
     */
    protected abstract void bindEvent(com.path.android.jobqueue.JobManager networkQueue, int cursor);

}
