package com.obdarix.app.ui;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * List preference that shows the selected entry as its summary and refreshes on value change on
 * all versions.
 */
public class ListPreferenceFix extends ListPreference {

    
    public ListPreferenceFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    public ListPreferenceFix(Context context) {
        super(context);
    }

    
    @Override
    public void setValue(String value) {

        // Choosing the correct way to make the work, depending on the platform version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.setValue(value);
            
        } else {
            final String oldValue = getValue();
             
            // Setting the new value
            super.setValue(value);
            
            // If the value differs from the other, we notify the change
            if (!TextUtils.equals(oldValue, value)) {
                notifyChanged();
            }
        }
    }
    
    
    @Override
    public CharSequence getSummary() {
        // Use the selected entry as summary if it exists
        CharSequence summary = getEntry();
        // No entry matches when the value is unset or not in the entries list; the static summary
        // is used then.
        if (summary == null) {
            summary = super.getSummary();
        }
        return summary;
    }
}
