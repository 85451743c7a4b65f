/*
 * Screen that shows a single tutorial page, page 3 of TutorialPageFragment, and treats the action
 * bar home button as back.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.view.MenuItem;

import com.obdarix.app.BaseActivity;
import com.obdarix.app.R;

public class TakeCareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // On recreation the fragment manager restores the page itself, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, TutorialPageFragment.newInstance(3)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean answer;
        // Home behaves like back; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            answer = true;
        } else {
            answer = super.onOptionsItemSelected(item);
        }
        return answer;
    }
}
