/*
 * Price preference edited as free text in a dialog, kept as a String, persisted, and shown as a
 * currency amount in the summary. setPrice is the one path that changes the value: the dialog's
 * OK, initial value setup and state restore all go through it. It persists the text and tells
 * dependent preferences when an empty price starts or stops disabling them. The instance state
 * carries the price only when the preference is not persistent.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.profile.CigsPriceFragment;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PricePickerPreference extends DialogPreference {
    
    // Instances and preferences
    private String price = "10";
    private EditText editText;


    public PricePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDialogLayoutResource(R.layout.pref_price_picker);
    }

    public PricePickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    
    public void setPrice(String price) {
        // Checked before and after the change so dependents are notified only when the state
        // flips. For example, going from "10" to an empty string disables them, and going from
        // empty back to "10" enables them again.
        final boolean wasDisabled = shouldDisableDependents();
        
        this.price = price;
        persistString(price);
        
        final boolean isDisabled = shouldDisableDependents();
        if (isDisabled != wasDisabled) {
            notifyDependencyChange(isDisabled);
        }
    }
    

    public String getPrice() {
        return price;
    }


    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        // Price field
        editText = (EditText) view.findViewById(R.id.profile_cigs_price);
        editText.setText(getPrice());
        
        // Choose the right TextView
        TextView currencyTv;
        // The layout has a currency label on each side of the field, and only the one chosen by
        // CigsPriceFragment.isSymbolOnRight is filled in.
        if (CigsPriceFragment.isSymbolOnRight()) {
            currencyTv = (TextView) view.findViewById(R.id.profile_cigs_currency_right);
        } else {
            currencyTv = (TextView) view.findViewById(R.id.profile_cigs_currency_left);
        }
        
        // Set currency symbol
        currencyTv.setText(Currency.getInstance(Locale.getDefault()).getSymbol());
    }

    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        if (positiveResult) {
            // The typed text is taken as it is, so the change listener sees the raw string.
            String value = editText.getText().toString();
            if (callChangeListener(value)) {
                setPrice(value);
            }
        }
    }

    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default value as a string; onSetInitialValue receives it when there is
        // nothing to restore.
        return a.getString(index);
    }

    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted string wins, and the current price ("10" on a new
        // instance) is the fallback.
        setPrice(restoreValue ? getPersistedString(price) : (String) defaultValue);
    }

    
    @Override
    public boolean shouldDisableDependents() {
        // A null or empty price disables dependents, in addition to the superclass rule.
        return TextUtils.isEmpty(price) || super.shouldDisableDependents();
    }
    
    
    @Override
    public CharSequence getSummary() {
        // A non-empty price must parse with Double.parseDouble; "10" formats as "$10.00" in a US
        // default locale.
        if (TextUtils.isEmpty(getPrice())) {
            return super.getSummary();
        }
        return NumberFormat.getCurrencyInstance().format(Double.parseDouble(getPrice()));
    }
    
    
    /**
     * INSTANCE STATE SAVING / RESTORING HANDLING
     */

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its price back from storage, so only a non-persistent one
        // writes a SavedState.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }
        
        final SavedState myState = new SavedState(superState);
        myState.price = getPrice();
        return myState;
    }
    
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState carries a price; any other state goes straight to the
        // superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }
     
        final SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Goes through setPrice so dependents are notified again if the restored price changes
        // their state.
        setPrice(myState.price);
    }
    

    
    /**
     * SAVED STATE SUB-CLASS
     */
    
    static class SavedState extends BaseSavedState {
        String price;

        public SavedState(Parcel source) {
            super(source);
            price = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass data is written first and the price last, in the same order the
            // Parcel constructor reads them.
            super.writeToParcel(dest, flags);
            dest.writeString(price);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Required by Parcelable; both methods hand off to the helper methods defined in this same
         * object.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState parcelToState(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newStateArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return parcelToState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newStateArray(size);
            }
        };
    }
}
