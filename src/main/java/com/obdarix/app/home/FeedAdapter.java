/*
 * Feed adapter that puts a summary header in front of EventAdapter's event rows and loads pages by
 * queuing FeedLoadTask with the adapter's request id. The header is view type -1 at position 0 and
 * is bound from the latest PuffSummary. It also runs a pulse: a ValueAnimator that repeats and
 * reverses forever, whose value is applied as the same scale to the two views set through
 * setScaledViews. setPulsing starts the pulse or stops it and resets the scale.
 */
package com.obdarix.app.home;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

public class FeedAdapter extends EventAdapter implements SquircleHost {

    private PuffSummary feedData;

    private DrawerActivity drawerActivity;

    private ValueAnimator pulseAnimator;

    public FeedAdapter(DrawerActivity drawerActivity, RecyclerView recyclerView) {
        super(drawerActivity, recyclerView);
        this.drawerActivity = drawerActivity;
        // One pass shrinks from 1 to 0.98 over 500 ms and the reverse pass grows back, so a full
        // pulse takes one second and dips to 98% size.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.98f);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(500);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Both views must be set; until setScaledViews gets two views, animation frames do
                // nothing.
                if (firstView != null && secondView != null) {
                    float value = (Float) animation.getAnimatedValue();
                    applyScale(value);
                }
            }
        });
    }

    @Override
    protected void bindEvent(com.path.android.jobqueue.JobManager bus, int requestId) {
        bus.addJobInBackground(new FeedLoadTask(requestId));
    }

    public void setFeedData(PuffSummary feedData) {
        // The header row is only rebound when the summary differs by equals, which avoids
        // redundant rebinds on repeated loads.
        if (this.feedData == null || !this.feedData.equals(feedData)) {
            this.feedData = feedData;
            notifyItemChanged(0);
        }
    }

    View firstView;

    View secondView;

    public void setScaledViews(View view1, View view2) {
        if (firstView != view1 || secondView != view2) {
            // Remove previous scale effect if needed.
            applyScale(1f);
            firstView = view1;
            secondView = view2;
            // A running pulse is applied to the new views at once instead of waiting for the next
            // frame.
            if (pulseAnimator.isStarted()) {
                float value = (Float) pulseAnimator.getAnimatedValue();
                applyScale(value);
            }
        }
    }

    public void setPulsing(boolean pulsing) {
        if (pulsing) {
            pulseAnimator.start();
        } else {
            // Cancelling leaves the last animated scale on the views, so they are set back to 1
            // explicitly.
            pulseAnimator.cancel();
            applyScale(1f);
        }
    }

    private void applyScale(float scale) {
        if (firstView != null && secondView != null) {
            firstView.setScaleX(scale);
            firstView.setScaleY(scale);
            secondView.setScaleX(scale);
            secondView.setScaleY(scale);
        }
    }

    @Override
    public EventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        // View type -1 gets the feed header holder; every other type falls through to
        // EventAdapter.
        if (viewType == -1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_header, parent, false);
            holder = new HomeSummaryHolder(v, this, drawerActivity);
        } else {
            holder = super.createEventViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void bindEventHolder(EventViewHolder holder, int position) {
        // Position 0 is always treated as the header, so its holder must be a HomeSummaryHolder or
        // the cast fails.
        if (position == 0) {
            HomeSummaryHolder summaryHolder = (HomeSummaryHolder) holder;
            summaryHolder.bindData(feedData);
        } else {
            super.bindEventHolder(holder, position);
        }
    }
}
