/*
 * Screen for choosing a nicotine limit: the seek bar's integer progress is shown in milligrams,
 * and buildTarget turns it into a NICOTINE target.
 */
package com.obdarix.app.goals;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdarix.app.R;

public class NicotineActivity extends GoalActivity {

    private SeekBar seekBar;

    @Override
    protected String getScreenName() {
        return "GoalsNicotineView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekBar = (SeekBar) findViewById(R.id.goals_seek_bar);
        final TextView amountLabel = (TextView) findViewById(R.id.goals_amount);
        // Only a fresh start seeds the bar from the existing goal; after recreation the label is
        // built from the progress the bar already holds.
        if (savedInstanceState == null) {
            if (getGoal() != null) {
                // The float goal is truncated to whole milligrams, so 2.7 shows as 2 mg.
                int limit = (int) getGoal().getValue();
                seekBar.setProgress(limit);
                amountLabel.setText(limit + " mg");
            } else {
                amountLabel.setText("0 mg");
            }
        } else {
            amountLabel.setText(seekBar.getProgress() + " mg");
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Restored progress after recreation also updates the label; its initial text is
                // set above.
                amountLabel.setText(progress + " mg");
            }
        });
    }

    @Override
    protected GoalTarget buildTarget() {
        // Progress is an int widened to float, so every target built here is a whole number.
        return new GoalTarget(GoalType.NICOTINE, seekBar.getProgress());
    }

}
