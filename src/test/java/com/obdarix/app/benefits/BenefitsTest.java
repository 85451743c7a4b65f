/*
 * Checks the benefits section for a signed-in user. The section has vitals and savings tabs, each
 * a RecyclerView in its own fragment, and a dialog that explains the first visit. The helpers read
 * a bound row as title, subtitle and progress, plus the colour of its bar.
 */
package com.obdarix.app.benefits;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    static RecyclerView list(Activity a, Class<? extends Fragment> type) {
        // Both tabs use the same recycler id, so the fragment type decides which page's list is
        // returned.
        return (RecyclerView) AppHost.page(a, type).getView().findViewById(R.id.benefits_recycler);
    }

    /** Title, subtitle and bar of a row: "title | subtitle | percent". */
    static String row(RecyclerView list, int position) {
        // Scrolling and idling first makes sure a holder is bound for the position; for a position
        // not laid out, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        AppHost.idle();
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) v.findViewById(R.id.benefit_title)).getText() + " | " + ((TextView) v.findViewById(R.id.benefit_subtitle)).getText()
                + " | " + ((ProgressBar) v.findViewById(R.id.benefit_progress)).getProgress();
    }

    static int barColour(RecyclerView list, int position) {
        ProgressBar bar = (ProgressBar) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.benefit_progress);
        // The bar's progress drawable is taken to be a ClipDrawable around a plain ColorDrawable;
        // any other drawable fails the cast.
        return ((ColorDrawable) ((ClipDrawable) bar.getProgressDrawable()).getDrawable()).getColor();
    }

    @Test
    public void vitalsAndSavingsShowHowFarTheUserIsSinceQuitting() {
        // the smoker profile as the profile screen sends it: quit 3 days ago, 40 cigarettes a day, 10 a pack
        ObdarixApi.getService().updateSmokerProfile(false, 40, 10f, "2000-01-01",
                DateUtils2.dateFormat.print(new LocalDate().minusDays(3)), true, false);
        // The profile is sent before the section opens, so the lists are built from it.
        Activity a = AppHost.open(R.id.drawer_benefits);
        RecyclerView vitals = list(a, VitalsFragment.class);
        // Rows load after the section opens, so the test waits for the adapter to fill.
        AppHost.waitFor(() -> vitals.getAdapter().getItemCount() > 0);
        assertEquals("Blood pressure | Heart rate and blood pressure drop | 100", row(vitals, 0));
        // A full bar is green, while the partly filled row at position 4 uses a different fixed
        // colour.
        assertEquals(ContextCompat.getColor(a, R.color.green), barColour(vitals, 0));
        assertEquals("Circulation | Circulation and lung function improve | 4", row(vitals, 4));
        assertEquals(0xFFE74031, barColour(vitals, 4));

        ((TabLayout) a.findViewById(R.id.benefits_tabs)).getTabAt(1).select();
        // Idling lets the tab switch show the savings fragment before its list is read.
        AppHost.idle();
        RecyclerView savings = list(a, SavingsFragment.class);
        AppHost.waitFor(() -> savings.getAdapter().getItemCount() > 0);
        // The savings bars agree with six packs reached so far: 10 packs is at 60 and 50 packs at
        // 12, while the 1- and 5-pack goals are full.
        assertEquals("1 pack: 10.0 | 2 days ago | 100", row(savings, 0));
        assertEquals("5 packs: 50.0 | Today | 100", row(savings, 1));
        assertEquals("10 packs: 100.0 | In 2 days | 60", row(savings, 2));
        assertEquals("50 packs: 500.0 | In 3 weeks | 12", row(savings, 4));
    }

    @Test
    public void theFirstVisitIsExplainedOnce() {
        Activity a = AppHost.open(R.id.drawer_benefits);
        FirstVisitDialog dialog = null;
        // The dialog is looked up among the activity's fragments; if it is not there, dialog stays
        // null and the next line fails.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof FirstVisitDialog) dialog = (FirstVisitDialog) f;
        }
        View content = dialog.getDialog().findViewById(R.id.dialog_main);
        assertEquals("Your benefits", ((TextView) content).getText().toString());
        dialog.getDialog().findViewById(R.id.button1).performClick();
        AppHost.idle();
        // Tapping button1 removes the dialog fragment.
        assertFalse(dialog.isAdded());

        // Opening the section again must not add the dialog, so it is shown only on the first
        // visit.
        Activity again = AppHost.open(R.id.drawer_benefits);
        for (Fragment f : again.getFragmentManager().getFragments()) assertFalse(f instanceof FirstVisitDialog);
    }
}
