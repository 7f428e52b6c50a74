/*
 * Builds an account hub screen. onCreate inflates the layout and attaches a separate listener
 * object to each option row (load data, profile, settings, help, share, feedback, review), to both
 * back controls and to the bottom navigation bar, each built with this activity. onResume selects
 * the navigation tab again each time the screen comes to the front. The activity's own onClick
 * does nothing, so all handling sits in those listener classes.
 */
package in.solvilia.kavitul.drcardio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.kavitul.drcardioecg.R;

import util.log.AppLog;

import app.cardio.ui.AccountsBackClickListener;
import app.cardio.ui.AccountsBackListener;
import app.cardio.ui.FeedbackClickListener;
import app.cardio.ui.HelpDialogListener;
import app.cardio.ui.MyAccountsOptionListener;
import app.cardio.ui.OpenLoadDataListener;
import app.cardio.ui.ProfileSettingsListener;
import app.cardio.ui.ReviewClickListener;
import app.cardio.ui.SettingsListener2;
import app.cardio.ui.ShareAppListener;

// My accounts (Collection of profile settings) Activity
public class MyAccountsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The tag passed to AppLog calls from this screen.
     */
    public String logTag = "My_Accounts_Activity";

    public LinearLayout backLayout;
    public ImageView backButton;
    public BubbleNavigationLinearView navigationBar;
    /**
     * The base tab index; onResume adds 2, so the item at index 2 is the one shown as active.
     */
    public static final int INITIAL_TAB = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accounts);
        backLayout = findViewById(R.id.llBack);
        backButton = findViewById(R.id.header_left_btn);

        // The back row and the header back button get two different listener classes.
        backLayout.setOnClickListener(new AccountsBackClickListener(this));
        backButton.setOnClickListener(new AccountsBackListener(this));

        navigationBar = findViewById(R.id.equal_navigation_bar);
        // Tab changes on the bottom bar are handled by MyAccountsOptionListener.
        navigationBar.setNavigationChangeListener(new MyAccountsOptionListener(this));
        findViewById(R.id.llLoadData).setOnClickListener(new OpenLoadDataListener(this));
        findViewById(R.id.llProfile).setOnClickListener(new ProfileSettingsListener(this));
        findViewById(R.id.llSettings).setOnClickListener(new SettingsListener2(this));
        findViewById(R.id.llHelp).setOnClickListener(new HelpDialogListener(this));
        findViewById(R.id.llShareApp).setOnClickListener(new ShareAppListener(this));
        findViewById(R.id.llFeedback).setOnClickListener(new FeedbackClickListener(this));
        findViewById(R.id.llReview).setOnClickListener(new ReviewClickListener(this));
        ((TextView) findViewById(R.id.tvVersion)).setText("Version 1.4.6");

        // Logs that onCreate finished with all listeners attached.
        AppLog.log(logTag, "onCreate", "noDATA", "reached");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a screen opened here always resets the
        // highlighted tab to index 2 (0 + 2).
        navigationBar.setCurrentActiveItem(INITIAL_TAB + 2);
    }

    // On click event handling
    @Override
    public void onClick(View v) {
        // do nothing
    }
}
