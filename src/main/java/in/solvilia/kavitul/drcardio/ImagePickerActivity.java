/*
 * Gets an image from the camera or the gallery, crops it with UCrop, and returns the cropped
 * file's Uri to the caller in a "path" extra. onCreate reads crop settings from the launching
 * intent and runs a Dexter permission check, choosing the listener by the picker option; the
 * listeners, given this activity, carry the flow on. onActivityResult passes the gallery or camera
 * image to startCrop and sets the result once cropping is done. Each cancel or error it handles
 * ends through finishWithoutImage with RESULT_CANCELED, and the static camera file name is written
 * to the saved state.
 */
package in.solvilia.kavitul.drcardio;

import app.cardio.ui.CameraPermissionListener;
import app.cardio.ui.GalleryPermissionListener;
import app.cardio.ui.ImageCapturePermissionListener;
import app.cardio.ui.ImagePickerDialogListener;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.kavitul.drcardioecg.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

public class ImagePickerActivity extends AppCompatActivity {

    private static final String TAG = "ImagePickerActivity";

    /**
     * Extra keys under which UCrop reports an error and the output Uri; startCrop also passes the
     * crop destination under OUTPUT_URI.
     */
    private static final String ERROR = "com.yalantis.ucrop.Error";
    private static final String OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    /**
     * Static, and restored in onCreate from the saved state; once the camera returns,
     * createCameraUri finds the captured photo by this name.
     */
    public static String cameraFileName;

    public boolean lockAspectRatio = false, setBitmapMaxWidthHeight = false;
    /**
     * These defaults apply when the launching intent omits the matching extra. The aspect ratio is
     * used only when lockAspectRatio is set, and the size limits only when setBitmapMaxWidthHeight
     * is set.
     */
    public int ASPECT_RATIO_X = 16, ASPECT_RATIO_Y = 9, bitmapMaxWidth = 1000, bitmapMaxHeight = 1000, imageCompressionQuality = 80;


