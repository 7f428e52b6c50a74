/*
 * Handles the outcome of a multi-permission request made before taking a photo. Only when every
 * requested permission is granted does it name a new photo file, ask the picker activity for an
 * output URI for that name, and launch a camera app for a result with request code 0. If any
 * permission is denied, the click has no effect.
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

public class CameraPermissionListener implements MultiplePermissionsListener {

    public final ImagePickerActivity activity;

    public CameraPermissionListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            // The name is kept in ImagePickerActivity's static field and passed to
            // createCameraUri. It is the current time in milliseconds plus .jpg; for example,
            // 1700000000000 gives 1700000000000.jpg.
            ImagePickerActivity.cameraFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.createCameraUri(ImagePickerActivity.cameraFileName));
            // The camera app is launched only if some installed activity can handle the capture
            // intent; otherwise nothing happens.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Lets the permission request go on without showing the user any rationale of its own.
        token.continuePermissionRequest();
    }
}
