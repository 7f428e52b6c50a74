/*
 * Sends the toolbar's navigation click through onBackPressed, so it leaves the screen the same way
 * the back key does.
 */
package ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

/**
 * The recording screen's toolbar navigation acts as back.
 */
public class ToolbarNavigationListener implements View.OnClickListener {
    public final NewEcgActivity activity;

    public ToolbarNavigationListener(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
