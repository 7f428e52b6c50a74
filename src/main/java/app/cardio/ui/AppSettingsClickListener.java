/*
 * Dialog button handler that cancels the dialog and opens the system's app-details settings screen
 * for this app's own package. It starts that screen for a result on the settings activity with
 * request code 101.
 */
package app.cardio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import in.solvilia.kavitul.drcardio.SettingsActivity;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
	public final SettingsActivity activity;

	public AppSettingsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivityForResult(intent, 101);
	}
}
