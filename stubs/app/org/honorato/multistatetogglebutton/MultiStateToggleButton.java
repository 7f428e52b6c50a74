/*
 * Stand-in for MultiStateToggleButton (not served here): the app's ValueSelectorView with a
 * button for each of the layout's android:entries; a tap selects one and reports its position
 * through setValue.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import valueselector.ValueSelectorView;

/**
 * A tap on a button built from android:entries passes its position to setValue, which recolours
 * all buttons and forwards it to ValueSelectorView.
 */
public class MultiStateToggleButton extends ValueSelectorView {
    public final TextView[] buttons;
    public int value = -1;
    public boolean multipleChoice;
    public int selectedForeground, unselectedForeground, selectedBackground, unselectedBackground;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray entries = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = entries.getTextArray(0);
        entries.recycle();
        buttons = new TextView[labels.length];
        for (int i = 0; i < buttons.length; i++) {
            final int position = i;
            buttons[i] = new TextView(context);
            buttons[i].setText(labels[i]);
            buttons[i].setGravity(Gravity.CENTER);
            buttons[i].setPadding(24, 24, 24, 24);
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(position);
                }
            });
            addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * The flag is only stored here, unlike the library, where multiple choice lets taps toggle
     * buttons independently.
     */
    public void enableMultipleChoice(boolean enable) {
        multipleChoice = enable;
    }

    public void setForegroundColors(int selected, int unselected) {
        selectedForeground = selected;
        unselectedForeground = unselected;
        refresh();
    }

    public void setBackgroundColors(int selected, int unselected) {
        selectedBackground = selected;
        unselectedBackground = unselected;
        refresh();
    }

    @Override
    public void setValue(int position) {
        value = position;
        refresh();
        super.setValue(position);
    }

    public int getValue() {
        return value;
    }

    public void refresh() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTextColor(i == value ? selectedForeground : unselectedForeground);
            buttons[i].setBackgroundColor(i == value ? selectedBackground : unselectedBackground);
        }
    }
}
