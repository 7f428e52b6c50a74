/*
 * Plain stand-in for Firebase Crashlytics: the served library cannot be initialised without the
 * project's Firebase configuration, which the app does not ship. Exceptions go to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    public static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recordException", throwable);
    }
}
