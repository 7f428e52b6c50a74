/*
 * Registers nothing for breadcrumb events; registerHandler only logs a debug note when the
 * FirebaseCrashlytics tag allows debug output.
 */
package crashlytics;

import android.util.Log;

public class BreadcrumbHandlerRegistrar implements BreadcrumbHandler {

    @Override
    public void registerHandler(BreadcrumbSource breadcrumbSource) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
        }
    }
}
