/*
 * An Android screen that collects a patient's id, name, age, sex, comments, an optional profile
 * photo and a signature. Picking a date of birth fills the age. Saving writes the signature as a
 * JPEG into a folder under the public Documents directory and copies the form into the static
 * EcgData fields, then returns RESULT_OK. The result intent carries no extras, so callers read the
 * static fields. The photo flow asks for permissions through Dexter and opens the picker dialog.
 * The chosen image comes back through onActivityResult, which shows it and resolves its Uri to a
 * file path.
 */
package in.solvilia.kavitul.drcardio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.cardio.ui.AppSettingsClickListener2;
import app.cardio.ui.CancelDialogListener2;
import app.cardio.ui.SignaturePadListener;
import app.cardio.ui.ClearSignatureListener;
import app.cardio.ui.SaveSignatureListener;
import app.cardio.ui.SaveCompressedSignatureListener;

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

import androidx.core.content.ContextCompat;
import model.EcgData;
import picker.ImagePickerConfig;
import preferences.PreferenceHelper;

import in.solvilia.kavitul.drcardio.SupportClass.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PatientData extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; clicks on it reach onClick, which runs the save path.
     */
    public Button patientSaveButton;
    /**
     * Read only when saving: an empty pad stops the save and asks for a signature.
     */
    public SignaturePad signaturePad;
    public Button saveButton, clearButton, compressButton;

    /**
     * Both views are assigned in onCreate, so setDob can only run after onCreate has finished.
     */
    public TextView dobView, ageView;
    /**
     * Starts as an empty string but can become null, because getPathFromUri returns null for Uris
     * it cannot resolve.
     */
    public String photoPath = "";

    public ImageView profileImage, addPhotoImage;

    public static final int defaultValue = 0;

    /**
     * Handed to the date dialog that onCreateDialog builds for id 999.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    // DatePicker months count from 0, so one is added here; setDob shows the month
                    // counted from 1 and takes the one off again for Calendar.
                    setDob(dayOfMonth, monthOfYear +1 , year);
                }
            };

    /**
     * Takes a month counted from 1. It shows day/month/year in dobView and writes the computed age
     * to EcgData.patientAge and ageView.
     */
    private void setDob(int day, int month, int year) {
        dobView.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));

        // Create a Date variable/object with user chosen date (Calendar months count from 0)
        Calendar cal = new GregorianCalendar(year, month - 1, day);

        // Get current date
        Calendar today = new GregorianCalendar();

        // Calculate Difference
        int diff = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        // True when the birth month comes later in the year than the current month.
        boolean beforeBday = cal.get(Calendar.MONTH) > today.get(Calendar.MONTH);
        // True in the birth month itself when the birth day is still ahead.
        boolean beforeBdayDate = cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && cal.get(Calendar.DATE) > today.get(Calendar.DATE);

        // One year is taken off while this year's birthday is still to come. For example, a
        // difference of 20 with the birthday later this month or in a later month becomes 19.
        if (diff > 0) {
            if (!beforeBday && !beforeBdayDate)
                diff = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            else
                diff--;
        }

        // A birth date in the current year leaves diff at 0, because the adjustment above only
        // runs when diff is positive.
        String age = String.valueOf(diff);
        EcgData.patientAge = age;
        ageView.setText(age);
    }

    /**
     * Id 999 matches showDialog(999) in onClick for the date-of-birth view. The picker opens on
     * today's date, and any other id gets no dialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                Calendar now = Calendar.getInstance();
                return new DatePickerDialog(this, dateSetListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }

    /**
     * Called when Dexter reports a permanently denied permission. The positive button hands the
     * activity to AppSettingsClickListener2, and cancel uses the shared CancelDialogListener2
     * instance.
     */
    public static void showPermissionSettingsDialog(PatientData patientData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(patientData);
        builder.setTitle(patientData.getString(R.string.dialog_permission_title));
        builder.setMessage(patientData.getString(R.string.dialog_permission_message));
        builder.setPositiveButton(patientData.getString(R.string.go_to_settings), new AppSettingsClickListener2(patientData));
        builder.setNegativeButton(patientData.getString(android.R.string.cancel), CancelDialogListener2.INSTANCE);
        builder.show();
    }

    /**
     * The path is the Uri string from onActivityResult. The transparent SRC_ATOP color filter
     * leaves the loaded pixels unchanged and replaces any filter set before.
     */
    public final void loadProfileImage(String path) {
        Log.d("PatientData", "Image cache path: " + path);
        Glide.with(this).load(path).into(this.profileImage);
        this.profileImage.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Resolves a Uri to a file-system path, or returns null. Document Uris from the
     * external-storage, downloads and media providers are decoded by their ids, other content Uris
     * are queried for "_data" directly, and file Uris give their path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // External-storage ids look like "primary:Pictures/a.jpg". Only the primary volume
                // is mapped, here to "<external root>/Pictures/a.jpg"; other volumes fall through
                // to return null.
                String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(idParts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + idParts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // Only a numeric downloads document id maps to a row; others give null.
                if (!DocumentsContract.getDocumentId(uri).matches("\\d+")) return null;
                // The numeric id is appended as a row id to the public downloads content Uri, and
                // that row's "_data" column is read.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
            } else if (isMediaDocument(uri)) {
                // Media ids look like "image:42". The part before the colon picks the image, video
                // or audio table, and the part after it becomes the "_id=?" argument.
                String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
                String type = idParts[0];
                return getDataColumn(context, "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null, "_id=?", new String[]{idParts[1]});
            }
            return null;
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content Uris outside the document providers are queried for their "_data" column as
            // they are.
            return getDataColumn(context, uri, null, null);
        } else {
            return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
        }
    }

    /**
     * Returns true only when no IOException occurred. It also leaves the file name in the static
     * AppSettings.pendingSavePath and the full path in EcgData.signaturePath.
     */
    @SuppressLint("DefaultLocale")
    public boolean saveSignature(Bitmap bitmap) {
        boolean saved = false;
        try {
            AppSettings.pendingSavePath = System.currentTimeMillis()+".jpg";
            File folder = getDocumentsDir("DrCardioDocuments18");
            // The name holds no format specifiers, so String.format returns it unchanged and
            // ignores the extra argument; "12345.jpg" stays "12345.jpg".
            String fileName = String.format(AppSettings.pendingSavePath, System.currentTimeMillis());
            File fileToSave = new File(folder, fileName);
            // A file with the same name is removed first; a failed delete is only printed, and
            // writing goes on.
            deleteFileIfExists(fileToSave);
            saveBitmapAsJpeg(bitmap, fileToSave);
            // The media scanner broadcast makes the new JPEG visible to gallery and file apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(fileToSave));
            sendBroadcast(mediaScanIntent);
            saved = true;
        } catch (IOException e) {
            e.printStackTrace(); }
        return saved;
    }

    /**
     * The folder is returned whether or not mkdirs succeeded. mkdirs also returns false when the
     * folder already exists, so the error log appears on every call after the first.
     */
    public File getDocumentsDir(String dirName) {
        String dirPath = Environment.DIRECTORY_DOCUMENTS;
        File documentsDir = new File(Environment.getExternalStoragePublicDirectory(dirPath), dirName);
        boolean isDirCreated = documentsDir.mkdirs();
        if (!isDirCreated) {
            Log.e("SignaturePad", "Directory not created"); }
        return documentsDir;
    }

    /**
     * The path goes into EcgData.signaturePath before any writing, so it is set even when opening
     * the file throws.
     */
    @SuppressLint("LongLogTag")
    public void saveBitmapAsJpeg(Bitmap bitmap, File file) throws IOException {
        Log.v("Patient Signature Path :::: ", file.getPath());
        EcgData.signaturePath = file.getPath();
        // JPEG stores no alpha, so the signature is drawn over an opaque white canvas of the same
        // size. This keeps its transparent background white in the file.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                                               bitmap.getHeight(),
                                               Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap,
                0f,
                0f,
                null);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // Quality 80 on the 0 to 100 JPEG scale.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
        fileOutputStream.close();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the plus icon and the profile image start the same permission check and picker.
        if(id == R.id.img_plus || id == R.id.img_profile) {
            // From Android 13, image access uses READ_MEDIA_IMAGES; older versions ask for
            // WRITE_EXTERNAL_STORAGE. Both ask for CAMERA as well.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
                Dexter.withActivity(this)
                        .withPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // The picker opens only when every permission is granted. The
                                // permanent-denial check runs independently, and a plain denial
                                // does nothing.
                                if (report.areAllPermissionsGranted()) {
                                    ImagePickerActivity.showPickerDialog(PatientData.this, new ImageSelectedCallback(PatientData.this));
                                }
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showPermissionSettingsDialog(PatientData.this);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continuing straight away shows the system prompt again without
                                // any rationale UI.
                                token.continuePermissionRequest();
                            }
                        }).check();
            } else {
                Dexter.withActivity(this)
                        .withPermissions(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    ImagePickerActivity.showPickerDialog(PatientData.this, new ImageSelectedCallback(PatientData.this));
                                }
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showPermissionSettingsDialog(PatientData.this);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        } else if(id == R.id.iv_pdata_back) {
            finish();
        }
        else if(id == R.id.patient_dob) {
            showDialog(999);
        }
        else if (id == R.id.patientdata_save) {

            // An empty pad gives no signature, so nothing is saved and the user is asked to sign.
            Bitmap signatureBitmap = signaturePad.isEmpty() ? null : signaturePad.getSignatureBitmap();
            // With no signature, result is true without saving anything, which leads to the
            // "Please do your signature" branch below. With a signature, result is whatever
            // saveSignature returns.
            boolean result = signatureBitmap == null || saveSignature(signatureBitmap);

            String Message ="";
            if(result)
            {
                if (signatureBitmap!=null)
                {
                    // The signature file is already written and this toast shown before the name
                    // check below, so an empty name still leaves the file on disk.
                    Message = "Patient data saved successfully";
                    Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
                    EcgData.patientId = ((EditText)findViewById(R.id.patient_id)).getText().toString();
                    EcgData.patientName = ((EditText)findViewById(R.id.patient_name)).getText().toString();
                    // This replaces the age setDob stored with whatever the age field now holds.
                    EcgData.patientAge = ((EditText)findViewById(R.id.patient_age)).getText().toString();
                    Log.v("Patient Comment :: ", ""+((EditText)findViewById(R.id.patient_comments)).getText().toString());
                    EcgData.comments = ((EditText)findViewById(R.id.patient_comments)).getText().toString();
                    if(photoPath!=null){
                        EcgData.patientPhotoPath = photoPath;
                    } else {
                        EcgData.patientPhotoPath = "";
                    }
                    RadioGroup sexGroup = findViewById(R.id.patient_sex);
                    // Reads the checked radio button of the sex group. Any label other than "Male"
                    // or "Female" is stored as "Other".
                    RadioButton selectedSexButton = findViewById(sexGroup.getCheckedRadioButtonId());
                    EcgData.patientSex = "Other";
                    if(selectedSexButton.getText().toString().equals("Male") || selectedSexButton.getText().toString().equals("Female")) {
                        EcgData.patientSex = selectedSexButton.getText().toString();
                    }
                    if(TextUtils.isEmpty(EcgData.patientName))
                    {
                        Toast.makeText(this, "Patient Name is required", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The count is read through App.sharedPreferences with a default of 0, and
                        // the value plus one is written through PreferenceHelper, so a first save
                        // writes 1.
                        PreferenceHelper.putInt("PDFGenerateCount", App.sharedPreferences.getInt("PDFGenerateCount", 0) + 1);

                        Intent returnIntent = new Intent();
                        // The returned intent is empty; callers read the patient data from
                        // EcgData.
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }
                else
                {
                    Message = "Please do your signature";
                    Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Message = "Unable to store the signature";
                Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
            }

        }
    }





    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled, and the chosen image Uri arrives in the
        // "path" extra.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            Uri uri = data.getParcelableExtra("path");
            try {

                // The bitmap is discarded. The call is there so that a Uri that cannot be opened
                // throws IOException and skips the preview and the path update.
                MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                loadProfileImage(uri.toString());
                // May set photoPath to null; the save path then stores an empty string.
                photoPath = getPathFromUri(PatientData.this, uri);
                Log.v("Patient Photo Path :::: ", "" + photoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_patientdata);

        TextView patientId = findViewById(R.id.patient_id);
        TextView patientName = findViewById(R.id.patient_name);
        ageView = findViewById(R.id.patient_age);
        RadioGroup patientSex = findViewById(R.id.patient_sex);
        TextView patientMedications = findViewById(R.id.patient_medications);
        TextView patientBloodPressure = findViewById(R.id.patient_bloodpressure);
        dobView = findViewById(R.id.patient_dob);
        TextView patientHeight = findViewById(R.id.patient_height);
        TextView patientWeight = findViewById(R.id.patient_weight);
        TextView patientComments = findViewById(R.id.patient_comments);

        patientSaveButton = findViewById(R.id.patientdata_save);

        ImageView backButton = findViewById(R.id.iv_pdata_back);
        backButton.setOnClickListener(this);


        dobView.setOnClickListener(this);
        patientSaveButton.setOnClickListener(this);


        // The form is pre-filled from EcgData only when a patient name is already stored;
        // otherwise the user is told the name is required.
        if(TextUtils.isEmpty(EcgData.patientName))
        {
            Toast.makeText(this, "Patient Name is required", Toast.LENGTH_LONG).show();
        }
        else {
            if(EcgData.patientId!=null) {
                ((EditText)findViewById(R.id.patient_id)).setText(EcgData.patientId);
            }
            if(EcgData.patientName!=null) {
                ((EditText)findViewById(R.id.patient_name)).setText(EcgData.patientName);
            }
            if(EcgData.patientAge!=null) {
                ((EditText)findViewById(R.id.patient_age)).setText(EcgData.patientAge);
            }
            if(EcgData.comments!=null) {
                ((EditText)findViewById(R.id.patient_comments)).setText(EcgData.comments);
            }
            RadioGroup sexGroup = findViewById(R.id.patient_sex);
            // Any stored value other than "Male" or "Female" checks the "other" button.
            switch (EcgData.patientSex) {
                case "Male":
                    sexGroup.check(R.id.male);
                    break;
                case "Female":
                    sexGroup.check(R.id.female);
                    break;
                default:
                    sexGroup.check(R.id.other);
                    break;
            }
        }

        ImageView imageView = findViewById(R.id.image_view);
        TextView textView = findViewById(R.id.image_stream_indicator);
        String chooserTitle = ImagePickerConfig.chooserTitle;


        this.profileImage = findViewById(R.id.img_profile);
        this.addPhotoImage = findViewById(R.id.img_plus);
        profileImage.setOnClickListener(this);
        addPhotoImage.setOnClickListener(this);

        signaturePad = findViewById(R.id.signature_pad);
        // The pad and its clear, save and compress buttons get listener objects that hold this
        // activity.
        signaturePad.setOnSignedListener(new SignaturePadListener(this));
        clearButton = findViewById(R.id.clear_button);
        saveButton = findViewById(R.id.save_button);
        clearButton.setOnClickListener(new ClearSignatureListener(this));
        saveButton.setOnClickListener(new SaveSignatureListener(this));
        compressButton = findViewById(R.id.compress_button);
        compressButton.setOnClickListener(new SaveCompressedSignatureListener(this));


    }

    /**
     * Builds a chooser from a gallery pick intent and, when allowed, a camera capture intent. It
     * then starts the chooser with request code 234, which is also stored in
     * ImagePickerConfig.requestCode.
     */
    public void onPickImage(View view) {

        ImagePickerConfig.cameraDisabled = false;

        ImagePickerConfig.requestCode = 234;

        ImagePickerConfig.chooserTitle = "Select your image:";

        List<Intent> list = new ArrayList<>();

        // Get list of 'gallery' options(s)
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ImagePickerConfig.addIntent(this, list, intent);

        // cameraDisabled was set to false just above, so this block always runs here.
        if (!ImagePickerConfig.cameraDisabled) {
            // Get list of 'camera' options(s)
            boolean hasCameraPermission = false;

            PackageManager pm = getPackageManager();

            PackageInfo packageInfo;

            try {
                // GET_PERMISSIONS makes requestedPermissions hold the manifest's declared
                // permissions.
                packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                // Per the GET_PERMISSIONS flag, requestedPermissions lists the permissions
                // declared in the manifest. It can be null when none are declared.
                String[] permissions = packageInfo != null ? packageInfo.requestedPermissions : null;
                if (permissions != null && permissions.length > 0) {
                    hasCameraPermission = Arrays.asList(permissions).contains(Manifest.permission.CAMERA);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // An app that does not declare CAMERA may send the capture intent without a grant. One
            // that declares it must hold the grant, otherwise the camera intent is left out.
            if (!hasCameraPermission || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent imageChooser = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageChooser.putExtra("return-data", true);

                String cameraPathText = String.valueOf(ImagePickerConfig.requestCode);
                // Named from the request code, so with 234 the camera writes to "i_prefix_234" in
                // the external cache directory.
                String fileName = "i_prefix_"+cameraPathText;

                // The authority must match the FileProvider declared for the app for the camera
                // app to get a writable Uri.
                imageChooser.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.kavitul.drcardioecg.provider", new File(getExternalCacheDir(), fileName)));

                ImagePickerConfig.addIntent(this, list, imageChooser);
            }
        }

        Intent chooserIntent;
        if (list.size() > 0) {
            // The last intent added, which is the camera intent when present, becomes the
            // chooser's main target. The rest are offered through EXTRA_INITIAL_INTENTS.
            chooserIntent = Intent.createChooser(list.remove(list.size() - 1), "Select your image:");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Parcelable[list.size()]));
        } else {
            chooserIntent = null;
        }

        startActivityForResult(chooserIntent, ImagePickerConfig.requestCode);

    }

    /**
     * Only prints whether the delete worked; the caller is not told either way.
     */
    public static void deleteFileIfExists(File filePath) {
        if (filePath.exists()) {
            if (filePath.delete()) {
                System.out.println("file Deleted :" + Uri.parse(filePath.getPath()).getPath());
            } else {
                System.out.println("file not Deleted :" + Uri.parse(filePath.getPath()).getPath());
            }
        }

    }



    private static boolean isExternalStorageDocument(Uri uri) {
        // Each of these helpers compares only the Uri authority, so a Uri with a null authority
        // gives false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the "_data" column of the first matching row, or returns null when there is no cursor
     * or no row. The finally block closes the cursor even on the early return.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // "_data" column.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }


}