    /**
     * Shows a dialog to choose between taking a camera picture and picking from the gallery.
     */
    public static void showPickerDialog(Context context, final ImageSourceCallback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.lbl_set_profile_photo));

        // Item 0 is the camera entry and item 1 the gallery entry; ImagePickerDialogListener
        // receives the clicks together with the callback.
        String[] pictureDialogItems = {context.getString(R.string.lbl_take_camera_picture),
                context.getString(R.string.lbl_choose_from_gallery)};
        ImagePickerDialogListener listener = new ImagePickerDialogListener(callback);
        dialog.setItems(pictureDialogItems, listener);
        dialog.create().show();
    }

    /**
     * Callback for the chosen image source
     */
    public interface ImageSourceCallback {
        void onGallerySelected();

        void onCameraSelected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        // The camera's file name outlives a recreated process in the saved state.
        if (savedInstanceState != null) cameraFileName = savedInstanceState.getString("cameraFileName");
        Intent intent = getIntent();
        // Without an intent, no settings or permissions are read, and onCreate returns without
        // setting a result.
        if (intent == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_image_intent_null), Toast.LENGTH_LONG).show();
            return;
        }

        ASPECT_RATIO_X = intent.getIntExtra("aspect_ratio_x", ASPECT_RATIO_X);
        ASPECT_RATIO_Y = intent.getIntExtra("aspect_ratio_Y", ASPECT_RATIO_Y);
        imageCompressionQuality = intent.getIntExtra("compression_quality", imageCompressionQuality);
        lockAspectRatio = intent.getBooleanExtra("lock_aspect_ratio", false);
        setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        bitmapMaxWidth = intent.getIntExtra("max_width", bitmapMaxWidth);
        bitmapMaxHeight = intent.getIntExtra("max_height", bitmapMaxHeight);

        // Option 0 takes the camera path. Any other value takes the gallery path, including the -1
        // used when the extra is missing.
        int imagePickOption = intent.getIntExtra("image_picker_option", -1);
        if (imagePickOption == 0) {
            MultiplePermissionsListener listener;
            DexterBuilder.MultiPermissionListener permissionBuilderBuilder;
            // From Android 13 (TIRAMISU), the camera path asks for READ_MEDIA_IMAGES instead of
            // WRITE_EXTERNAL_STORAGE and uses a different listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionBuilderBuilder = Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                        );
                listener = new ImageCapturePermissionListener(this);
            } else {
                permissionBuilderBuilder = Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        listener = new CameraPermissionListener(this);
            }

            // check() starts the request, and the chosen listener handles the grant results.
            permissionBuilderBuilder.withListener(listener).check();
        } else {
            Dexter.withActivity(this).withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                    .withListener(new GalleryPermissionListener(this))
                    .check();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate.
        outState.putString("cameraFileName", cameraFileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri source;

        // Request codes 1 and 0 carry the gallery and camera results; any code not listed ends
        // without an image.
        switch (requestCode) {
            case 1: // image picked from the gallery
                if (resultCode == RESULT_OK) {
                    // The gallery returns the picked image's content Uri in the result data.
                    Uri uri = data.getData();
                    startCrop(uri);
                    return;
                } else {
                    finishWithoutImage();
                    break;
                }

            case 0: // image taken with the camera
                if (resultCode == RESULT_OK) {
                    // The camera result supplies no Uri here, so it is rebuilt from the stored
                    // cameraFileName.
                    source = createCameraUri(cameraFileName);
                    startCrop(source);
                    return;
                } else {
                    finishWithoutImage();

                }
                break;
            case UCrop.REQUEST_CROP:

                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        finishWithoutImage();
                        break;
                    }
                    // The cropped image's Uri, read back under the same key that startCrop used
                    // for the destination.
                    final Uri resultUri = data.getParcelableExtra(OUTPUT_URI);

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("path", resultUri);
                    setResult(RESULT_OK, resultIntent);
                    finish();

                    break;


                } else if (resultCode != UCrop.RESULT_ERROR) {
                    finishWithoutImage();
                    break;
                }
                // A crop error goes on to the error case below.

            case UCrop.RESULT_ERROR:
                // Needs data to be non-null; the error Throwable is only logged.
                final Throwable cropError = (Throwable) data.getSerializableExtra(ERROR);
                Log.e(TAG, "Crop error: " + cropError);
                finishWithoutImage();
                break;

            default:
                finishWithoutImage();
                break;


        }
    }

    public final void finishWithoutImage() {
        Intent resultIntent = new Intent();
        // An empty intent with RESULT_CANCELED tells the caller that no image was produced.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public final void startCrop(Uri uri) {


        File myDir = ImagePickerActivity.this.getCacheDir();

        // The cropped copy keeps the display name of the source file
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex("_display_name");
        cursor.moveToFirst();
        // getName keeps only the last path part of the display name, so "a/b.jpg" becomes "b.jpg".
        String fileName = new File(cursor.getString(nameIndex)).getName();
        cursor.close();
        File destination = new File(myDir, fileName);
        // The destination must resolve to a file directly inside the cache directory; otherwise
        // the activity ends without an image.
        if (!isDirectChild(myDir, destination)) {
            finishWithoutImage();
            return;
        }
        Uri destinationUri = Uri.fromFile(destination);
        Bundle options = new Bundle();

        // Quality is 80 unless the intent's "compression_quality" extra overrides it.
        options.putInt(
                UCrop.Options.EXTRA_COMPRESSION_QUALITY,
                imageCompressionQuality);
        options.putInt(UCrop.Options.EXTRA_TOOL_BAR_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        options.putInt(UCrop.Options.EXTRA_STATUS_BAR_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));

        if (lockAspectRatio) {
            // The ratio is passed as floats: the defaults 16 and 9 become 16.0 and 9.0 for a 16:9
            // crop box.
            float xAspect = ASPECT_RATIO_X,
                    yAspect = ASPECT_RATIO_Y;
            options.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, xAspect);
            options.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, yAspect);
        }

        if (setBitmapMaxWidthHeight) {
            int maxWidth = bitmapMaxWidth;
            int maxHeight = bitmapMaxHeight;
            // With the default values, the output is limited to 1000 by 1000 pixels.
            options.putInt(UCrop.EXTRA_MAX_SIZE_X, maxWidth);
            options.putInt(UCrop.EXTRA_MAX_SIZE_Y, maxHeight);
        }

        // Start UCropActivity with the source and result Uris plus the options
        Intent intent = new Intent();
        Bundle cropExtras = new Bundle();
        cropExtras.putParcelable(UCrop.EXTRA_INPUT_URI, uri);
        cropExtras.putParcelable(OUTPUT_URI, destinationUri);
        // The options share one bundle with the input and output Uris that UCropActivity reads.
        cropExtras.putAll(options);
        intent.setClass(this, UCropActivity.class);
        intent.putExtras(cropExtras);
        // The crop result comes back to onActivityResult under UCrop.REQUEST_CROP.
        startActivityForResult(intent, UCrop.REQUEST_CROP);

    }

    private static boolean isDirectChild(File dir, File file) {
        try {
            // Compares canonical files, so ".." parts and links are resolved before checking that
            // the file's parent is the directory itself. An IOException counts as not a child.
            return dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    public final Uri createCameraUri(String cameraFileName) {
        // Photos are kept in a "camera" folder under the external cache directory, which is
        // created on first use.
        File path = new File(getExternalCacheDir(), "camera");
        if (!path.exists()) {
            path.mkdirs();
        }

        File newFile = new File(path, cameraFileName);
        // The file is wrapped in a content Uri whose authority is the package name plus
        // ".provider".
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", newFile);
    }


}
