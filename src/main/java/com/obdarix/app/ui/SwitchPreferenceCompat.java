/*
 * Checkbox preference that keeps CheckBoxPreference's checked-state handling but replaces the
 * row's widget with the switch layout. Each of the four constructors calls setupWidgetLayout after
 * the superclass constructor, so every instance gets the switch layout, whether it is inflated
 * from XML or built in code.
 */
package com.obdarix.app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.obdarix.app.R;

public class SwitchPreferenceCompat extends CheckBoxPreference {

    
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setupWidgetLayout();
    }

    
    /**
     * This four-argument superclass constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupWidgetLayout();
    }


    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupWidgetLayout();
    }

    
    public SwitchPreferenceCompat(Context context) {
            super(context);
            setupWidgetLayout();
    }


    /**
     * Sets the widget layout to the switch.
     */
    private void setupWidgetLayout() {
        setWidgetLayoutResource(R.layout.pref_widget_switch);
    }

}
