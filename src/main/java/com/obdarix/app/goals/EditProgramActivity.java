/*
 * Shows the end date of the Goal passed in the "obdarix.goal" extra and lets the user pick a new
 * one or stop the program. Accepting an unchanged date just returns RESULT_OK. Otherwise an
 * EditProgramTask or StopProgramTask is queued in the background. The matching ActionResult or
 * StopProgramResult event, delivered on the main thread, closes the screen on success or shows its
 * message on failure.
 */
package com.obdarix.app.goals;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.DatePickerDialogFragment;
import com.obdarix.app.ui.DatePickerListener;

/**
 * Changes the end date of an existing goal or stops its program.
 */
public class EditProgramActivity extends SessionActivity implements DatePickerListener {

    /** Date on the screen, to be saved if accept is pressed. */
    private org.joda.time.LocalDate originalDate;
    /** Start date of the goal being edited. */
    private org.joda.time.LocalDate currentDate;
    /** Formatter for the displayed dates. */
    private org.joda.time.format.DateTimeFormatter dateFormatter;

    private TextView newDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goals_program_edit);
        // The "obdarix.goal" extra must be present, since goal is used without a check.
        Goal goal = (Goal) getIntent().getParcelableExtra("obdarix.goal");
        TextView currentDateText = (TextView) findViewById(R.id.goals_current_date);
        newDateText = (TextView) findViewById(R.id.goals_new_date);

        // currentDate holds the goal's end date as loaded and is never changed afterwards. It is
        // the baseline that saveChanges compares against.
        currentDate = goal.getEndDate();

        dateFormatter = org.joda.time.format.DateTimeFormat.longDate();
        String dateText = dateFormatter.print(currentDate);
        currentDateText.setText(dateText);
        newDateText.setText(dateText);
        // Both dates start equal, so accepting without picking a date takes the unchanged branch.
        originalDate = currentDate;

        newDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        findViewById(R.id.goals_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopProgram();
            }
        });

        // Registered here and unregistered in onDestroy, so a result is still received while the
        // activity is paused.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.action_accept:
                saveChanges();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Shows the date picker so the user can select a new end date.
     */
    final void showDatePicker() {
        // Passes the on-screen date, today, and today plus one month; the choice comes back
        // through onDateSelected.
        DatePickerDialogFragment.newInstance(originalDate, new org.joda.time.LocalDate(), new org.joda.time.LocalDate().plusMonths(1)).show(getFragmentManager(), null);
    }

    @Override
    public void onDateSelected(org.joda.time.LocalDate date, String dateText) {
        // Updates only the screen state; nothing is sent until accept.
        this.originalDate = date;
        newDateText.setText(dateFormatter.print(originalDate));
    }

    private void saveChanges() {
        // LocalDate equality compares calendar fields, so re-picking the loaded date also counts
        // as unchanged and sends no task.
        if (originalDate.equals(currentDate)) {
            setResult(RESULT_OK);
            finish();
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new EditProgramTask(originalDate));
            showProgress();
        } else {
            showNetworkError();
        }
    }

    final void stopProgram() {
        // Stopping needs no confirmation here: a tap queues the task at once when the network is
        // available.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new StopProgramTask());
            showProgress();
        } else {
            showNetworkError();
        }
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(ActionResult event) {
        // Both result types end in finishWithResult; the failure text is in message for
        // ActionResult and in errorMessage for StopProgramResult.
        finishWithResult(event.success, event.message);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(StopProgramResult event) {
        finishWithResult(event.success, event.errorMessage);
    }

    private void finishWithResult(boolean success, String message) {
        // Progress is hidden in both branches. On failure the activity stays open, so the user can
        // retry.
        hideProgress();
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            showSnackbar(message);
        }
    }

}
