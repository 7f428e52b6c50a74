/*
 * Stand-in for BubbleNavigation's BubbleNavigationLinearView (not served here): a row whose child
 * views are the items; a tap marks the item active and tells the listener its position.
 */
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import navigation.OnItemSelectedListener;

public class BubbleNavigationLinearView extends LinearLayout {
    public OnItemSelectedListener listener;

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentActiveItem(position);
                    if (listener != null) listener.onItemSelected(v, position);
                }
            });
        }
    }

    public void setNavigationChangeListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
