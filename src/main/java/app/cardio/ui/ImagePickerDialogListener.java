/*
 * Sends a choice made in the image-source dialog to the callback: item 0 selects the camera and
 * item 1 selects the gallery.
 */
package app.cardio.ui;

import android.content.DialogInterface;

import in.solvilia.kavitul.drcardio.ImagePickerActivity;

public final class ImagePickerDialogListener implements DialogInterface.OnClickListener {
	public final ImagePickerActivity.ImageSourceCallback pickerListener;

	public ImagePickerDialogListener(ImagePickerActivity.ImageSourceCallback pickerListener) {
		this.pickerListener = pickerListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any other index, such as a dialog button's negative constant, triggers neither callback.
		if (which != 0) {
			if (which == 1) {
				pickerListener.onGallerySelected();
			}
		} else {
			pickerListener.onCameraSelected();
		}
	}
}
