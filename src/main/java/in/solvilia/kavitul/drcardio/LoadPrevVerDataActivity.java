/*
 * Lists the .dat file names in the storage subfolder at index 4 with a plain ArrayAdapter, and
 * lets the user delete one from a long-press context menu after confirming. onCreate registers the
 * list for the context menu, fills it through loadFileNames and hands row taps to
 * LoadPrevVerItemClickListener. The delete callback rebuilds the path from fileNames at the
 * pressed position and reloads the list on success. Unlike LoadDataActivity, names stay in
 * directory-listing order, with no reversal, search or empty-state view.
 */
package in.solvilia.kavitul.drcardio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import base.BaseActivity;

import com.kavitul.drcardioecg.R;

import app.ecg.EcgFilter;

import app.cardio.ui.LoadPrevVerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Activity to show and load conventional ecg signal file names
public class LoadPrevVerDataActivity extends BaseActivity implements View.OnClickListener {
    public ListView fileList;
    /**
     * Bare names in adapter order; the delete callback indexes it by row position to rebuild the
     * full path.
     */
    public ArrayList<String> fileNames;

    // Function to load file names
    public void loadFileNames() {
        // This screen lists subFolders[4], not the directory used by LoadDataActivity.
        String mDrPath = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[4] + "/";
        File mDrDirectory = new File(mDrPath);
        // Filled locally and stored in the field only once complete.
        ArrayList<String> fileNames = new ArrayList<String>();
        if (mDrDirectory.isDirectory()) {
            String[] files = mDrDirectory.list();
            // The same anchored pattern as the other list screen: 'ecg1.dat' yields 'ecg1', and
            // names without a final .dat are skipped.
            Pattern p = Pattern.compile("^(.*?)\\.dat$");
            for (String a : files) {
                Matcher m = p.matcher(a);
                if (m.matches()) {
                    fileNames.add(m.group(1));
                }
            }
        }
        this.fileNames = fileNames;
        // Uses the layout-only ArrayAdapter constructor, so the root of act_file_name must be a
        // TextView for each row to bind its name.
        ArrayAdapter<String> files = new ArrayAdapter<String>(this, R.layout.act_file_name, fileNames);
        ListView list = findViewById(R.id.file_names_list);
        list.setAdapter(files);
    }

    // Function to run whenever LoadPrevVerDataActivity is opened
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filter_test);
        ImageView backBtn = findViewById(R.id.header_left_btn);
        backBtn.setOnClickListener(this);
        fileList = findViewById(R.id.file_names_list);
        // Registered before loading so long presses on the rows open the Delete menu.
        registerForContextMenu(fileList);
        loadFileNames();
        fileList.setOnItemClickListener(new LoadPrevVerItemClickListener(this));
    }

    // On click handling
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left_btn) {
            // Back starts MainActivity and finishes this screen, rather than just returning to the
            // previous screen.
            Intent mainIntent = new Intent(LoadPrevVerDataActivity.this, MainActivity.class);
            LoadPrevVerDataActivity.this.startActivity(mainIntent);
            LoadPrevVerDataActivity.this.finish();
        }
    }

    // Function for context menu selection handling
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The pressed row's position comes from the adapter menu info.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        String filterName = String.valueOf(item.getTitle());
        // Delete is the only option added, matched by its title text.
        if (filterName.equals("Delete")) {
            new androidx.appcompat.app.AlertDialog.Builder(LoadPrevVerDataActivity.this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The position is read when the user confirms, from the info captured
                            // when the menu item was chosen.
                            int index = info.position;
                            Log.d("FilterTest", "deleteDatFile: " + index);
                            String toDelete = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[4] + "/" + fileNames.get(index) + ".dat";
                            File fdelete = new File(toDelete);
                            // A successful delete rebuilds both fileNames and the adapter; on
                            // failure the list is left as it was and a toast is shown.
                            if (fdelete.delete()) {
                                Log.d("FilterTest", "Deleted");
                                loadFileNames();
                            } else {
                                Toast.makeText(getApplicationContext(), "Unable to delete the file!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .create().show();
            return true;
        } else {
            // Other items are passed to the superclass.
            return super.onContextItemSelected(item);
        }
    }

    // Function to handle context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ContextMenu.ContextMenuInfo info = menuInfo;
        // The cast assumes the menu comes from an AdapterView, whose menu info includes the row
        // position.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Log.d("FilterTest", "onCreateContextMenu: " + info);
        if (v.getId() == R.id.file_names_list) {
            menu.setHeaderTitle("Choose an option");
            // The row position is stored as the group id of the single Delete item.
            menu.add(adapterInfo.position, 0, 0, "Delete");
        }
    }
}
