package preferences;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

import in.solvilia.kavitul.drcardio.SupportClass.App;

/**
 * Writes to App.sharedPreferences; commitMethod is the editor's apply, or null where there is
 * none (callers then commit).
 */
public class PreferenceHelper {
    public static final Method commitMethod = findApply();

    public static Method findApply() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static void putInt(String key, int value) {
        App.sharedPreferences.edit().putInt(key, value).apply();
    }
}
