/*
 * Lists PDF reports from a storage subfolder in a searchable list and offers Share and Delete for
 * each entry through a long-press context menu. onCreate looks up the views and checks a storage
 * or media permission. loadReports then runs either straight away, if the permission is already
 * held, or from onRequestPermissionsResult once it is granted. reportNames holds the report names
 * without the ".pdf" suffix, and sharePdf and deleteReport rebuild each file path from a position
 * in that list. The header count comes from .dat files in a different subfolder.
 */
package in.solvilia.kavitul.drcardio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.cardio.ui.ReportBackListener;
import app.cardio.ui.ReportOptionListener;
import app.cardio.ui.ReportItemClickListener;

import adapters.FileNameAdapter;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.kavitul.drcardioecg.R;

import app.ecg.EcgFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    public ListView fileNamesList;
    public int permissionRequestCode = 1;
    public TextView headerText;
    public BubbleNavigationLinearView navigationBar;
    public TextView noReportsText;
    public LinearLayout searchLayout;
    public ArrayList<String> reportNames;

    /**
     * Rebuilds reportNames from subfolder index 1 and binds a new FileNameAdapter to it. It is
     * called from onCreate, after a permission grant and after each successful delete. It reads
     * noReportsText and searchLayout, so onCreate must assign those fields before it can call this
     * method.
     */
    public void loadReports()
    {
        String arrayPath = EcgFilter.storageFolder + "/"+ EcgFilter.subFolders[1] + "/";

        Log.v("Reports File Path :: ",""+arrayPath);

        File directory  = new File(arrayPath);

        Log.v("Directory Created :: ",""+directory.isDirectory());

        // Filter to only list pdf files
        Pattern pattern = Pattern.compile("^(.*?)\\.pdf$");
        // The lazy group captures the name before the suffix: "ecg_01.pdf" gives "ecg_01", and
        // "a.pdf.pdf" gives "a.pdf". The match is case-sensitive, so "X.PDF" is skipped.
        ArrayList<String> names = new ArrayList<>();
        if (directory.isDirectory()) {

            Log.v("Directory Length :: ",""+directory.listFiles().length);

            // File.list returns null on an I/O error, so the loop runs only on a real array.
            if(directory.list() != null) {
                String[] arrayNames = directory.list();
                Log.v("Files Length :: ", "" + arrayNames.length);

                for (String s : arrayNames) {
                    // pattern match to get just the report name
                    Matcher matcher = pattern.matcher(s);

                    // matches() must cover the whole file name, so entries that do not end in
                    // ".pdf" are dropped.
                    if (matcher.matches()) {
                        String match = matcher.group(1);
                        names.add(match);
                    }
                }
            }
        }
        // Reverses whatever order File.list returned; list positions follow this reversed order.
        Collections.reverse(names);
        // sharePdf and deleteReport index this list by the position of the row that was
        // long-pressed.
        reportNames = names;
        ListView fileNamesList = findViewById(R.id.file_names_list);
        final FileNameAdapter adapter = new FileNameAdapter(this, R.layout.item_list_name, reportNames);
        fileNamesList.setAdapter(adapter);
        EditText editText = findViewById(R.id.etSearch);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the full current search text to a new FileNameFilter from the
                // adapter; the filtering itself is done in the adapter.
                adapter.new FileNameFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // With no reports, only the "no reports" text is shown. Otherwise the search box and list
        // are shown and the text is hidden.
        if(reportNames.size() == 0)
        {
            noReportsText.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            fileNamesList.setVisibility(View.GONE);
        }
        else
        {
            noReportsText.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            fileNamesList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the PDF path from a reportNames position and wraps it in a content URI. The authority
     * packageName + ".provider" must match a FileProvider declared for the app. The chooser opens
     * only when a URI was obtained; a failure is only logged.
     */
    public void sharePdf(int position) {

        String pdfPath = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/" + reportNames.get(position) + ".pdf";
        File file = new File(pdfPath);
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("application/pdf");
        Uri contentUri = null;

        try {
            // getUriForFile throws when no provider matches the authority or the file lies outside
            // the provider's configured paths.
            contentUri = FileProvider.getUriForFile(
                    ReportActivity.this,
                    getPackageName() + ".provider",
                    file
            );
        } catch (Exception e) {
            if (e.getMessage().equals("") && !(e.getMessage().contains("ProviderInfo.loadXmlMetaData"))) {
                Log.d("ReportActivity", "getUriFromFile: ", e);
            } else {
                Log.e("ReportActivity", "getUriFromFile: FileProvider is not set or doesn't have needed permissions");
            }

        }


        // With a null URI no share sheet appears, so the user gets no feedback.
        if (contentUri != null) {
            intentShareFile.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(intentShareFile, "share file with"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reports);
        fileNamesList = findViewById(R.id.file_names_list);
        headerText = findViewById(R.id.header_text);
        ImageView headerLeftButton = findViewById(R.id.header_left_btn);
        headerLeftButton.setOnClickListener(new ReportBackListener(this));
        navigationBar = findViewById(R.id.equal_navigation_bar);
        navigationBar.setNavigationChangeListener(new ReportOptionListener(this));
        noReportsText = findViewById(R.id.tvNoReports);
        searchLayout = findViewById(R.id.llSearch);

        // On API 33 and above the check is for READ_MEDIA_IMAGES; below that it is for
        // WRITE_EXTERNAL_STORAGE. Both branches use the same request code, so one result handler
        // serves either case.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(ReportActivity.this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                Log.v("ReportActivity", "1111 Permission is revoked");
                ActivityCompat.requestPermissions(
                        ReportActivity.this,
                        new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                        permissionRequestCode
                );
            } else {
                Log.v("ReportActivity", "1111 Permission is granted");
                loadReports();
            }
        }else
        {
            if (ContextCompat.checkSelfPermission(ReportActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.v("ReportActivity", "1111 Permission is revoked");
                ActivityCompat.requestPermissions(
                        ReportActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode
                );
            } else {
                Log.v("ReportActivity", "1111 Permission is granted");
                loadReports();
            }
        }

        // Logs each entry at the external storage root for diagnostics only; nothing else reads
        // rootNames.
        File f = new File(Environment.getExternalStorageDirectory().toString());
        // list() gives null when the storage root cannot be read
        String[] rootNames = f.list();
        if (rootNames != null) {
            for (String name : rootNames)
                Log.v("FileName=",name.toString());
        }

        // Click and context-menu handlers are attached whether or not the permission was granted.
        fileNamesList.setOnItemClickListener(new ReportItemClickListener(this));
        registerForContextMenu(fileNamesList);

        // Counts .dat files in subfolder index 0 for the header. For example, three matches give
        // "Reports (3)", while zero leaves the header text unchanged.
        String arrayPath = EcgFilter.storageFolder + "/"+ EcgFilter.subFolders[0] + "/";

        File directory  = new File(arrayPath);

        // Filter to only list datfile
        Pattern pattern = Pattern.compile("^(.*?)\\.dat$");
        ArrayList<String> names = new ArrayList<>();
        if (directory.isDirectory()) {
            String[] arrayNames = directory.list();

            for (String s : arrayNames)
            {
                // pattern match to get just dataFile
                Matcher matcher = pattern.matcher(s);
                if (matcher.matches()) {
                    String match = matcher.group(1);
                    names.add(match);
                }
            }
        }
        if(names.size() > 0)
            headerText.setText("Reports ("+names.size()+")");

    }

    /**
     * Deletes the PDF at the given reportNames position. On success it reloads the list; on
     * failure it shows a toast and leaves the list as it was.
     */
    public void deleteReport(int position) {
        Log.d("ReportActivity", "deleteDatFile: "+ position);
        String pdfPath = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/" + reportNames.get(position) + ".pdf";

        File file = new File(pdfPath);
        boolean deleted = file.delete();
        if (deleted) {
            Log.d("ReportActivity", "Deleted");
            loadReports();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to delete the file!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the row that was long-pressed, as an index into the adapter backing
        // fileNamesList.
        AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Dispatches on the title text, so these cases must stay in step with the titles added in
        // onCreateContextMenu.
        switch (String.valueOf(item.getTitle())) {

            case "Share":
                sharePdf(info.position);
                return true;
            case "Delete":
                AlertDialog.Builder adb= new AlertDialog.Builder(this);
                adb.setTitle(R.string.delete);
                adb.setMessage(R.string.are_you_sure);

                // The file is deleted only after the user confirms; the null negative listener
                // just dismisses the dialog.
                adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteReport(info.position);
                    }
                });

                adb.setNegativeButton(android.R.string.no, null);
                adb.create().show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo) menuInfo;
        Log.d("ReportActivity", "onCreateContextMenu: "+menuInfo);
        // The menu is added only for the report list. The position is stored as the group id, but
        // dispatch uses titles, not ids.
        if (v.getId()==R.id.file_names_list)
        {
            menu.setHeaderTitle("Choose an option");
            menu.add(info.position, 0, 0, "Delete");
            menu.add(info.position, 1, 1, "Share");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked because one permission is requested. If it is
            // denied, loadReports never runs and the list stays unfilled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadReports();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks navigation item 1 as active each time the activity returns to the foreground.
        navigationBar.setCurrentActiveItem(1);
    }
}
