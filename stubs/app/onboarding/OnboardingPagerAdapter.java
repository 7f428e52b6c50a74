/*
 * Stand-in for OnboardingPagerAdapter of the onboarding library
 * (com.codemybrainsout.onboarding:onboarder 1.0.4). That library is served but built on the old
 * support library, whose appcompat-v7 aapt cannot link beside androidx appcompat ("Attribute ...
 * already defined with incompatible format").
 */
package onboarding;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One OnboardingFragment a card.
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
    public final List<OnboardingCard> cards;
    public final float elevation;
    public final Typeface typeface;
    public final List<OnboardingFragment> fragments = new ArrayList<>();

    public OnboardingPagerAdapter(List<OnboardingCard> cards, FragmentManager manager, float elevation, Typeface typeface) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.cards = cards;
        this.elevation = elevation;
        this.typeface = typeface;
        for (OnboardingCard card : cards) {
            OnboardingFragment fragment = new OnboardingFragment();
            fragment.card = card;
            fragment.elevation = elevation;
            fragment.typeface = typeface;
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.set(position, (OnboardingFragment) fragment);
        return fragment;
    }

    /** The shown card's view, or null before its page is made. */
    public FrameLayout getCardView(int position) {
        return (FrameLayout) fragments.get(position).getView();
    }
}
