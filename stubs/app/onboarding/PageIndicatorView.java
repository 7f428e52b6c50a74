/*
 * Stand-in for PageIndicatorView of the onboarding library
 * (com.codemybrainsout.onboarding:onboarder 1.0.4). That library is served but built on the old
 * support library, whose appcompat-v7 aapt cannot link beside androidx appcompat ("Attribute ...
 * already defined with incompatible format").
 */
package onboarding;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a card; the current card's dot is the dark one.
 */
public class PageIndicatorView extends LinearLayout {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageIndicators(int count) {
        removeAllViews();
        int size = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        setCurrentPage(0);
    }

    public void setCurrentPage(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == position ? Color.DKGRAY : Color.LTGRAY);
        }
    }
}
