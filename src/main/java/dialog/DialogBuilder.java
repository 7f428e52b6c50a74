/*
 * Collects a title, message, button labels and colours for one dialog and shows it in a form
 * chosen from themeId. display maps themeId through DialogTypeResolver.resolveType. Type 2 builds
 * a separate AppCompat AlertDialog, and types 1 and 3 fill the shared Dialog with a two-button
 * layout through applyLayout. Types 5, 6 and 7 fill it with the status layout as status 6, 7 or 8,
 * and other types show nothing. The static current field links these calls with
 * DialogBuilderFactory; showWindow and the AlertDialog button listeners clear it.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.airbnb.lottie.LottieAnimationView;
import com.kavitul.drcardioecg.R;

import androidx.core.content.ContextCompat;
import util.DialogTypeResolver;

public class DialogBuilder {

    public final Dialog dialog;

    /**
     * Shared with DialogBuilderFactory, whose createBuilder reuses it while it is set. Setting it
     * back to null lets the next createBuilder make a new builder.
     */
    @SuppressLint("StaticFieldLeak")
    public static DialogBuilder current;

    public String message;

    public String negativeText;

    public String positiveText;

    public String title;

    /**
     * Colour resource ids rather than colour values; applyLayout resolves them through
     * ContextCompat.getColor, and the AlertDialog path ignores them.
     */
    public Integer negativeColor;

    public Integer positiveColor;

    public final Context context;

    /**
     * setCancelable applies this to the shared Dialog at once; display also copies it to the
     * AlertDialog.Builder in the type 2 path.
     */
    public boolean cancelable = true;

    public final int themeId;

    /**
     * Returns DialogBuilder.current rather than this, so a chain of setters works only while
     * current is set, as it is right after DialogBuilderFactory.createBuilder.
     */
    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
        return current;
    }

    public DialogBuilder setPositiveColor(@ColorRes int color) {
        this.positiveColor = color;
        return current;
    }

    public DialogBuilder setNegativeColor(@ColorRes int color) {
        this.negativeColor = color;
        return current;
    }

    /**
     * The layout must provide tv_heading, tv_description, btn_negative and
     * btn_positive. Null fields keep the layout's own text and colours.
     */
    public final void applyLayout(int resId, DialogCallback callback) {
        // Setting the content view replaces whatever layout the shared Dialog held before, so the
        // lookups below find the new layout's widgets.
        dialog.setContentView(resId);
        TextView tvHeading = dialog.findViewById(R.id.tv_heading);
        TextView tvDescription = dialog.findViewById(R.id.tv_description);
        TextView tvNegative = dialog.findViewById(R.id.btn_negative);
        TextView tvPositive = dialog.findViewById(R.id.btn_positive);
        if (title != null) tvHeading.setText(title);

        if (message != null) tvDescription.setText(message);

        if (positiveText != null) tvPositive.setText(positiveText);

        if (negativeText != null) tvNegative.setText(negativeText);

        if (positiveColor != null)
            tvPositive.setTextColor(
                    ContextCompat.getColor(context, positiveColor));

        if (negativeColor != null)
            tvNegative.setTextColor(
                    ContextCompat.getColor(context, negativeColor));

        // Neither button dismisses the dialog here: positive reaches onPositive through button
        // type 0, negative reaches onNegative, and both pass the shared Dialog.
        tvPositive.setOnClickListener(new DialogButtonClickListener(this, callback, 0));
        tvNegative.setOnClickListener(new NegativeButtonClickListener(this, callback));

        Window window = dialog.getWindow();
        // The window is transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void showStatusLayout(int statusType, DialogCallback callback) {
        // The status layout has a single dismiss button, and button type 1 makes its listener
        // dismiss the shared Dialog without calling the callback.
        dialog.setContentView(R.layout.dialog_success_failed_alert);
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottie_icon);

        TextView tvHeading = dialog.findViewById(R.id.tv_heading);
        TextView tvDescription = dialog.findViewById(R.id.tv_description);

        TextView tvDismiss = dialog.findViewById(R.id.btn_dismiss);
        tvDismiss.setOnClickListener(new DialogButtonClickListener(this, callback, 1));

        if (title != null) tvHeading.setText(title);

        if (message != null) tvDescription.setText(message);

        // status types start at 1; 0 is not a valid type
        if (statusType == 0) {
            throw new NullPointerException();
        }

        // Status 6, 7 and 8 pick the success, failed and warning animation and button background;
        // any other non-zero value leaves the animation unset.
        switch (statusType) {
            case 6: {
                lottieAnimationView.setAnimation(R.raw.success);
                tvDismiss.setBackgroundResource(R.drawable.ripple_bg_dark_grey_10);
            }
            break;
            case 7: {
                lottieAnimationView.setAnimation(R.raw.failed);
                tvDismiss.setBackgroundResource(R.drawable.ripple_bg_red_10);
            }
            break;
            case 8: {
                lottieAnimationView.setAnimation(R.raw.warning);
                tvDismiss.setTextColor(
                        ContextCompat.getColor(context, R.color.colorDarkGrey));
                tvDismiss.setBackgroundResource(R.drawable.ripple_bg_yellow_10);
            }
            break;
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void display(DialogCallback callback) {
        int dialogType = DialogTypeResolver.resolveType(themeId);

        switch (dialogType) {
            default: {
                return;
            }
            case 2: {
                // This path uses a new AlertDialog instead of the shared Dialog, so showWindow is
                // skipped and current is cleared only when one of its buttons is pressed.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

                builder.setTitle(title);
                builder.setMessage(message);

                // Missing labels fall back to Submit and Cancel, yet the listeners hand the shared
                // Dialog, not this AlertDialog, to the callback.
                String positiveButtonTxt = positiveText == null ? "Submit" : positiveText;
                DialogInterface.OnClickListener positiveBtnClick = new PositiveDialogClickListener(this, callback);

                builder.setPositiveButton(positiveButtonTxt, positiveBtnClick);

                String negativeButtonTxt = negativeText == null ? "Cancel" : negativeText;
                DialogInterface.OnClickListener negativeBtnClick = new NegativeDialogClickListener(this, callback);

                builder.setNegativeButton(negativeButtonTxt, negativeBtnClick);
                builder.setCancelable(cancelable);

                builder.show();
                return;
            }
            case 1: {
                applyLayout(R.layout.dialog_ios, callback);
                showWindow();

            } break;
            case 3: {
                applyLayout(R.layout.dialog_standard, callback);
                showWindow();
            }
            break;
            case 5: {
                showStatusLayout(6, callback);
                showWindow();
            }
            break;
            case 6: {
                showStatusLayout(7, callback);
                showWindow();
            }
            break;
            case 7: {
                showStatusLayout(8, callback);
                showWindow();
            }
            break;
        }
    }

    public DialogBuilder(Context context, int themeId, Dialog dialog) {
        this.context = context;
        this.themeId = themeId;
        this.dialog = dialog;
    }

    /**
     * If the dialog is already showing, nothing happens and current stays set; otherwise current
     * is cleared before showing.
     */
    public final void showWindow() {
        if (!dialog.isShowing()) {
            DialogBuilder.current = null;
            dialog.show();
        }
    }
}
