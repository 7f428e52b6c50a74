/*
 * Stand-in for CardPageTransformer of the onboarding library
 * (com.codemybrainsout.onboarding:onboarder 1.0.4). That library is served but built on the old
 * support library, whose appcompat-v7 aapt cannot link beside androidx appcompat ("Attribute ...
 * already defined with incompatible format").
 */
package pager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Enlarges the card in the middle of the pager while scaling is on.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {
    public final ViewPager viewPager;
    public final PagerAdapter cardAdapter;
    public boolean scalingEnabled;

    public CardPageTransformer(ViewPager viewPager, PagerAdapter cardAdapter) {
        this.viewPager = viewPager;
        this.cardAdapter = cardAdapter;
    }

    @Override
    public void transformPage(View page, float position) {
        if (!scalingEnabled) return;
        float scale = 1f + 0.1f * (1f - Math.min(1f, Math.abs(position)));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
