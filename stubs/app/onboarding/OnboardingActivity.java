/*
 * Stand-in for OnboardingActivity of the onboarding library
 * (com.codemybrainsout.onboarding:onboarder 1.0.4). That library is served but built on the old
 * support library, whose appcompat-v7 aapt cannot link beside androidx appcompat ("Attribute ...
 * already defined with incompatible format").
 */
package onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.kavitul.drcardioecg.R;

import java.util.ArrayList;

/**
 * A pager of introduction cards with a page indicator; the finish button shows on the last card.
 */
public abstract class OnboardingActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public FrameLayout parentLayout;
    public ViewPager viewPager;
    public View navigationControls;
    public PageIndicatorView pageIndicatorView;
    public Button finishButton;
    public ArrayList<Integer> colorList;
    public boolean solidBackground;
    public ArrayList<OnboardingCard> cardList = new ArrayList<>();
    public OnboardingPagerAdapter pagerAdapter;
    public ViewPager.PageTransformer pageTransformer;

    public abstract void onFinishButtonPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        parentLayout = findViewById(R.id.parent_layout);
        viewPager = findViewById(R.id.view_pager);
        navigationControls = findViewById(R.id.navigation_controls);
        pageIndicatorView = findViewById(R.id.page_indicator);
        finishButton = findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishButtonPressed();
            }
        });
        viewPager.addOnPageChangeListener(this);
    }

    public static float dpToPixels(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pageIndicatorView.setCurrentPage(position);
        finishButton.setVisibility(position == cardList.size() - 1 ? View.VISIBLE : View.GONE);
        if (!solidBackground && colorList != null && position < colorList.size()) {
            parentLayout.setBackgroundColor(getResources().getColor(colorList.get(position)));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
