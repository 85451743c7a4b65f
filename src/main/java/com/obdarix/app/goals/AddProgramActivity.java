/*
 * Walks the user through eight sliding question screens to build a quit program. Choices are
 * recorded in answers, cigsCount and startDate, and moveToQuestion slides between screens. Screen
 * indices 3 and 6 need the menu accept action, shown via acceptEnabled and invalidateOptionsMenu,
 * to read the number picker or date picker before advancing; the other screens advance on an
 * answer click. Entering index 6 sums the answers into a dependence score and preselects an end
 * date from it. A click on the last screen submits everything as a background job, and the outcome
 * returns as a ProgramSaveResult event on the main thread.
 */
package com.obdarix.app.goals;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.view.CigsNumberPicker;
import com.obdarix.app.ui.view.SlidingLinearLayout;
import com.obdarix.app.util.DateUtils2;

public class AddProgramActivity extends SessionActivity {

    /**
     * Indexed by currentQuestion, so currentQuestion must stay within 0..7 or moveToQuestion
     * throws.
     */
    private final SlidingLinearLayout[] questionLayouts = new SlidingLinearLayout[8];
    /** Current question number to display, zero-based. */
    private int currentQuestion;
    /**
     * Set when screen index 3 or 6 is entered and cleared once that screen's value is confirmed.
     * It decides whether the accept action is inflated.
     */
    private boolean acceptEnabled = false;
    /**
     * Defaults to today and is replaced only by confirmStartDate.
     */
    private org.joda.time.LocalDate startDate = new org.joda.time.LocalDate();
    private int cigsCount = 1;
    /**
     * recordAnswer never writes index 3, so that slot stays 0 and adds nothing to the score. The
     * cigarette count travels in cigsCount instead.
     */
    private int[] answers = new int[] { 0, 0, 0, 0, 0, 0 };

