package in.solvilia.kavitul.drcardio;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens ImagePickerActivity for the chosen source (option 0 camera, 1 gallery); the picked image
 * comes back to the activity as request 100.
 */
public class ImageSelectedCallback implements ImagePickerActivity.ImageSourceCallback {
    public final Activity activity;

    public ImageSelectedCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGallerySelected() {
        launch(1);
    }

    @Override
    public void onCameraSelected() {
        launch(0);
    }

    public void launch(int option) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", option);
        activity.startActivityForResult(intent, 100);
    }
}
