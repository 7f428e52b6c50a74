/*
 * Opens the tapped saved recording. The entry's name from the activity's fileNames list is passed
 * as the file_name extra to a new ECG activity. The list screen is then finished, so going back
 * does not return to it.
 */
package app.cardio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import in.solvilia.kavitul.drcardio.LoadDataActivity;
import in.solvilia.kavitul.drcardio.NewEcgActivity;

public class LoadDataItemClickListener implements AdapterView.OnItemClickListener {

    public final LoadDataActivity activity;

    public LoadDataItemClickListener(LoadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        Intent intent = new Intent(activity.getApplicationContext(), NewEcgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_name", activity.fileNames.get(position));
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }
}
