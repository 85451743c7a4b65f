/*
 * Integer preference edited in a dialog with a NumberPicker; its range and fallback value come
 * from the XML attributes. The picker is set from the persisted value when the dialog view binds,
 * and the new value is written only when the dialog closes with OK. The summary always shows the
 * stored number, or the default when nothing is stored.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.obdarix.app.R;

public class NumberPickerPreference extends DialogPreference {
    
    private int minValue;
    private int maxValue;
    private int defaultValue;
    
    // Instances
    private NumberPicker picker;

    
    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    
    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Retrieve style attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        // Indexes 0, 1 and 2 follow the attribute order in R.styleable.NumberPicker.
        // Defaults: range 0 to 200, default 0.
        minValue = a.getInteger(0, 0);
        maxValue = a.getInteger(1, 200);
        defaultValue = a.getInteger(2, 0);
        a.recycle();

        setDialogLayoutResource(R.layout.pref_number_picker);
    }

    
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = (NumberPicker) view.findViewById(R.id.pref_num_picker);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // Starts from the stored value, or from defaultValue when the key has none.
        picker.setValue(getPersistedValue());
    }

    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        int oldValue = getPersistedValue();
        int newValue = picker.getValue();
        
        // Saved only on OK, when the number has changed, and when the change listener accepts it;
        // for example, opening with 12 and pressing OK on 12 writes nothing.
        if (positiveResult && newValue != oldValue && callChangeListener(newValue)) {
            persistValue(newValue);
        }
    }

    
    /**
     * Unlike the dialog path, this skips the change listener and always tries to persist.
     */
    public void setValue(int value) {
        if (picker != null) {
            picker.setValue(value);
        }
        persistValue(value);
    }
    

    /**
     * Persists the given value in the preferences and sets the summary.
     */
    private boolean persistValue(int value) {
        final boolean saved = persistInt(value);
        // The summary is refreshed only after a successful write.
        if (saved) {
            setSummary(getSummary());
        }
        return saved;
    }

    
    private int getPersistedValue() {
        return getSharedPreferences().getInt(getKey(), defaultValue);
    }

    
    @Override
    public CharSequence getSummary() {
        return String.valueOf(getPersistedValue());
    }

}
