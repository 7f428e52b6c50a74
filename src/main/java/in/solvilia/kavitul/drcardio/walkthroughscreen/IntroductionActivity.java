/*
 * Sets up a three-card onboarding walkthrough and, when the finish button is pressed, records that
 * it has been seen and moves on to MainActivity. onCreate fills the inherited OnboardingActivity
 * fields (cards, colours, adapter, page transformer). Only after that does it attach the adapter
 * and transformer to the view pager. The isFirstTimeLoad flag is written through
 * App.sharedPreferences, so App.onCreate must have run before the finish button is used.
 */
package in.solvilia.kavitul.drcardio.walkthroughscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.kavitul.drcardioecg.R;

import preferences.PreferenceHelper;
import androidx.core.content.ContextCompat;
import onboarding.OnboardingActivity;
import onboarding.OnboardingCard;
import onboarding.OnboardingPagerAdapter;
import pager.CardPageTransformer;

import in.solvilia.kavitul.drcardio.MainActivity;
import in.solvilia.kavitul.drcardio.SupportClass.App;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class IntroductionActivity extends OnboardingActivity {

    @Override
    public void onFinishButtonPressed() {
        Method commitMethod = PreferenceHelper.commitMethod;
        SharedPreferences.Editor editor = App.sharedPreferences.edit();
        editor.putBoolean("isFirstTimeLoad", false);
        // Commits through the reflected PreferenceHelper.commitMethod when it is set. If it is
        // null, or the call throws or is refused access, editor.commit() is used instead, so the
        // flag is still saved.
        if (commitMethod != null) {
            try {
                commitMethod.invoke(editor);
            } catch (InvocationTargetException | IllegalAccessException e) {
                editor.commit();
            }
        } else {
            editor.commit();
        }

        Intent i = new Intent(IntroductionActivity.this, MainActivity.class);
        startActivity(i);
        // Finishing takes the walkthrough off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        OnboardingCard sliderPage1 = new OnboardingCard("Place the electrode on chest", "The portable ECG machine is lightweight and can be controlled with a smartphone.\n\n\n\n", R.drawable.introduction1);
        OnboardingCard sliderPage2 = new OnboardingCard("Connect app and device via bluetooth", "It simultaneously acquires all 12 channels of ECG with clinical-grade accuracy.\n\n\n\n", R.drawable.introduction2);
        OnboardingCard sliderPage3 = new OnboardingCard("Test and generate a report", "Its easy handling makes it convenient for many customers. For a demonstration of the Dr. Cardio portable ECG machine, please contact Example Devices Co.", R.drawable.introduction3);


        // Both values follow the screen width: on a 1080-pixel-wide display they are 680 and 780,
        // while the last four arguments are fixed.
        int left_padding = metrics.widthPixels - 400;
        int right_padding = metrics.widthPixels - 300;

        sliderPage1.setIconLayoutParams(left_padding, right_padding, 30, 30, 30, 0);
        sliderPage2.setIconLayoutParams(left_padding, right_padding, 30, 30, 30, 0);
        sliderPage3.setIconLayoutParams(left_padding, right_padding, 30, 30, 30, 0);

        // These fields, like titleColor and descriptionColor below, hold colour resource ids, not
        // resolved colours.
        sliderPage1.backgroundColor = R.color.white;
        sliderPage2.backgroundColor = R.color.white;
        sliderPage3.backgroundColor = R.color.white;

        ArrayList<OnboardingCard> pages = new ArrayList<>();

        pages.add(sliderPage1);
        pages.add(sliderPage2);
        pages.add(sliderPage3);

        for (OnboardingCard page : pages) {
            page.titleColor = R.color.black;
            page.descriptionColor = R.color.grey_600;
        }

        finishButton.setText("Get Started");

        navigationControls.setVisibility(View.GONE);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.btn_roundedrect_black);

        finishButton.setBackground(drawable);

        // There is one entry per page, all the same colour, and the parent background is resolved
        // from the first entry.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(R.color.colorPrimary);
        colors.add(R.color.colorPrimary);
        colors.add(R.color.colorPrimary);
        colorList = colors;
        solidBackground = true;

        parentLayout.setBackgroundColor(ContextCompat.getColor(this, colors.get(0)));

        cardList = pages;

        pagerAdapter = new OnboardingPagerAdapter(pages, getSupportFragmentManager(), dpToPixels(0, this), null);
        CardPageTransformer transformer = new CardPageTransformer(viewPager, pagerAdapter);
        pageTransformer = transformer;
        // Enlarge the card on the current page when scaling gets turned on
        if (!transformer.scalingEnabled) {
            // getCardView can return null when no card view exists yet for the current item, and
            // then nothing is scaled; each animate call scales one axis to 1.1.
            FrameLayout card = ((OnboardingPagerAdapter) transformer.cardAdapter).getCardView(viewPager.getCurrentItem());
            if (card != null) {
                card.animate().scaleY(1.1F);
                card.animate().scaleX(1.1F);
            }
        }
        transformer.scalingEnabled = true;
        // The adapter and transformer are attached only after the fields above are set, and
        // passing false to setPageTransformer keeps the normal child drawing order.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, pageTransformer);

        // One indicator per card, three here.
        pageIndicatorView.setPageIndicators(pages.size());

    }
}
