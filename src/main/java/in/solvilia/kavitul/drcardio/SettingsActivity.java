/*
 * Presents the app's settings screen and the doctor-profile screen. onCreate binds the views,
 * fills the spinners, switches and text fields from the static AppSettings values, and picks one
 * of two layouts from the intent's "From" extra. Clicks go through onClick. Save copies widget
 * state back into AppSettings through saveSettings; in profile mode it first writes the signature
 * pad's bitmap as a JPEG under the public Documents folder. The report dialog edits
 * AppSettings.reportsEnabled, and the profile image path asks for camera and media permissions
 * through Dexter before opening the picker, whose result comes back in onActivityResult and is
 * shown with Glide.
 */
package in.solvilia.kavitul.drcardio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.cardio.ui.AppSettingsClickListener;
import app.cardio.ui.CancelDialogListener;
import app.cardio.ui.BackClickListener;
import app.cardio.ui.SettingsListener;
import app.cardio.ui.SignatureStateListener;
import app.cardio.ui.ClearSignatureClickListener;
import app.cardio.ui.SaveSignatureClickListener;
import app.cardio.ui.CompressClickListener;
import app.cardio.ui.ReportDialogOkListener;
import app.cardio.ui.ReportChoiceListener;

import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.kavitul.drcardioecg.R;
import com.williamww.silkysignature.views.SignaturePad;

import base.BaseActivity;

import app.ecg.AppSettings;
import app.ecg.EcgFilter;
import app.ecg.LocaleHelper;

import util.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

