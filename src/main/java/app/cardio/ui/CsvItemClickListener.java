/*
 * Opens a saved CSV file when an entry in the CSV list is tapped. It builds the file path from the
 * tapped name, turns it into a content URI through the app's FileProvider, and offers it through a
 * chooser to apps that view plain text.
 */
package app.cardio.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import app.ecg.EcgFilter;

import in.solvilia.kavitul.drcardio.CsvDataActivity;

import java.io.File;

public class CsvItemClickListener implements AdapterView.OnItemClickListener {

    public final CsvDataActivity activity;

    public CsvItemClickListener(CsvDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Reads from the same folder CsvSaveTask writes to (storageFolder/subFolders[2]). The names
        // in fileNames have no ".csv" extension, and position indexes that list.
        File mFile = new File(EcgFilter.storageFolder + "/"
                + EcgFilter.subFolders[2] + "/"
                + activity.fileNames.get(position) + ".csv");

        // The authority is the package name plus .provider. getUriForFile throws
        // IllegalArgumentException when no provider has that authority or the file lies outside
        // its configured paths.
        Uri uri = FileProvider.getUriForFile(
                activity.getBaseContext(),
                activity.getApplicationContext().getPackageName() + ".provider",
                mFile);

        intent.setDataAndType(uri, "text/plain");
        // Grants the chosen viewer temporary read access to the content URI, which it could not
        // open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Open CSV file using.."));
    }
}
