/*
 * Stand-in for OnboardingFragment of the onboarding library
 * (com.codemybrainsout.onboarding:onboarder 1.0.4). That library is served but built on the old
 * support library, whose appcompat-v7 aapt cannot link beside androidx appcompat ("Attribute ...
 * already defined with incompatible format").
 */
package onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kavitul.drcardioecg.R;

/**
 * Shows one OnboardingCard.
 */
public class OnboardingFragment extends Fragment {
    public OnboardingCard card;
    public float elevation;
    public Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_card, container, false);
        if (card == null) return view;
        FrameLayout cardView = (FrameLayout) view;
        cardView.setElevation(elevation);
        if (card.backgroundColor != 0) cardView.setBackgroundColor(ContextCompat.getColor(view.getContext(), card.backgroundColor));
        ImageView icon = view.findViewById(R.id.card_icon);
        icon.setImageResource(card.iconRes);
        if (card.iconWidth > 0 && card.iconHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(card.iconWidth, card.iconHeight);
            params.setMargins(card.marginLeft, card.marginTop, card.marginRight, card.marginBottom);
            icon.setLayoutParams(params);
        }
        TextView title = view.findViewById(R.id.card_title);
        TextView description = view.findViewById(R.id.card_description);
        title.setText(card.title);
        description.setText(card.description);
        if (card.titleColor != 0) title.setTextColor(ContextCompat.getColor(view.getContext(), card.titleColor));
        if (card.descriptionColor != 0) description.setTextColor(ContextCompat.getColor(view.getContext(), card.descriptionColor));
        if (typeface != null) {
            title.setTypeface(typeface);
            description.setTypeface(typeface);
        }
        return view;
    }
}
