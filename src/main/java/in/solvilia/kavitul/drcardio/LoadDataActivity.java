/*
 * Shows the names of the .dat files in the first storage subfolder as a searchable list, and lets
 * the user share or delete one from a long-press context menu. onCreate binds the views, registers
 * the list for the context menu and calls loadFileNames. Each call to loadFileNames rebuilds
 * fileNames and a fresh adapter. The context-menu handlers turn the pressed row position back into
 * a file path by indexing fileNames. A successful delete calls loadFileNames again so the screen
 * matches the folder.
 */
package in.solvilia.kavitul.drcardio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import adapters.FileNameAdapter;

import base.BaseActivity;

import com.kavitul.drcardioecg.R;

import app.ecg.EcgFilter;

import app.cardio.ui.LoadDataItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Activity to load data file names
public class LoadDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Registered for the context menu and given the item-click listener in onCreate.
     */
    public ListView fileList;
    /**
     * Bare names without the .dat extension, in the order given to the adapter; the share and
     * delete handlers rebuild full paths from it by row position.
     */
    public ArrayList<String> fileNames;
    /**
     * Shown only when no .dat names are found; the search bar and list are hidden in that case.
     */
    public TextView noReportsView;
    public LinearLayout searchLayout;

    // Function to load the file names
    public void loadFileNames() {
        // The path ends in a slash, so later code appends a name directly; the share and delete
        // handlers rebuild this same folder path.
        String mDrPath = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[0] + "/";
        File mDrDirectory = new File(mDrPath);
        // A local list that shadows the field; it is stored in this.fileNames only after it is
        // filled and reversed.
        ArrayList<String> fileNames = new ArrayList<>();

        // Matching file names with specific file extension
        if (mDrDirectory.isDirectory()) {
            String[] files = mDrDirectory.list();
            // The match is anchored to the whole name and the group captures everything before the
            // final .dat, so 'rec_01.dat' yields 'rec_01' while 'notes.txt' or 'a.dat.bak' are
            // skipped.
            Pattern p = Pattern.compile("^(.*?)\\.dat$");
            for (String a : files) {
                Matcher m = p.matcher(a);
                if (m.matches()) {
                    fileNames.add(m.group(1));
                }
            }
        }

        // Adding file names
        Collections.reverse(fileNames);
        // The reversal happens before the list is stored and handed to the adapter, so the field
        // and the displayed rows share one order.
        this.fileNames = fileNames;
        ListView list = findViewById(R.id.file_names_list);
        // Final so the anonymous text watcher below can reach it.
        final FileNameAdapter adapter = new FileNameAdapter(this, R.layout.item_list_name, fileNames);
        list.setAdapter(adapter);
        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the adapter with the full current search text, through the
                // adapter's inner FileNameFilter.
                adapter.new FileNameFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A missing folder, an empty folder or a folder with no .dat names all land here, leaving
        // only the no-reports message visible.
        if (fileNames.size() == 0) {
            noReportsView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        } else {
            noReportsView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
        }
    }

    // Function for context menu selection handling
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the long-pressed row's position, which is later used to index
        // fileNames.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Options are told apart by title text, which must match the strings added in
        // onCreateContextMenu.
        String filterName = String.valueOf(item.getTitle());

        // If share option is selected
        if (filterName.equals("Share")) {
            String filePath = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[0] + "/" + fileNames.get(info.position) + ".dat";
            File fileWithinMyDir = new File(filePath);
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            // Uses a generic binary MIME type, since the shared file is a raw .dat recording.
            intentShareFile.setType("application/octet-stream");
            Uri uri = null;
            try {
                // The FileProvider authority is the package name plus '.provider'; any failure is
                // caught and logged, and uri stays null.
                uri = FileProvider.getUriForFile(LoadDataActivity.this, getPackageName() + ".provider", fileWithinMyDir);
            } catch (Exception e) {
                if (e.getMessage().equals("") && !e.getMessage().contains("ProviderInfo.loadXmlMetaData"))
                    Log.d("LoadDataActivity", "getUriFromFile: ", e);
                else Log.e("LoadDataActivity", "getUriFromFile: FileProvider is not set or doesn't have needed permissions");
            }
            // With no URI nothing is shared, but the item is still reported as handled.
            if (uri != null) {
                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intentShareFile, "share file with"));
            }
            return true;

            // If delete option is selected
        } else if (filterName.equals("Delete")) {
            // Nothing is deleted unless the user confirms with the positive button.
            new androidx.appcompat.app.AlertDialog.Builder(LoadDataActivity.this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // info is final so this callback can still read the row position after
                            // onContextItemSelected has returned.
                            String toDelete = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[0] + "/" + fileNames.get(info.position) + ".dat";
                            File fdelete = new File(toDelete);
                            // The list reloads only after a successful delete; on failure it stays
                            // unchanged and a toast is shown.
                            if (fdelete.delete()) {
                                Log.d("LoadDataActivity", "Deleted");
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
            // Any other title is passed to the superclass.
            return super.onContextItemSelected(item);
        }
    }

    // Function to run whenever LoadDataActivity is opened
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loaddata);
        ImageView backBtn = findViewById(R.id.header_left_btn);
        backBtn.setOnClickListener(this);

        fileList = findViewById(R.id.file_names_list);
        // Registering makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(fileList);

        noReportsView = findViewById(R.id.tvNoReports);
        searchLayout = findViewById(R.id.llSearch);

        // Must run after noReportsView and searchLayout are bound, because loadFileNames toggles
        // their visibility.
        loadFileNames();

        // Row taps go to LoadDataItemClickListener, which is given this activity.
        fileList.setOnItemClickListener(new LoadDataItemClickListener(this));
    }

    // On click handling
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    // Function to handle context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ContextMenu.ContextMenuInfo info = menuInfo;
        // The cast assumes the menu was opened from an AdapterView such as the file list, whose
        // menu info carries a position.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Log.d("LoadDataActivity", "onCreateContextMenu: " + info);
        if (v.getId() == R.id.file_names_list) {
            menu.setHeaderTitle("Choose an option");
            // The row position becomes the group id; item ids and order 0 and 1 place Delete above
            // Share.
            menu.add(adapterInfo.position, 0, 0, "Delete");
            menu.add(adapterInfo.position, 1, 1, "Share");
        }
    }
}
