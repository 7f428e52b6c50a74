package app.cardio.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.solvilia.kavitul.drcardio.ImagePickerActivity;

import java.util.List;

/**
 * Once the permissions are granted, opens the gallery; the pick comes back as request 1.
 */
public class GalleryPermissionListener implements MultiplePermissionsListener {

    public final ImagePickerActivity activity;

    public GalleryPermissionListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
