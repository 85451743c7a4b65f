/*
 * Shows one team member's profile in a TeamProfileFragment, taking the id from the "ProfId" extra
 * that start sets. Up navigation returns to the parent activity with a drawer extra.
 */
package com.obdarix.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;

public class TeamProfileActivity extends SessionActivity {
    private long profileId;

    /**
     * When called from a TeamProfileActivity, a launch for the id that activity already shows is
     * skipped; for example, on profile 42, start(this, 42) does nothing while start(this, 7) opens
     * a new screen.
     */
    public static void start(Activity fromActivity, long profId) {
        boolean validLaunch = true;
        if (fromActivity instanceof TeamProfileActivity) {
            validLaunch = ((TeamProfileActivity)fromActivity).getProfileId() != profId;
        }
        if (validLaunch) {
            Intent startIntent = new Intent(fromActivity, TeamProfileActivity.class);
            startIntent.putExtra("ProfId", profId);
            fromActivity.startActivity(startIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // The id is read and the fragment added only on first creation; an id of zero or less,
        // including the -1 default for a missing extra, shows a toast and finishes.
        if (savedInstanceState == null) {
            profileId = getIntent().getLongExtra("ProfId", -1);
            if (profileId > 0) {
                getFragmentManager().beginTransaction().add(R.id.container, TeamProfileFragment.newInstance(profileId))
                        .commit();
            } else {
                Toast.makeText(this, "Invalid user", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // The parent intent gets "Drawer.drawerItem" set to "Drawer.team" before navigating
            // up.
            upIntent.putExtra("Drawer.drawerItem", "Drawer.team");
            NavUtils.navigateUpTo(this, upIntent);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    public long getProfileId() {
        return profileId;
    }
}
