/*
 * Stand-in for silky-signature's SignaturePad (not served here): the served gcacace SignaturePad,
 * plus the compressed bitmap that the app asks for. Like silky-signature, it keeps no saved state.
 */
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(false);
    }

    /** The signature on white, scaled to the given percentage of its size. */
    public Bitmap getCompressedSignatureBitmap(int percent) {
        Bitmap signature = getSignatureBitmap();
        int width = Math.max(1, signature.getWidth() * percent / 100);
        int height = Math.max(1, signature.getHeight() * percent / 100);
        return Bitmap.createScaledBitmap(signature, width, height, true);
    }
}
