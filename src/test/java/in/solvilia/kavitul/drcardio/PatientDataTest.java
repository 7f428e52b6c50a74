/*
 * Robolectric tests of the patient details screen and the image picker. They cover saving the form
 * into EcgData, the required-name toast, the signature pad's saved files and save-button state,
 * and the date picker's date text and age. They also cover resolving a Downloads document URI, and
 * the camera and gallery paths through uCrop back to the screen's photo. setUp empties
 * EcgData.patientName so no name from an earlier test carries over, then builds a fresh
 * PatientData. Native graphics mode lets pixels and sizes of the saved and cropped images be read.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.ecg.AppSettings;
import app.ecg.EcgFilter;

import com.kavitul.drcardioecg.R;
import com.yalantis.ucrop.UCropActivity;

import in.solvilia.kavitul.drcardio.SupportClass.App;

import java.io.File;
import java.util.Calendar;
import java.io.FileOutputStream;

import model.EcgData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientDataTest {
    /**
     * The screen under test, rebuilt before each test.
     */
    public PatientData screen;

    @Before
    public void setUp() {
        StartTest.start();
        EcgData.patientName = "";
        screen = Robolectric.buildActivity(PatientData.class).setup().get();
    }

    /**
     * Throws a ClassCastException if the id is not an EditText.
     */
    public void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Draws a stroke on the signature pad. */
    public void sign() {
        // All events share one down time. The moves step 20 ms apart and go from (20,20) to
        // (170,70) in steps of 15 by 5, ending where the up event lands, so the pad sees one
        // continuous stroke.
        long now = SystemClock.uptimeMillis();
        screen.signaturePad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            screen.signaturePad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 5, 0));
        }
        screen.signaturePad.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 170, 70, 0));
    }

    @Test
    public void saveWithANameReturnsAndFillsEcgData() {
        sign();
        type(R.id.patient_id, "P-7");
        type(R.id.patient_name, "Ann Lee");
        type(R.id.patient_age, "41");
        type(R.id.patient_comments, "Chest pain");
        screen.findViewById(R.id.female).performClick();
        // Save must finish with RESULT_OK, copy each field into EcgData (the female button as
        // "Female") and raise PDFGenerateCount from its default 0 to 1.
        screen.findViewById(R.id.patientdata_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("Ann Lee", EcgData.patientName);
        assertEquals("P-7", EcgData.patientId);
        assertEquals("41", EcgData.patientAge);
        assertEquals("Female", EcgData.patientSex);
        assertEquals("Chest pain", EcgData.comments);
        assertEquals(1, App.sharedPreferences.getInt("PDFGenerateCount", 0));
    }

    @Test
    public void saveWithoutANameStays() {
        sign();
        // A signature alone is not enough: without a name the toast appears and the screen stays
        // open.
        screen.findViewById(R.id.patientdata_save).performClick();
        assertEquals("Patient Name is required", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signingThenSaveWritesJpegAndSvg() {
        sign();
        // A stroke enables the pad's save button, and clear disables it again below.
        assertTrue(screen.saveButton.isEnabled());
        screen.saveButton.performClick();
        // The JPEG's name is the one left in AppSettings.pendingSavePath, inside a fixed folder of
        // the public Documents directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "DrCardioDocuments18");
        Bitmap jpeg = BitmapFactory.decodeFile(new File(folder, AppSettings.pendingSavePath).getPath());
        // OR-ing 0x0f0f0f sets the low four bits of each colour byte, so any channel from 0xF0 up
        // becomes 0xFF. The bottom-right pixel thus passes if it is within 15 of white, despite
        // JPEG rounding.
        assertEquals(Color.WHITE, jpeg.getPixel(jpeg.getWidth() - 1, jpeg.getHeight() - 1) | 0x0f0f0f);
        assertTrue(new File(folder, "PatientSignature.svg").length() > 0);
        screen.clearButton.performClick();
        assertFalse(screen.saveButton.isEnabled());
    }

    @Test
    public void theDatePickerSetsTheDateAndAge() {
        screen.findViewById(R.id.patient_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // updateDate takes a zero-based month, so 0 is January. The field shows day/month/year
        // with a one-based month, as in 5/1/1990.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/1/1990", ((TextView) screen.findViewById(R.id.patient_dob)).getText().toString());
        // One year less until the birthday, 5 January, has come this year.
        boolean before = today.get(Calendar.MONTH) == 0 && today.get(Calendar.DATE) < 5;
        assertEquals(String.valueOf(today.get(Calendar.YEAR) - 1990 - (before ? 1 : 0)),
            ((TextView) screen.findViewById(R.id.patient_age)).getText().toString());

        // A birthday that passed yesterday counts, and one that comes tomorrow does not, at any age.
        assertEquals("20", ageBorn(-20, -1));
        // Ten years ago plus one day has its birthday tomorrow, so the age is 9, not 10.
        assertEquals("9", ageBorn(-10, 1));
    }

    /** The age shown for a birth date the given years and days from today. */
    public String ageBorn(int years, int days) {
        // Days are added before years. With years -10 and days 1, the result is tomorrow's day and
        // month, ten years back.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DATE, days);
        born.add(Calendar.YEAR, years);
        // Each call opens a new picker and reads the age after the looper has run the date
        // callback.
        screen.findViewById(R.id.patient_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.patient_age)).getText().toString();
    }

    @Test
    public void aDownloadsPhotoWithoutANumericIdHasNoPath() {
        // Registers a provider for the Downloads documents authority with the documents-provider
        // intent filter, so the URI below counts as a document URI.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        shadowOf(screen.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(screen.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
            new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document id msf:12 is not all digits, and the path must come back null.
        assertEquals(null, PatientData.getPathFromUri(screen, DocumentsContract.buildDocumentUri(downloads.authority, "msf:12")));
    }

    @Test
    public void aCameraPhotoSurvivesTheAppBeingRecreated() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // Option 0 is the path taken in this test; the gallery test below uses option 1, which is
        // checked to start ACTION_PICK.
        Intent pickerIntent = new Intent(screen, ImagePickerActivity.class).putExtra("image_picker_option", 0);
        ActivityController<ImagePickerActivity> first = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The name the crop input must end with, read from the picker's static field before it is
        // cleared.
        String photo = ImagePickerActivity.cameraFileName;
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // The process ends while the camera is open; the camera's result reaches the new process
        // before the permission check's answer, which the denial here holds back.
        ImagePickerActivity.cameraFileName = null;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        // Built with create(saved) only, after the static field was nulled. The crop input can
        // therefore only come from the saved bundle, yet request code 0 must still lead to
        // UCropActivity with that file as input.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).create(saved).get();
        picker.onActivityResult(0, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.<Uri>getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_INPUT_URI).getPath().endsWith(photo));
    }

    @Test
    public void aGalleryPickIsCroppedAndReturned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // A 400 by 200 blue PNG in the storage folder, offered through the app's FileProvider as a
        // content URI, the way a gallery result is.
        File photo = new File(EcgFilter.storageFolder, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = FileProvider.getUriForFile(screen, "com.kavitul.drcardioecg.provider", photo);

        // The aspect ratio is locked at 1 to 1, so the 400 by 200 picture must come back 200 by
        // 200.
        Intent pickerIntent = new Intent(screen, ImagePickerActivity.class).putExtra("image_picker_option", 1)
            .putExtra("lock_aspect_ratio", true).putExtra("aspect_ratio_x", 1).putExtra("aspect_ratio_Y", 1);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // uCrop's screen runs for real. Its result code and data go back to the picker, which must
        // then finish with RESULT_OK and the cropped file's URI in the "path" extra.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri path = shadowOf(picker).getResultIntent().getParcelableExtra("path");
        Bitmap cropped = BitmapFactory.decodeFile(path.getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        // Request code 100 hands the picker's result to the screen, which must keep the file's
        // path as photoPath.
        screen.onActivityResult(100, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(path.getPath(), screen.photoPath);
        // Glide replaces the placeholder with the photo's bitmap.
        for (int i = 0; i < 100 && !(screen.profileImage.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.profileImage.getDrawable() instanceof BitmapDrawable);
    }
}
