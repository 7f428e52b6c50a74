/*
 * Value-change listener for a ValueSelectorView that keeps a reference to the settings activity
 * and declares no handler methods of its own.
 */
package app.cardio.ui;

import in.solvilia.kavitul.drcardio.SettingsActivity;

import valueselector.ValueSelectorView;

public class SettingsListener implements ValueSelectorView.ValueChangedListener {

    public final SettingsActivity activity;

    public SettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
