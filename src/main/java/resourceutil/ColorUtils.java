package resourceutil;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.resources.MaterialResources;

/**
 * Colour and font-scale lookups for styled views.
 */
public class ColorUtils {

    /** The colour state list at index, following a theme attribute reference where there is one. */
    public static ColorStateList getColorStateList(Context context, TintTypedArray attributes, int index) {
        return MaterialResources.getColorStateList(context, attributes, index);
    }

    /** True from a font scale of 1.3 up. */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
}
