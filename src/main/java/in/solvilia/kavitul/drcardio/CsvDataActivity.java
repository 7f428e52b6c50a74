/*
 * Lists saved CSV recordings by name without the ".csv" extension, and offers a long-press context
 * menu to delete or share one. loadFileNames rebuilds the fileNames list and a fresh adapter each
 * time it runs, and runs again after a successful delete. Menu positions index straight into
 * fileNames, which is the adapter's own list, so the two stay in step. Item taps go to a
 * CsvItemClickListener that is given this activity.
 */
package in.solvilia.kavitul.drcardio;

import app.cardio.ui.CsvItemClickListener;
import app.ecg.EcgFilter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.kavitul.drcardioecg.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the CSV recordings saved under EcgFilter.storageFolder and subFolders[2], and offers Delete
 * and Share for each entry.
 */
public class CsvDataActivity extends AppCompatActivity implements View.OnClickListener {

    public ListView fileNamesList;
    /**
     * Names without their extension, in display order; context menu positions index into this
     * list.
     */
    public ArrayList<String> fileNames;


    public void loadFileNames(){
        // Built from the same two EcgFilter values as the share and delete paths below.
        String dir = EcgFilter.storageFolder+"/"+EcgFilter.subFolders[2]+"/";
        File fileList = new File(dir);
        ArrayList<String> myOutputList = new ArrayList<>();
        // A missing folder, or a path that is a plain file, leaves the list empty.
        if (fileList.isDirectory()) {
            String[] list = fileList.list();

            // Anchored, so only names ending in exactly ".csv" match, and the match is
            // case-sensitive. Group 1 is everything before that suffix: "rec_01.csv" gives
            // "rec_01" and "a.csv.csv" gives "a.csv", while "notes.txt" and "X.CSV" are skipped.
            Pattern myRegex = Pattern.compile("^(.*?)\\.csv$");
            for (String s : list) {
                Matcher myMatch = myRegex.matcher(s);
                if (myMatch.matches()) {
                    myOutputList.add(myMatch.group(1));
                }
            }
        }
        // Reverses whatever order File.list returned.
        Collections.reverse(myOutputList);
        fileNames = myOutputList;
        ArrayAdapter<String> saveFileListAdapter = new ArrayAdapter<>(this, R.layout.act_file_name, fileNames);
        // Same view as fileNamesList; every reload replaces the old adapter with a new one.
        ListView savedFilesList = findViewById(R.id.file_names_list);
        savedFilesList.setAdapter(saveFileListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loaddata);
        TextView heading = findViewById(R.id.header_text);
        heading.setText(R.string.csv);

        ImageView backPressBtn = findViewById(R.id.header_left_btn);
        backPressBtn.setOnClickListener(this);

        fileNamesList = findViewById(R.id.file_names_list);
        // Registering the list makes a long-press on it call onCreateContextMenu.
        registerForContextMenu(fileNamesList);
        loadFileNames();
        fileNamesList.setOnItemClickListener(new CsvItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        Log.d("CsvDataActivity", "onCreateContextMenu: "+menuInfo);
        if (v.getId()==R.id.file_names_list) {
            menu.setHeaderTitle("Choose an option");
            // The pressed position is stored as the group id. The item ids 0 and 1 are never read
            // back, because onContextItemSelected picks the action by title.
            menu.add(info.position, 0, 0, "Delete");
            menu.add(info.position, 1, 1, "Share");
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // These case labels must match the titles given in onCreateContextMenu exactly.
        switch(String.valueOf(item.getTitle())){
            case "Share":{
                String fileLoc = EcgFilter.storageFolder+"/"+EcgFilter.subFolders[2]+"/"+fileNames.get(info.position)+".csv";
                File csvFile = new File(fileLoc);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/csv");
                Uri uriToImage = null;
                try {
                    // The authority is the package name plus ".provider", so sharing needs a
                    // FileProvider declared under that authority.
                    uriToImage = FileProvider.getUriForFile(this, getPackageName() + ".provider", csvFile);
                } catch (Exception e) {
                    if (e.getMessage().equals("") && !e.getMessage().contains("ProviderInfo.loadXmlMetaData")) {
                        Log.d("CsvDataActivity", "getUriFromFile: ", e);
                    } else {
                        Log.e("CsvDataActivity","getUriFromFile: FileProvider is not set or doesn't have needed permissions");
                    }
                }
                // When no Uri was obtained nothing is shared, yet the selection still counts as
                // handled.
                if (uriToImage!=null) {
                    share.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    startActivity(Intent.createChooser(share, "share file with"));
                }


                return true;
            }
            case "Delete":{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.are_you_sure);
                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // info comes from the menu item, so the file removed is the one
                                // that was long-pressed when the dialog opened.
                                String dir = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[2] + "/"
                                        + fileNames.get(info.position) + ".csv";
                                File fileToDelete = new File(dir);
                                if (fileToDelete.delete()) {
                                    Log.d("CsvDataActivity", "Deleted");
                                    // Reloading drops the deleted name from the list, so positions
                                    // match the files again.
                                    loadFileNames();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Unable to delete the file!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                builder.setNegativeButton(android.R.string.no, null);
                builder.create().show();
                return true;
            }
            default:
        }
        // Items with any other title go to the default handling.
        return super.onContextItemSelected(item);

    }

}