    private CigsNumberPicker cigsPicker;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goals_program_activity);
        questionLayouts[0] = (SlidingLinearLayout) findViewById(R.id.goals_question1);
        questionLayouts[1] = (SlidingLinearLayout) findViewById(R.id.goals_question2);
        questionLayouts[2] = (SlidingLinearLayout) findViewById(R.id.goals_question3);
        questionLayouts[3] = (SlidingLinearLayout) findViewById(R.id.goals_question4);
        questionLayouts[4] = (SlidingLinearLayout) findViewById(R.id.goals_question5);
        questionLayouts[5] = (SlidingLinearLayout) findViewById(R.id.goals_question6);
        questionLayouts[6] = (SlidingLinearLayout) findViewById(R.id.goals_question7);
        questionLayouts[7] = (SlidingLinearLayout) findViewById(R.id.goals_question8);
        currentQuestion = 0;

        datePicker = (DatePicker) findViewById(R.id.goals_answer7a);
        // The minimum is the start of today, so today itself is selectable; the maximum is one
        // year from now.
        datePicker.setMinDate(new org.joda.time.DateTime().withTimeAtStartOfDay().getMillis());
        datePicker.setMaxDate(new org.joda.time.DateTime().plusYears(1).getMillis());
        cigsPicker = (CigsNumberPicker) findViewById(R.id.goals_answer4a);
        // Registered here and unregistered in onDestroy, so a ProgramSaveResult is still received
        // while the activity is paused.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Only a fresh start logs the first screen view; after recreation the screen is restored,
        // not newly viewed.
        if (savedInstanceState == null) {
            trackQuestionView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys "1" to "5" must match those written in onSaveInstanceState.
        currentQuestion = savedInstanceState.getInt("1");
        acceptEnabled = savedInstanceState.getBoolean("2");
        startDate = new org.joda.time.LocalDate(savedInstanceState.getLong("3"));
        answers = savedInstanceState.getIntArray("4");
        cigsCount = savedInstanceState.getInt("5");
        // When restoring past the first screen, screen 0 is pushed off to the left and the current
        // screen is made visible. Other screens keep their inflated state.
        if (currentQuestion > 0) {
            questionLayouts[0].setXFraction(-1);
            questionLayouts[currentQuestion].setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("1", currentQuestion);
        outState.putBoolean("2", acceptEnabled);
        // Stored as millis at the current time of day. LocalDate(long) turns that back into the
        // same calendar date in the default time zone.
        outState.putLong("3", startDate.toDateTimeAtCurrentTime().getMillis());
        outState.putIntArray("4", answers);
        outState.putInt("5", cigsCount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (acceptEnabled) {
            getMenuInflater().inflate(R.menu.accept, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        // Accept confirms the cigarette count on index 3 or the start date on index 6. Any other
        // item, or accept on another screen, falls through to super.
        if (item.getItemId() == R.id.action_accept && acceptEnabled) {
            if (currentQuestion == 3) {
                confirmCigs();
                return consumed;
            }
            if (currentQuestion == 6) {
                confirmStartDate();
                return consumed;
            }
        }
        consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous screen; only on the first screen does it leave the activity.
        if (currentQuestion > 0) {
            moveToQuestion(false);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("unused")
    public void onAnswerClick(View v) {
        int vid = v.getId();
        // The four last-screen answers submit the program with reasons 0 to 3 in order. Any other
        // clicked view is treated as an answer and advances.
        if (vid == R.id.goals_answer8a || vid == R.id.goals_answer8b || vid == R.id.goals_answer8c || vid == R.id.goals_answer8d) {
            if (vid == R.id.goals_answer8a) {
                submitProgram(0);
            } else if (vid == R.id.goals_answer8b) {
                submitProgram(1);
            } else if (vid == R.id.goals_answer8c) {
                submitProgram(2);
            } else {
                submitProgram(3);
            }
        } else {
            recordAnswer(vid);
        }
    }

    private void recordAnswer(int vid) {
        // Scores each option. The first question gives 3, 2, 1, 0 for a to d, and the two-option
        // questions give 1 or 0; for example, 1b stores 2 in answers[0]. An id not listed here
        // leaves answers unchanged but still advances.
        switch(vid) {
            case R.id.goals_answer1a:
                answers[0] = 3;
                break;
            case R.id.goals_answer1b:
                answers[0] = 2;
                break;
            case R.id.goals_answer1c:
                answers[0] = 1;
                break;
            case R.id.goals_answer1d:
                answers[0] = 0;
                break;
            case R.id.goals_answer2a:
                answers[1] = 1;
                break;
            case R.id.goals_answer2b:
                answers[1] = 0;
                break;
            case R.id.goals_answer3a:
                answers[2] = 1;
                break;
            case R.id.goals_answer3b:
                answers[2] = 0;
                break;
            case R.id.goals_answer5a:
                answers[4] = 1;
                break;
            case R.id.goals_answer5b:
                answers[4] = 0;
                break;
            case R.id.goals_answer6a:
                answers[5] = 1;
                break;
            case R.id.goals_answer6b:
                answers[5] = 0;
                break;
        }
        moveToQuestion(true);
    }

    /**
     * Moves to the appropriate question in the q & a. Advances one question forward in increasing index order
     * and backwards in decreasing index order.
     *
     * @param forward If true, animates to the question after the current one in increasing index order, otherwise
     *                it will animate to the question before the current one in decreasing index order.
     */
    private void moveToQuestion(boolean forward) {
        // Forward needs currentQuestion below 7 and backward needs it above 0; otherwise the array
        // index is out of bounds.
        SlidingLinearLayout present = questionLayouts[currentQuestion];
        SlidingLinearLayout future = questionLayouts[forward ? currentQuestion + 1 : currentQuestion - 1];

        // Animate away the current question layout
        ObjectAnimator.ofFloat(present, "xFraction", forward ? -1 : 1).start();

        // The target screen is placed off-screen on the side it enters from, then animated to 0 so
        // it ends centred.
        future.setXFraction(!forward ? -1 : 1);
        future.setVisibility(View.VISIBLE);
        // Animate in the next question layout
        ObjectAnimator.ofFloat(future, "xFraction", 0).start();

        currentQuestion = currentQuestion + (forward ? 1 : -1);

        // This runs whenever index 6 is entered, including on the way back from 7. It recomputes
        // the summary and resets the date picker, replacing any date picked earlier.
        if (currentQuestion == 6) {
            showSummary();
        }

        // Entering index 3 from either direction shows the accept action.
        if (currentQuestion == 3) {
            enableAccept();
        }
        trackQuestionView();
    }

    private void trackQuestionView() {
        // Screen names are one-based: index 0 logs "GoalsQ1View".
        String sessionName = "GoalsQ" + (currentQuestion + 1) + "View";
        com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
        tracker.setScreenName(sessionName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    private void showSummary() {
        acceptEnabled = true;
        invalidateOptionsMenu();
        int dependence = computeDependence();
        // The end date is today plus 10 days plus two per dependence point; a score of 4 gives
        // today plus 18 days. DatePicker months are zero-based, hence the -1.
        org.joda.time.LocalDate endDate = new org.joda.time.LocalDate().plusDays(10 + dependence * 2);
        datePicker.updateDate(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth());
        TextView summary = (TextView) findViewById(R.id.goals_summary);
        String[] dependences = getResources().getStringArray(R.array.goals_dependence);
        int depend;
        // Buckets the score into an index of goals_dependence, so that array needs at least five
        // entries: ≤0 gives 0, 1–2 gives 1, 3–5 gives 2, 6–8 gives 3, and 9 or more gives 4.
        if (dependence <= 0) {
            depend = 0;
        } else if (dependence < 3) {
            depend = 1;
        } else if (dependence < 6) {
            depend = 2;
        } else if (dependence < 9) {
            depend = 3;
        } else {
            depend = 4;
        }
        summary.setText(Html.fromHtml(getString(R.string.goals_summary, dependence, dependences[depend])));
    }

    /**
     * Sums the six answers and adds one for each of 12, 22 and 32 cigarettes that the count
     * reaches. For example, answers 3,1,1,0,1,0 with 25 cigarettes give 6 + 2 = 8. The highest
     * possible score is 7 + 3 = 10.
     */
    private int computeDependence() {
        int dep = 0;
        for (int answer : answers) {
            dep += answer;
        }
        if (cigsCount > 11) {
            dep++;
        }
        if (cigsCount > 21) {
            dep++;
        }
        if (cigsCount > 31) {
            dep++;
        }
        return dep;
    }

    private void confirmStartDate() {
        // Hides accept before advancing, since the next screen needs no confirmation.
        acceptEnabled = false;
        invalidateOptionsMenu();

        // Joda months are one-based and DatePicker months zero-based, hence the +1.
        startDate = new org.joda.time.LocalDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        moveToQuestion(true);
    }

    private void enableAccept() {
        acceptEnabled = true;
        invalidateOptionsMenu();
    }

    private void confirmCigs() {
        acceptEnabled = false;
        invalidateOptionsMenu();

        // The count is read only here, on accept, and is then fixed unless the user comes back and
        // confirms again.
        cigsCount = cigsPicker.getNumCigs();
        moveToQuestion(true);
    }

    /**
     * Submits the answers as a new program. The result is reported via an
     * event handled by onEventMainThread(ProgramSaveResult).
     *
     * @param reason Reason for quitting.
     */
    private void submitProgram(int reason) {
        // When offline, nothing is queued and only the network error is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            com.path.android.jobqueue.JobManager bus = ObdarixApp.getInstance().getJobManager();
            // questions and string_answers are parallel arrays. Position 3 carries cigsCount,
            // position 6 the formatted start date and position 7 the quit reason.
            String[] questions = new String[]{"HowSoonAfter", "PlacesForbidden", "HateMost", "HowMany", "FirstHour", "Sick", "DateEndSmoke", "MainReason"};
            String[] string_answers = new String[]{String.valueOf(answers[0]), String.valueOf(answers[1]), String.valueOf(answers[2]), String.valueOf(cigsCount), String.valueOf(answers[4]), String.valueOf(answers[5]), DateUtils2.dateFormat.print(startDate), String.valueOf(reason)};
            bus.addJobInBackground(new SaveProgramTask(startDate, cigsCount, getString(R.string.goals_default_label), questions, string_answers));
            // Progress stays up until onEventMainThread receives the result.
            showProgress();
        } else {
            showNetworkError();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ProgramSaveResult programSaveResult) {
        hideProgress();
        if (programSaveResult.success) {
            setResult(RESULT_OK);
            finish();
        } else {
            showSnackbar(programSaveResult.message);
        }
    }
}
