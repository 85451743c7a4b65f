/*
 * Screen for choosing a daily puff limit typed into a text field. A watcher caps the text at 1000
 * and mirrors it in a label, and buildTarget parses it into a NUM_PUFFS target.
 */
package com.obdarix.app.goals;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarix.app.R;

public class PuffsActivity extends GoalActivity {

    private EditText puffsInput;

    @Override
    protected String getScreenName() {
        return "GoalsPuffsView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        puffsInput = (EditText) findViewById(R.id.goals_puffs);
        final TextView amountLabel = (TextView) findViewById(R.id.goals_amount);
        if (savedInstanceState == null) {
            // On a fresh start an existing goal is shown truncated to an int; with no goal, the
            // field and label stay as laid out.
            if (getGoal() != null) {
                int limit = (int) getGoal().getValue();
                puffsInput.setText(String.valueOf(limit));
                amountLabel.setText(String.format("%d puffs per day", limit));
            }
        }
        puffsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                try {
                    int n = Integer.parseInt(str);
                    // Typing 1500 rewrites the text to 1000. That edit fires this watcher again
                    // with 1000, which passes the check, so the recursion stops after one round.
                    if (n > 1000) {
                        n = 1000;
                        s.replace(0, s.length(), String.valueOf(n));
                    }
                    amountLabel.setText(String.format("%d puffs per day", n));
                } catch (NumberFormatException ignored) {
                    // Empty, non-numeric or out-of-int-range text clears the label.
                    amountLabel.setText(null);
                }
            }
        });
    }

    @Override
    protected GoalTarget buildTarget() {
        String str = puffsInput.getText().toString().trim();
        try {
            int n = Integer.parseInt(str);
            return new GoalTarget(GoalType.NUM_PUFFS, n);
        } catch (NumberFormatException e) {
            // Unparseable or out-of-range text yields null, while a negative number such as -5
            // still parses into a target.
            return null;
        }
    }

}
