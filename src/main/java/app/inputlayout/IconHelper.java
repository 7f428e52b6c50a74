package app.inputlayout;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Tint and clickability of a TextInputLayout's icon.
 */
public class IconHelper {

    /** Tints the icon's drawable with the list and mode, where either is set. */
    public static void applyIconTint(TextInputLayout layout, CheckableImageButton icon, ColorStateList tintList,
                                     PorterDuff.Mode tintMode) {
        Drawable drawable = icon.getDrawable();
        if (drawable == null || (tintList == null && tintMode == null)) return;
        drawable = DrawableCompat.wrap(drawable).mutate();
        if (tintList != null) DrawableCompat.setTintList(drawable, tintList);
        if (tintMode != null) DrawableCompat.setTintMode(drawable, tintMode);
        icon.setImageDrawable(drawable);
    }

    /** Tints the icon with the list's colour for the layout's current state (focused, error...). */
    public static void refreshIconDrawableState(TextInputLayout layout, CheckableImageButton icon, ColorStateList tintList) {
        Drawable drawable = icon.getDrawable();
        if (drawable == null || tintList == null) return;
        int color = tintList.getColorForState(layout.getDrawableState(), tintList.getDefaultColor());
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
        icon.setImageDrawable(drawable);
    }

    /** Clickable with a click listener, long-clickable with a long-click one, focusable with either. */
    public static void setIconClickable(CheckableImageButton icon, View.OnLongClickListener longClickListener) {
        boolean hasClick = ViewCompat.hasOnClickListeners(icon);
        boolean hasLongClick = longClickListener != null;
        icon.setFocusable(hasClick || hasLongClick);
        icon.setClickable(hasClick);
        icon.setPressable(hasClick);
        icon.setLongClickable(hasLongClick);
        ViewCompat.setImportantForAccessibility(icon, hasClick || hasLongClick
            ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
