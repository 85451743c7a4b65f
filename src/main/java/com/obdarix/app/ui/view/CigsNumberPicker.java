/*
 * Places two NumberPickers side by side to form one cigarette-count input. The left picker holds 1
 * to 99, and the right one chooses between the cigarette and packet labels. getNumCigs multiplies
 * the count by 20 when the packet label is selected. setNumCigs keeps counts up to 99 as single
 * cigarettes and turns larger counts into packets through setNumPacks, which caps the count at 99.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obdarix.app.R;

public class CigsNumberPicker extends RelativeLayout {

    private NumberPicker numsPicker;
    private NumberPicker typePicker;

    public CigsNumberPicker(Context context) {
        this(context, null);
    }

    public CigsNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CigsNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        numsPicker = new NumberPicker(context);
        numsPicker.setId(R.id.real_cigs_num); // id for state saving
        numsPicker.setSaveFromParentEnabled(false); // don't save the state on
                                                    // the parent, save only
                                                    // ours
        numsPicker.setSaveEnabled(true); // but save the state on ourselves
        LayoutParams lp = new
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        addView(numsPicker, lp);

        typePicker = new NumberPicker(context);
        typePicker.setId(R.id.real_cigs_type);
        typePicker.setSaveFromParentEnabled(false);
        typePicker.setSaveEnabled(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The type picker is laid out after the count picker, so this rule depends on the id set
        // on numsPicker above.
        lp.addRule(RelativeLayout.END_OF, R.id.real_cigs_num);

        addView(typePicker, lp);

        numsPicker.setMaxValue(99);
        numsPicker.setMinValue(1);
        typePicker.setMaxValue(1);
        typePicker.setMinValue(0);
        // Index 0 shows the cigarette label and index 1 the packet label; getNumCigs treats index
        // 1 as 20 cigarettes each.
        typePicker.setDisplayedValues(new String[]{
                getResources().getString(R.string.smoker_cigarette),
                getResources().getString(R.string.smoker_packets)
        });
    }

    public int getNumCigs() {
        int ret = numsPicker.getValue();
        // For example, 3 with the packet label returns 60.
        if (typePicker.getValue() == 1)
            ret *= 20;
        return ret;
    }

    public void setNumCigs(int numCigs) {
        if (numCigs <= 99) {
            typePicker.setValue(0);
            numsPicker.setValue(numCigs);
        } else {
            // Integer division drops the remainder: 150 becomes 7 packets, which getNumCigs
            // reports as 140.
            setNumPacks(numCigs / 20);
        }
    }

    public void setNumPacks(int numPacks) {
        // The count is capped at the picker's maximum; 2500 cigarettes gives 125 packets, which
        // becomes 99.
        if (numPacks > 99)
            numPacks = 99;
        typePicker.setValue(1);
        numsPicker.setValue(numPacks);
    }
}
