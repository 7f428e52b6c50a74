/*
 * Reacts to the result of a camera permission request. Only if all permissions were granted does
 * it set a new time-based file name in ImagePickerActivity's static field and get an output URI
 * for it from the picker activity. It then starts a capture app for a result with request code 0.
 * A denial leaves everything unchanged.
 */
package app.cardio.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.solvilia.kavitul.drcardio.ImagePickerActivity;

import java.util.List;

public class ImageCapturePermissionListener implements MultiplePermissionsListener {

    public final ImagePickerActivity activity;

    public ImageCapturePermissionListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            // The file name is the current time in milliseconds plus .jpg, so two captures a
            // millisecond or more apart get different names.
            ImagePickerActivity.cameraFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.createCameraUri(ImagePickerActivity.cameraFileName));
            // The capture intent is started only if an activity resolves it; without a camera app
            // the request is silently dropped.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continues the system permission request directly, with no rationale dialog shown first.
        token.continuePermissionRequest();
    }
}
