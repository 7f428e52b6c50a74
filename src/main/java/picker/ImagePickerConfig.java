package picker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The image chooser's settings, and the helper that lists one intent an app that handles it.
 */
public class ImagePickerConfig {
    public static boolean cameraDisabled;
    public static int requestCode;
    public static String chooserTitle;

    public static void addIntent(Context context, List<Intent> list, Intent intent) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            Intent target = new Intent(intent);
            target.setPackage(info.activityInfo.packageName);
            list.add(target);
        }
    }
}
