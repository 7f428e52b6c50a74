package app.cardio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.ecg.EcgFilter;

import in.solvilia.kavitul.drcardio.LoadPrevVerDataActivity;
import in.solvilia.kavitul.drcardio.NewEcgActivity;

/**
 * Opens the tapped previous-version recording in NewEcgActivity.
 */
public class LoadPrevVerItemClickListener implements AdapterView.OnItemClickListener {
    public final LoadPrevVerDataActivity activity;

    public LoadPrevVerItemClickListener(LoadPrevVerDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        Intent intent = new Intent(activity.getApplicationContext(), NewEcgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_name", activity.fileNames.get(position));
        bundle.putString("folder", EcgFilter.subFolders[4]);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }
}
