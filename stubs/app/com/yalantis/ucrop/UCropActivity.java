/*
 * Stand-in for uCrop's UCropActivity (not served here): crops the input image to the requested
 * aspect ratio (centred), scales it within the maximum size and writes it as a JPEG to the output
 * Uri; RESULT_OK carries the output Uri, a failure RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops at once in onCreate and shows no screen, unlike uCrop's interactive cropper; the toolbar
 * and status-bar colour extras are ignored.
 */
public class UCropActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) throw new IllegalArgumentException("Not an image: " + input);
            float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (ratioX > 0 && ratioY > 0) {
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                if (width * ratioY > height * ratioX) width = Math.round(height * ratioX / ratioY);
                else height = Math.round(width * ratioY / ratioX);
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                    Math.max(1, width), Math.max(1, height));
            }
            int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxX > 0 && maxY > 0 && (bitmap.getWidth() > maxX || bitmap.getHeight() > maxY)) {
                float scale = Math.min(maxX / (float) bitmap.getWidth(), maxY / (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            // uCrop's result also carries the crop's aspect ratio, image size and offsets, while
            // this one carries only the output Uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
