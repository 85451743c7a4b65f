/*
 * Shows up to three text buttons in a row, with one indicator view that slides under the selected
 * button. Each setButtonN call fills in a button, shows it and wires it to the shared click
 * listener. That listener maps the clicked id to index 0, 1 or 2, moves the indicator and then
 * tells the registered IndexListener. The indicator's x offset is selectedIndex times buttonWidth,
 * so any change to either field must also update the indicator's translation. The selected index
 * survives view recreation through the Bundle written on save and read back on restore.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarix.app.R;

public class HistoryButtonBar extends RelativeLayout {

    private TextView button1;
    private TextView button2;
    private TextView button3;
    private View activatedIndicator;

    private int selectedIndex = 0;
    /**
     * Width of one button in pixels. initViews replaces it with 100dp converted by the screen
     * density, and setButtonsWidth overrides that.
     */
    private int buttonWidth=100;
    IndexListener selectionListener;

    public HistoryButtonBar(Context context) {
        super(context);
        initViews();
    }

    public HistoryButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HistoryButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the bar layout into this view and looks up the three buttons and the indicator.
     * Every later call depends on these lookups, which is why each constructor runs this first.
     */
    private void initViews() {
        setBackgroundResource(R.drawable.bg_button_bar);
        LayoutInflater.from(getContext()).inflate(R.layout.history_button_bar, this, true);
        button1 = (TextView) findViewById(R.id.history_button1);
        button2 = (TextView) findViewById(R.id.history_button2);
        button3 = (TextView) findViewById(R.id.history_button3);
        activatedIndicator = findViewById(R.id.history_activated);

        // At density 2.0 this gives 200px, so index 1 places the indicator at 200px.
        buttonWidth = (int) (100 * getResources().getDisplayMetrics().density);
    }

    /**
     * Resizes all buttons and the indicator to the same pixel width and snaps the indicator to its
     * new offset without animation. For example, width 300 with index 2 puts it at 600px.
     */
    public void setButtonsWidth(int width) {
        buttonWidth = width;
        button1.getLayoutParams().width = width;
        button2.getLayoutParams().width = width;
        button3.getLayoutParams().width = width;
        activatedIndicator.getLayoutParams().width = width;
        activatedIndicator.setTranslationX(getActivatedTranslation());
        requestLayout();
    }

    /**
     * Animates the indicator to the new slot. The index is not range-checked, so the caller must
     * keep it within 0..2.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        activatedIndicator.animate().translationX(getActivatedTranslation());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setButton1(int text) {
        setButton1(getResources().getText(text));
    }

    /**
     * A button has no click handler until this is called, so clicks on buttons that were never set
     * never reach the listener.
     */
    public void setButton1(CharSequence text) {
        button1.setText(text);
        button1.setVisibility(View.VISIBLE);
        button1.setOnClickListener(buttonClickListener);
    }

    public void setButton2(int text) {
        setButton2(getResources().getText(text));
    }

    public void setButton2(CharSequence text) {
        button2.setText(text);
        button2.setVisibility(View.VISIBLE);
        button2.setOnClickListener(buttonClickListener);
    }

    public void setButton3(int text) {
        setButton3(getResources().getText(text));
    }

    public void setButton3(CharSequence text) {
        button3.setText(text);
        button3.setVisibility(View.VISIBLE);
        button3.setOnClickListener(buttonClickListener);
    }

    public void setOnItemSelectedListener(IndexListener l) {
        selectionListener = l;
    }

    private float getActivatedTranslation() {
        return selectedIndex * buttonWidth;
    }

    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays -1 for any view id other than the three buttons, and the check below ignores
            // that case.
            int index = -1;
            switch (v.getId()) {
                case R.id.history_button1:
                    index = 0;
                    break;
                case R.id.history_button2:
                    index = 1;
                    break;
                case R.id.history_button3:
                    index = 2;
                    break;
            }
            // The listener fires even when the same button is clicked again, because the new index
            // is not compared with the old one.
            if (index >= 0) {
                setSelectedIndex(index);
                if (selectionListener != null) {
                    selectionListener.onIndexChanged(index);
                }
            }
        }
    };

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // Super state is wrapped in a Bundle beside the index under "obdarix1". The restore step
        // below must unwrap it with the same keys.
        bundle.putInt("obdarix1", selectedIndex);

        activatedIndicator.setTranslationX(getActivatedTranslation());

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle carries this view's state; any other Parcelable goes to the parent class
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedIndex = bundle.getInt("obdarix1");
            activatedIndicator.setTranslationX(getActivatedTranslation());
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

}
