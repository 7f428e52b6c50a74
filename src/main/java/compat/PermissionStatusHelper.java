package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours, drawables and permission states through androidx ContextCompat.
 */
public class PermissionStatusHelper {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int getPermissionStatus(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int getStatus(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static class Drawables {
        public static Drawable getDrawable(Context context, int drawableRes) {
            return ContextCompat.getDrawable(context, drawableRes);
        }
    }
}
