/*
 * Lazily creates one factory that owns a single Dialog for its Context, and hands out
 * DialogBuilder instances around that Dialog through DialogBuilder.current.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;

public class DialogBuilderFactory {

    @SuppressLint({"StaticFieldLeak"})
    public static DialogBuilderFactory instance;

    public final Dialog dialog;

    public final Context context;

    public DialogBuilder createBuilder(int themeId) {
        // Clearing instance makes the next getInstance build a new factory and Dialog; a still-set
        // current is returned with its old themeId, ignoring the new one.
        DialogBuilderFactory.instance = null;

        if (DialogBuilder.current == null) {
            DialogBuilder.current = new DialogBuilder(context, themeId, dialog);
        }
        return DialogBuilder.current;
    }

    public DialogBuilderFactory(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
    }

    public static DialogBuilderFactory getInstance(Context context) {
        if (DialogBuilderFactory.instance == null) {
            DialogBuilderFactory.instance = new DialogBuilderFactory(context);
        }
        return DialogBuilderFactory.instance;
    }
}
