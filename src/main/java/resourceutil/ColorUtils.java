package resourceutil;

import android.content.Context;

/**
 * The font-scale lookup for styled views.
 */
public class ColorUtils {

    /** True from a font scale of 1.3 up. */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
}