/**
 * Acts as the click listener for the save button, the report text, the report arrow and the header
 * back button; other widgets get separate listener objects from app.cardio.ui, each built with
 * this activity.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener
{
    public TextView modeText, reportCountText, headerText;
    public ImageView reportArrow, backButton;
    public LinearLayout patientInfoLayout, settingsLayout;
    public Spinner filterSpinner, gainSpinner, languageSpinner, logSpinner;
    /**
     * Positions found in onCreate by looking up each stored setting in its resource array;
     * List.indexOf gives -1 when the stored value is not in the array.
     */
    public int filterIndex, gainIndex, languageIndex, logIndex;
    public EditText doctorName, doctorAddress, doctorContact, doctorWebsite, doctorEmail;
    /**
     * Tag passed to both AppLog and android.util.Log in this class.
     */
    public String tag = "Settings_Activity";
    public SwitchCompat csvSwitch;
    public Button saveButton, clearButton, saveSignatureButton, compressButton;
    public MultiStateToggleButton modeToggle;
    public SignaturePad signaturePad;

    public static final int defaultSelection = 0;

    /**
     * Create the ingredients for the activity and show a list of configuration stuff
     *
     * @param savedInstanceState saved state data
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        SwitchCompat testSwitch;

        testSwitch = findViewById(R.id.settings_test_mode);
        filterSpinner = findViewById(R.id.spinner_filter);
        gainSpinner = findViewById(R.id.spinner_gain);
        reportCountText = findViewById(R.id.alert_report);
        reportArrow = findViewById(R.id.alert_report_arrow);
        saveButton = findViewById(R.id.settings_save);
        doctorName = findViewById(R.id.settings_doctor_name);
        doctorAddress = findViewById(R.id.settings_doctor_address);
        doctorContact = findViewById(R.id.settings_doctor_contactno);
        doctorWebsite = findViewById(R.id.settings_doctor_website);
        doctorEmail = findViewById(R.id.settings_doctor_email);
        languageSpinner = findViewById(R.id.spinner_language);
        logSpinner = findViewById(R.id.spinner_log);
        csvSwitch = findViewById(R.id.switch_csv);



        patientInfoLayout = findViewById(R.id.llPatientInfo);
        settingsLayout = findViewById(R.id.llSettings);
        modeText = findViewById(R.id.tvSelected);
        headerText=findViewById(R.id.header_text);
        backButton=findViewById(R.id.header_left_btn);
        // Only these four views send their clicks to onClick below; the signature and compress
        // buttons get their own listeners near the end of onCreate.
        saveButton.setOnClickListener(this);
        reportCountText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reportArrow.setOnClickListener(this);
        // The label shows the installed version name; if the package lookup throws
        // NameNotFoundException, the trace is printed and the label keeps its layout text.
        try {
            TextView settingsVersion = findViewById(R.id.settings_version);
            settingsVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        modeToggle = findViewById(R.id.mstb_multi_id);
        // Single choice keeps the toggle's value a single index: 0 is ECG mode and 1 is TEST mode,
        // as set below and read back in saveSettings.
        modeToggle.enableMultipleChoice(false);
        modeToggle.setForegroundColors(getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.colorPrimary));

        modeToggle.setBackgroundColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryLight));
        modeToggle.setOnValueChangedListener(new SettingsListener(this));

        // Expects extras with a non-null "From" string. "Settings", compared case-insensitively,
        // shows the settings layout under a SETTINGS header; any other value shows the
        // patient-info layout under PROFILE. onClick reads the same extra again to decide how Save
        // behaves.
        if (getIntent() != null) {
            String from = getIntent().getExtras().getString("From");
            if (from.equalsIgnoreCase("Settings")) {
                settingsLayout.setVisibility(View.VISIBLE);
                patientInfoLayout.setVisibility(View.GONE);
                headerText.setText("Settings".toUpperCase());
            } else {
                settingsLayout.setVisibility(View.GONE);
                patientInfoLayout.setVisibility(View.VISIBLE);
                headerText.setText("Profile".toUpperCase());
            }
        }
        AppLog.log(tag, "onCreate", "noDATA", "reached");
        Toolbar toolbar = findViewById(R.id.settingsToolbar);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // The test-mode flag is kept as the text "true" or "false", matching what saveSettings
        // writes.
        if (AppSettings.testModeDefault.equals("true"))
        {
            modeText.setText("You selected TEST Mode");
            modeToggle.setValue(1);
        }
        else
        {
            modeText.setText("You selected ECG Mode");
            modeToggle.setValue(0);
        }

        csvSwitch.setChecked(AppSettings.csv);

        // Filter list
        final Resources resources = EcgFilter.resources;
        String[] filterEntries = resources.getStringArray(R.array.spinner_filter);
        // The stored filter is an actual value, so its index is looked up in spinner_actual_filter
        // and then applied to the display array spinner_filter; the two arrays must stay parallel.
        // For example, if AppSettings.filter equals the third actual entry, index 2 selects the
        // third displayed label.
        String[] filterArray = resources.getStringArray(R.array.spinner_actual_filter);
        List<String> filterEntryList = Arrays.asList(filterArray);
        // Finds current filter in entry list using current filter var
        filterIndex = filterEntryList.indexOf(AppSettings.filter);
        ArrayAdapter<CharSequence> filterAdapter =
                ArrayAdapter.createFromResource(this, R.array.spinner_filter, android.R.layout.simple_spinner_item);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(filterAdapter);
        // Selects using the index found above
        filterSpinner.setSelection(filterIndex, true);

        // Gain list
        String[] gainEntries = resources.getStringArray(R.array.spinner_gain);
        List<String> gainEntryList = Arrays.asList(gainEntries);
        // Gain is stored as the displayed text itself, so a single array is enough for both lookup
        // and display.
        gainIndex = gainEntryList.indexOf(AppSettings.gain);
        ArrayAdapter<CharSequence> gainAdapter =
                ArrayAdapter.createFromResource(this, R.array.spinner_gain, android.R.layout.simple_spinner_item);
        gainAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gainSpinner.setAdapter(gainAdapter);
        gainSpinner.setSelection(gainIndex, true);

        //doctor details
        doctorName.setText(AppSettings.doctorName);
        doctorAddress.setText(AppSettings.doctorAddress);
        doctorContact.setText(AppSettings.doctorContactNo);
        doctorWebsite.setText(AppSettings.doctorWebsite);
        doctorEmail.setText(AppSettings.doctorEmail);

        // Language list
        String[] languageEntries = resources.getStringArray(R.array.languages);
        List<String> languageEntryList = Arrays.asList(languageEntries);
        // The language index comes from the preference key "settings_language", defaulting to an
        // empty string, while saveSettings compares and writes AppSettings.language.
        languageIndex = languageEntryList.indexOf(EcgFilter.preferences.getString("settings_language", ""));
        ArrayAdapter<CharSequence> languageAdapter =
                ArrayAdapter.createFromResource(this, R.array.languages, android.R.layout.simple_spinner_item);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setSelection(languageIndex, true);

        // Log list
        String[] logEntries = resources.getStringArray(R.array.log_level);
        List<String> logEntryList = Arrays.asList(logEntries);
        // The log level is also stored as its displayed text from the log_level array.
        logIndex = logEntryList.indexOf(AppSettings.log);
        ArrayAdapter<CharSequence> logAdapter =
                ArrayAdapter.createFromResource(this, R.array.log_level, android.R.layout.simple_spinner_item);
        logAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        logSpinner.setAdapter(logAdapter);
        logSpinner.setSelection(logIndex, true);

        // Must run after reportCountText is bound, because it writes the count there and may open
        // an alert.
        refreshReportSelection();

        signaturePad = findViewById(R.id.signature_pad);
        // The listener object receives the pad's signing events with a reference back to this
        // activity.
        signaturePad.setOnSignedListener(new SignatureStateListener(this));
        clearButton = findViewById(R.id.clear_button);
        saveSignatureButton = findViewById(R.id.save_button);
        clearButton.setOnClickListener(new ClearSignatureClickListener(this));
        saveSignatureButton.setOnClickListener(new SaveSignatureClickListener(this));

        compressButton = findViewById(R.id.compress_button);
        compressButton.setOnClickListener(new CompressClickListener(this));
    }

    /**
     * Shows how many reports are selected; if none is, the first one is selected and an alert is shown
     */
    public final void refreshReportSelection()
    {
        int i, count = 0;
        String choices = "";
        // reportNames and reportsEnabled are parallel arrays, and the loop counts the true flags.
        // For example, flags {false, true, true} give count 2 and the text "2 selected".
        for (i = 0; i < AppSettings.reportNames.length; i++)
        {
            if (AppSettings.reportsEnabled[i])
            {
                choices += (AppSettings.reportNames[i]);
                count++;
            }
        }
        // When no report is enabled, the first one is switched on in the shared AppSettings array
        // so that at least one report stays selected; this assumes the arrays are not empty.
        if (count == 0)
        {
            AppSettings.reportsEnabled[0] = true;
            count = 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("At least 1 report required. 1 report is now selected.")
                    .setPositiveButton(R.string.ok, null);
            Dialog dialog = builder.create();
            // The alert can't be dismissed by touching outside it; it closes only through its OK
            // button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        reportCountText.setText(count + " selected");
    }

    /**
     * Shows or stores data according to button click
     *
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        Log.d(tag, "onClick: " + view.getId());
        switch (view.getId()) {
            case R.id.settings_save:
                // In settings mode, Save stores the settings at once. In profile mode, the
                // signature must be written first, and only on success are the settings stored. On
                // failure, the break skips setResult and finish, so the screen stays open.
                if (getIntent() != null) {
                    Intent intent = null;
                    String tagValue = getIntent().getExtras().getString("From");
                    if (tagValue.equalsIgnoreCase("Settings")) {
                        Toast.makeText(this, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                        saveSettings();
                        // An empty Intent is returned with RESULT_OK, so the caller only learns
                        // that a save happened.
                        intent = new Intent();

                    } else {
                        Bitmap bitmap = signaturePad.getSignatureBitmap();
                        if (saveBitmap(bitmap)) {
                            Toast.makeText(this, "Data saved into the Gallery", Toast.LENGTH_SHORT).show();
                            saveSettings();
                            intent = new Intent();
                        } else {
                            Toast.makeText(this, "Unable to store the signature and save the data", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.alert_report:
            case R.id.alert_report_arrow:
                // The dialog takes its initial checks from reportsEnabled, and AlertDialog updates
                // that same array as items are toggled. The choice listener and the OK listener
                // each receive this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Open the alert as an expanded list view with multi select enabled
                builder.setTitle("Select which reports to export")
                        .setMultiChoiceItems(AppSettings.reportNames, AppSettings.reportsEnabled, new ReportChoiceListener(this))
                        .setPositiveButton(R.string.ok, new ReportDialogOkListener(this));

                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;

            case R.id.img_profile:
            case R.id.img_plus:
                // Android 13 (TIRAMISU) and newer ask for READ_MEDIA_IMAGES; older versions ask
                // for WRITE_EXTERNAL_STORAGE. CAMERA is requested in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The picker opens only when every permission is granted. The
                            // permanent-denial check is separate, so a partial grant with no
                            // permanent denial does nothing.
                            if (report.areAllPermissionsGranted()) {
                                ImagePickerActivity.showPickerDialog(SettingsActivity.this, new ImageSelectedCallback(SettingsActivity.this));
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // permission is denied permanently, navigate user to app settings
                                showPermissionDeniedDialog(SettingsActivity.this);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing the request skips any custom rationale and lets the
                            // system prompt appear again.
                            token.continuePermissionRequest();
                        }
                    }).check();

                } else {

                    Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                ImagePickerActivity.showPickerDialog(SettingsActivity.this, new ImageSelectedCallback(SettingsActivity.this));
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // permission is denied permanently, navigate user to app settings
                                showPermissionDeniedDialog(SettingsActivity.this);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
                }
                break;

            // The header back button behaves like the system back key and finishes without setting
            // a result.
            case R.id.header_left_btn:
                onBackPressed();
        }
    }

    /**
     * Builds a dialog whose positive button hands off to AppSettingsClickListener and whose cancel
     * button uses the shared CancelDialogListener instance.
     */
    public static void showPermissionDeniedDialog(SettingsActivity settingsActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
        builder.setTitle(settingsActivity.getString(R.string.dialog_permission_title))
                .setMessage(settingsActivity.getString(R.string.dialog_permission_message))
                .setPositiveButton(settingsActivity.getString(R.string.go_to_settings), new AppSettingsClickListener(settingsActivity))
                .setNegativeButton(settingsActivity.getString(android.R.string.cancel), CancelDialogListener.instance)
                .show();
    }

    /**
     * load the image using glide
     */
    public final void loadImage(String absolutePath) {
        Log.d(tag, "Image cache path: " + absolutePath);
        // Shown in the profile image view
        Glide.with(this).load(absolutePath).into((ImageView) findViewById(R.id.img_profile));
    }

    /**
     * Suppresses the lint warning about String.format using the default locale.
     */
    @SuppressLint("DefaultLocale")
    public boolean saveBitmap(Bitmap signatureBitmap) {
        boolean success = false;

        try {
            // The name comes from the current time in milliseconds, and the same name is recorded
            // in AppSettings.pendingSaveName.
            String fileName = AppSettings.pendingSaveName = System.currentTimeMillis() + ".jpg";
            // The file is placed in the folder DrCardioDocuments18 under the public Documents
            // directory.
            File file = new File(createDocumentsDirectory("DrCardioDocuments18"), String.format(fileName, System.currentTimeMillis()));
            // Any file with the same name is removed before writing.
            deleteExistingFile(file);
            Bitmap bitmap = null;
            // JPEG has no alpha channel, so the signature is drawn over an opaque white canvas of
            // the same size before encoding.
            bitmap = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Bitmap.Config.ARGB_8888); // Create a new bitmap
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
            OutputStream fOutputStream = new FileOutputStream(file);
            // 80 is the JPEG quality on the 0 to 100 scale of Bitmap.compress.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOutputStream);
            fOutputStream.close();
            // A media scanner broadcast for the new file lets it appear in the gallery, as the
            // toast in onClick says.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(file);
            mediaScannerIntent.setData(fileContentUri);
            this.sendBroadcast(mediaScannerIntent);

            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Store the settings into appSettings var. If the language has changed, the activity is recreated.
     */
    public final void saveSettings() {

        // Store each setting
        if(modeToggle.getValue() == 1)
        {
            AppSettings.testModeDefault = "true";
            modeText.setText("You selected TEST Mode");
        }
        else
        {
            AppSettings.testModeDefault = "false";
            modeText.setText("You selected ECG Mode");
        }
        AppSettings.csv = csvSwitch.isChecked();

        // extract the value from this position
        String itemSelected = filterSpinner.getSelectedItem().toString();
        // Maps the displayed label back to its actual filter value through
        // AppSettings.filterEntries and actualFilterEntries. For example, picking the first label
        // gives position 0 and the first actual entry; a label not found gives -1, which falls
        // back to position 1.
        int position = AppSettings.filterEntries.indexOf(itemSelected);
        if (position < 0) {
            position = 1;//will take the second entry in case selection is not valid
        }
        AppSettings.filter = AppSettings.actualFilterEntries.get(position);

        // Gain is saved as the spinner's text, matching how onCreate looks it up.
        AppSettings.gain = gainSpinner.getSelectedItem().toString();

        // Get the doctor details
        AppSettings.doctorName = doctorName.getText().toString();
        AppSettings.doctorAddress = doctorAddress.getText().toString();
        AppSettings.doctorContactNo = doctorContact.getText().toString();
        AppSettings.doctorWebsite = doctorWebsite.getText().toString();
        AppSettings.doctorEmail = doctorEmail.getText().toString();


        // The previous language is kept so a change can be detected after the spinner value is
        // stored.
        String oldLanguage = AppSettings.language;
        AppSettings.language = languageSpinner.getSelectedItem().toString();
        AppSettings.log = logSpinner.getSelectedItem().toString();

        // Compare the old and new languages. If they are different, update the locale settings
        // and restart the activity.
        AppSettings.languageCode = EcgFilter.resources.getString(EcgFilter.resources.getIdentifier(AppSettings.language, "string", EcgFilter.packageName));
        // Only a real change sets the default locale, updates the base context's configuration and
        // the application locale through LocaleHelper, and recreates the screen.
        if (!oldLanguage.equals(AppSettings.language)) {
            // Activate new language
            Locale newLocale = new Locale(AppSettings.languageCode);
            Locale.setDefault(newLocale);

            Configuration config = new Configuration();
            config.locale = newLocale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            LocaleHelper.updateLocale(getApplicationContext());
            // recreate only schedules the rebuild, so the code after it still runs and the
            // settings are handed on below.
            recreate();//for screen to restart and load new changes
        }
        // The updated static values are passed to AppSettings.saveSettings after every branch
        // above.
        AppSettings.saveSettings();
    }

    /**
     * The folder is created under the public Documents directory. mkdirs returns false both when
     * creation fails and when the folder already exists, and the File is returned in either case.
     */
    public File createDocumentsDirectory(String fileName) {

        File folder;
        folder= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);

        if (!folder.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return folder;
    }


    /**
     * A file that doesn't exist is simply reported. A failed delete prints a message to standard
     * output instead of throwing.
     */
    public static void deleteExistingFile(File file) {
        if (file.exists()) {
            if (file.delete()) {
                System.out.println("file Deleted :" + Uri.parse(file.getPath()).getPath());
            } else {
                System.out.println("file not Deleted :" + Uri.parse(file.getPath()).getPath());
            }
        } else {
            System.out.println("file is not exists :");
        }
    }


    /**
     * Close this screen
     */
    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 100 with RESULT_OK and reads the picked image's Uri from the
        // "path" extra. Decoding through MediaStore throws IOException for an unreadable Uri, in
        // which case the image is not loaded.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri path = data.getParcelableExtra("path");
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                loadImage(path.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
