/*
 * Goals home screen: once the session is ready it queues FetchGoalsTask, and the GoalLoadResult it
 * receives on the main thread decides where to go. An existing goal opens the matching editor
 * activity. With no goal, the choice frames are enabled, and the cigarettes frame only when the
 * loaded smoker profile says the user still smokes. The profile and the goal result can arrive in
 * either order, so showGoalChoices runs from both once navigated is set; the goal and that flag
 * survive recreation through the saved state bundle.
 */
package com.obdarix.app.goals;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.LoaderFragment;
import com.obdarix.app.R;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.profile.SmokerProfileLoader;

public class GoalsFragment extends LoaderFragment implements View.OnClickListener {

    private DrawerActivity drawer;
    private View puffsFrame;
    private View nicotineFrame;
    private View cigsFrame;
    private SmokerProfile profile;
    private Goal goal;
    /** True once the loaded goal has been handled by showGoalChoices. */
    private boolean navigated;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // onCreateLoader returns a SmokerProfileLoader, so the data is cast to SmokerProfile.
        onProfileLoaded(loader, (SmokerProfile) data);
    }

    @Override
    protected String getScreenName() {
        return "GoalsHomeView";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        drawer = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawer = null;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            // The goal is restored as a Parcelable under key one and navigated under key two,
            // matching onSaveInstanceState.
            goal = state.getParcelable("one");
            navigated = state.getBoolean("two");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable("one", goal);
        state.putBoolean("two", navigated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goals_fragment, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        int color = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.teal);
        drawer.setupToolbar(toolbar, color);
        puffsFrame = view.findViewById(R.id.goals_puffs_frame);
        nicotineFrame = view.findViewById(R.id.goals_nicotine_frame);
        cigsFrame = view.findViewById(R.id.goals_cigs_frame);
        // disable the buttons until we're sure we can navigate
        puffsFrame.setEnabled(false);
        nicotineFrame.setEnabled(false);
        cigsFrame.setEnabled(false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 covers every screen this fragment starts. An OK result or an already
        // existing goal switches the drawer to the activity item; any other result goes to the
        // superclass.
        if (requestCode == 1 && (resultCode == Activity.RESULT_OK || goal != null)) {
            drawer.selectDrawerItem(R.id.drawer_activity);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Progress stays visible across a configuration change and is hidden only on a real stop.
        if (!getActivity().isChangingConfigurations()) {
            drawer.hideProgress();
        }
    }

    @Override
    public void refresh() {
        // Once the goal has been handled, refreshing is skipped so the fetch and navigation are
        // not repeated.
        if (!navigated) {
            super.refresh();
        }
    }

    @Override
    protected void onSessionLoaded(com.path.android.jobqueue.JobManager bus) {
        bus.addJobInBackground(new FetchGoalsTask());
    }

    public void onEventMainThread(GoalLoadResult event) {
        // Progress is hidden for both outcomes; on failure the message goes to a snackbar and the
        // frames stay disabled.
        setLoading(false);
        if (event.isSuccess()) {
            goal = event.getGoal();
            showGoalChoices();
        } else {
            drawer.showSnackbar(event.getMessage());
        }
    }

    @Override
    protected void setLoading(boolean loading) {
        if (loading) {
            drawer.showProgress();
        } else {
            drawer.hideProgress();
        }
    }

    public void showGoalChoices() {
        // navigated is set first so that a profile arriving later calls back here and settles the
        // cigarettes frame.
        navigated = true;
        if (goal != null) {
            Intent intent;
            // REAL_CIGS opens the program editor, NUM_PUFFS opens the puffs screen, and any other
            // type, NICOTINE included, opens the nicotine screen; the goal travels as the
            // obdarix.goal extra.
            if (goal.getType() == GoalType.REAL_CIGS) {
                intent = new Intent(getActivity(), EditProgramActivity.class);
            } else if (goal.getType() == GoalType.NUM_PUFFS) {
                intent = new Intent(getActivity(), PuffsActivity.class);
            } else {
                intent = new Intent(getActivity(), NicotineActivity.class);
            }
            intent.putExtra("obdarix.goal", goal);
            // clear the activities above an existing instance
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        } else {
            puffsFrame.setEnabled(true);
            puffsFrame.setOnClickListener(this);
            nicotineFrame.setEnabled(true);
            nicotineFrame.setOnClickListener(this);
            // Until the profile loads, profile is null and the cigarettes frame stays disabled.
            if (profile != null && profile.isStillSmoking()) {
                cigsFrame.setEnabled(true);
                cigsFrame.setOnClickListener(this);
            } else {
                cigsFrame.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.goals_puffs_frame:
                intent = new Intent(getActivity(), PuffsActivity.class);
                trackAction("action_goals_puffs");
                break;
            case R.id.goals_nicotine_frame:
                intent = new Intent(getActivity(), NicotineActivity.class);
                trackAction("action_goals_nicotine");
                break;
            case R.id.goals_cigs_frame:
                // The cigarettes frame shows a dialog that targets this fragment instead of
                // starting an activity, and it returns before the intent flags below are applied.
                CigsGoalDialog dialog = new CigsGoalDialog();
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), null);
                trackAction("action_goals_rcig");
                return;
            default:
                // Only the three frames register this listener, so any other view id is a
                // programming error.
                throw new AssertionError();
        }
        // clear the activities above an existing instance
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
    }


    /**
     * Package-visible method that opens AddProgramActivity with the same flags and request code 1
     * used for the other screens.
     */
    final void openAddProgram() {
        Intent intent = new Intent(getActivity(), AddProgramActivity.class);
        // clear the activities above an existing instance
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
    }

    @Override
    public Loader<SmokerProfile> onCreateLoader(int id, Bundle args) {
        return new SmokerProfileLoader(getActivity());
    }

    public void onProfileLoaded(Loader<SmokerProfile> loader, SmokerProfile profile) {
        // A null profile is handed to the drawer's missing-profile handling, and nothing else
        // happens here.
        if (profile == null) {
            drawer.handleMissingProfile();
        } else {
            this.profile = profile;
            if (navigated) {
                showGoalChoices();
            }
        }
    }

}
