/*
 * Base for the goal editor screens: picks a layout by subclass, reads an optional existing goal
 * from the "obdarix.goal" extra, and on the accept menu item turns the subclass's buildTarget
 * result into a task on the job manager. With no existing goal a SaveGoalTask is queued; otherwise
 * the goal is updated and an EditLimitTask is queued. The Stop button queues a StopLimitTask. Each
 * of these tasks posts a result event that arrives on the main thread and ends in onGoalResult.
 * The activity stays registered from onCreate to onDestroy, so results that arrive while it is
 * stopped are still handled.
 */
package com.obdarix.app.goals;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.ServiceTask;

/**
 * Base activity for goal-related screens.
 */
public abstract class GoalActivity extends SessionActivity {

    private Goal goal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime class decides the layout: PuffsActivity gets the puffs layout and every
        // other subclass gets the nicotine one.
        if (this instanceof PuffsActivity) {
            setContentView(R.layout.goals_puffs);
        } else {
            setContentView(R.layout.goals_nicotine);
        }
        // A null extra means a new goal will be created; the Stop button is only shown and wired
        // when a goal was passed.
        goal = getIntent().getParcelableExtra("obdarix.goal");
        if (goal != null) {
            Button stop = (Button) findViewById(R.id.goals_stop);
            stop.setVisibility(View.VISIBLE);
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStopClicked();
                }
            });
        }
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each save and stop needs the service, so the screen closes whenever there is no network
        // when it starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            onAcceptClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onAcceptClicked() {
        GoalTarget target = buildTarget();
        Goal goal = getGoal();
        if (target != null) {
            // A null target from buildTarget leaves the screen as it is; a target equal to the
            // existing one finishes with RESULT_OK without any network call.
            if (goal != null && target.equals(goal.getTarget())) {
                // The value didn't change, return immediately.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                saveGoal(target, goal);
            } else {
                showNetworkError();
            }
        }
    }

    private void saveGoal(GoalTarget target, Goal goal) {
        ServiceTask task;
        if (goal == null) {
            task = new SaveGoalTask(target, getString(R.string.goals_default_label));
        } else {
            // The new target is written into the held goal object itself, and that same object is
            // passed to EditLimitTask, which sends its value.
            goal.setTarget(target);
            task = new EditLimitTask(goal);
        }
        ObdarixApp.getInstance().getJobManager().addJobInBackground(task);
        // The progress indicator stays visible until a result event reaches onGoalResult.
        showProgress();
    }

    final void onStopClicked() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // goal is non-null here because the Stop button is only wired when a goal was passed.
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new StopLimitTask(goal));
            showProgress();
        } else {
            showNetworkError();
        }
    }

    /**
     * Each of the three result types carries a success flag and a message, and all of them go
     * through onGoalResult.
     */
    public void onEventMainThread(GoalSaveResult result) {
        onGoalResult(result.success, result.message);
    }

    public void onEventMainThread(EditLimitResult result) {
        onGoalResult(result.success, result.errorMessage);
    }

    public void onEventMainThread(StopLimitResult result) {
        onGoalResult(result.success, result.errorMessage);
    }

    /**
     * Callback invoked when the result is delivered from the service.
     */
    public void onGoalResult(boolean success, String message) {
        // On success the caller gets RESULT_OK; on failure the screen stays open with the server
        // message shown in a snackbar.
        hideProgress();
        if (success) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showSnackbar(message);
        }
    }

    /**
     * Subclasses should implement to return the target goal or null if invalid.
     */
    protected abstract GoalTarget buildTarget();

    /**
     * @return The existing goal or null if none, which means a new goal should be created.
     */
    protected Goal getGoal() {
        return goal;
    }
}
