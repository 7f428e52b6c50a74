/*
 * Horizontal row placed at the start edge of a TextInputLayout, holding an optional start icon
 * button and an optional prefix text view. The constructor reads the icon drawable, tint, tint
 * mode, content description, checkable flag and prefix text, appearance and color from the input
 * layout's styled attributes. It then adds the icon and the prefix as children. In
 * updateVisibility, the icon's visibility, the prefix text and prefixHidden together decide
 * whether the row and the prefix are shown. Every such change asks the input layout to lay out
 * again.
 */
package app.inputlayout;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.textfield.TextInputLayout;
import com.kavitul.drcardioecg.R;

import androidx.core.view.ViewCompat;

import androidx.core.widget.TextViewCompat;

import androidx.appcompat.widget.DrawableUtils;

import resourceutil.ColorUtils;

/**
 * A LinearLayout that wraps the start icon and prefix provided by TextInputLayout.
 */

@SuppressLint("ViewConstructor")
public class StartIconLayout extends LinearLayout {

    /**
     * Owning input layout. It supplies the context and the EditText used for prefix padding, and
     * it receives a requestLayout call on each visibility update.
     */
    public final TextInputLayout textInputLayout;
    public final TextView prefixTextView;
    /**
     * Null whenever no prefix is set, because empty text is stored as null; updateVisibility tests
     * this field, not the view's text.
     */
    public CharSequence prefixText;
    public final CheckableImageButton startIcon;
    /**
     * Tint from startIconTint, null when the attribute is absent. It is applied through IconHelper
     * each time a non-null drawable is set.
     */
    public ColorStateList startIconTintList;
    /**
     * Tint mode from startIconTintMode, null when absent or not recognized. It is applied together
     * with the tint list.
     */
    public PorterDuff.Mode startIconTintMode;
    /**
     * Stored so that setStartIconOnClickListener can recompute clickability with the current
     * long-click listener.
     */
    public View.OnLongClickListener startIconLongClickListener;

    /**
     * When true, the prefix view stays GONE even though prefixText is set. updateVisibility must
     * run after this changes for it to take effect.
     */
    public boolean prefixHidden;

    /**
     * Builds the row hidden. The row becomes visible only if a start icon drawable or a non-empty
     * prefix text is found in the attributes.
     */
    public StartIconLayout(TextInputLayout textInputLayout, TintTypedArray styledAttributes) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        // Uses frame-layout params with START gravity and full parent height, so the row fills the
        // container's height at its start edge.
        setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.START));

        // Inflated against this row without attaching, so its layout params are LinearLayout
        // params. The view is added near the end of the constructor.
        startIcon =
                (CheckableImageButton)
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.design_text_input_start_icon, this, false);
        // Starting GONE means the first setStartIconVisible(true) sees a change and runs the
        // padding and visibility updates.
        startIcon.setVisibility(GONE);

        prefixTextView = new AppCompatTextView(getContext(), null);

        // With a large font scale, the icon's end margin is set to zero, removing the gap between
        // the icon and the prefix.
        if (ColorUtils.isLargeFontScale(getContext())) {
            MarginLayoutParams params = (MarginLayoutParams) startIcon.getLayoutParams();
            params.setMarginEnd(
                    0);
        }

        // Both listeners start as null. Each setter also recomputes the icon's clickability
        // through IconHelper.setIconClickable.
        setStartIconOnClickListener(null);
        setStartIconOnLongClickListener(null);

        // Styleable attributes of TextInputLayout
        if (styledAttributes.hasValue(R.styleable.TextInputLayout_startIconTint)) {
            // Read before the drawable because setStartIconDrawable applies the tint immediately.
            startIconTintList =
                    MaterialResources.getColorStateList(getContext(), styledAttributes, R.styleable.TextInputLayout_startIconTint);
        }

        if (styledAttributes.hasValue(R.styleable.TextInputLayout_startIconTintMode)) {
            // The attribute is known to exist, so -1 is never used. A mode value that
            // parseTintMode does not know maps to its null default.
            startIconTintMode =
                    DrawableUtils.parseTintMode(
                            styledAttributes.getInt(R.styleable.TextInputLayout_startIconTintMode, -1), null);
        }

        // The icon attributes below are read only when a drawable attribute exists; without one,
        // the icon stays GONE.
        if (styledAttributes.hasValue(R.styleable.TextInputLayout_startIconDrawable)) {
            setStartIconDrawable(styledAttributes.getDrawable(R.styleable.TextInputLayout_startIconDrawable));
            // Applied after setStartIconDrawable, whose null branch clears the description, so a
            // description given here survives even a null drawable.
            if (styledAttributes.hasValue(R.styleable.TextInputLayout_startIconContentDescription)) {
                setStartIconContentDescription(
                        styledAttributes.getText(R.styleable.TextInputLayout_startIconContentDescription));
            }
            // Checkable defaults to true when startIconCheckable is absent. It is only set when a
            // drawable attribute exists.
            startIcon.setCheckable(
                    styledAttributes.getBoolean(R.styleable.TextInputLayout_startIconCheckable, true));
        }

        prefixTextView.setVisibility(GONE);
        prefixTextView.setId(R.id.textinput_prefix_text);
        prefixTextView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Live region 1 is the polite mode: accessibility services announce prefix changes without
        // interrupting current speech.
        ViewCompat.setAccessibilityLiveRegion(prefixTextView, 1);

        // The appearance is applied first, so an explicit prefixTextColor overrides the
        // appearance's color.
        TextViewCompat.setTextAppearance(prefixTextView,
                styledAttributes.getResourceId(R.styleable.TextInputLayout_prefixTextAppearance, 0));
        if (styledAttributes.hasValue(R.styleable.TextInputLayout_prefixTextColor)) {
            prefixTextView.setTextColor(
                    styledAttributes.getColorStateList(R.styleable.TextInputLayout_prefixTextColor));
        }
        // Calls updateVisibility, which also has textInputLayout lay out its dummy drawables again.
        setPrefixText(styledAttributes.getText(R.styleable.TextInputLayout_prefixText));

        // The icon is added before the prefix, so in this horizontal row the icon sits nearer the
        // start edge.
        addView(startIcon);
        addView(prefixTextView);
    }

    /**
     * Compares by reference, so any new CharSequence object is applied even when its text equals
     * the current description.
     */
    public void setStartIconContentDescription(CharSequence startIconContentDescription) {
        if (startIcon.getContentDescription() != startIconContentDescription) {
            startIcon.setContentDescription(startIconContentDescription);
        }
    }

    /**
     * A non-null drawable gets the stored tint, is shown, and has its drawable state refreshed.
     * Null hides the icon and removes both listeners and the description.
     */
    public void setStartIconDrawable(Drawable startIconDrawable) {
        startIcon.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            IconHelper.applyIconTint(textInputLayout, startIcon, startIconTintList, startIconTintMode);
            setStartIconVisible(true);
            IconHelper.refreshIconDrawableState(textInputLayout, startIcon, startIconTintList);
        } else {
            setStartIconVisible(false);
            setStartIconOnClickListener(null);
            setStartIconOnLongClickListener(null);
            setStartIconContentDescription(null);
        }
    }

    /**
     * The click listener itself is not stored. Clickability is worked out from the icon, which now
     * carries it, and the stored long-click listener.
     */
    public void setStartIconOnClickListener(OnClickListener startIconOnClickListener) {
        startIcon.setOnClickListener(startIconOnClickListener);
        IconHelper.setIconClickable(startIcon, startIconLongClickListener);
    }

    /**
     * The field is updated first, so later calls to setStartIconOnClickListener see this listener.
     */
    public void setStartIconOnLongClickListener(OnLongClickListener startIconOnLongClickListener) {
        startIconLongClickListener = startIconOnLongClickListener;
        startIcon.setOnLongClickListener(startIconOnLongClickListener);
        IconHelper.setIconClickable(startIcon, startIconOnLongClickListener);
    }

    /**
     * Acts only when the requested state differs from the current one. For example, passing true
     * while the icon is already VISIBLE returns without relayout.
     */
    public void setStartIconVisible(boolean visible) {
        boolean previousVisibility = (startIcon.getVisibility() == VISIBLE) != visible;
        if (previousVisibility) {
            startIcon.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    /**
     * Does nothing until the input layout has an EditText; onMeasure calls this again on later
     * passes.
     */
    public void updatePrefixPadding() {
        EditText editText = textInputLayout.getEditText();
        if (editText == null) {
            return;
        }

        // With the icon shown, the prefix needs no start padding. Without the icon, the prefix
        // takes the EditText's start padding, so it begins where the field's text would.
        int prefixPaddingStart =
                startIcon.getVisibility() == VISIBLE ? 0 : ViewCompat.getPaddingStart(editText);

        // Top and bottom copy the EditText's compound paddings so the prefix lines up with the
        // input text vertically. The end padding is the material prefix-to-text gap.
        ViewCompat.setPaddingRelative(
                prefixTextView,
                prefixPaddingStart,
                editText.getCompoundPaddingTop(),
                getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding),
                editText.getCompoundPaddingBottom());
    }

    /**
     * Null or empty text stores null, which hides the prefix. The view is still given the text
     * exactly as passed.
     */
    public void setPrefixText(CharSequence prefixText) {
        this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
        prefixTextView.setText(prefixText);
        updateVisibility();
    }

    /**
     * The whole layout is GONE only when both the icon and the prefix are hidden. The input layout
     * is laid out again after every change, which updates its dummy drawables.
     */
    public final void updateVisibility() {
        // The prefix is shown if it is set and not hidden
        boolean newPrefixVisibility = prefixText != null && !prefixHidden;

        // Example: with the icon GONE, prefix text "$" and prefixHidden false, both the row and
        // the prefix become VISIBLE. With prefixHidden true, both become GONE.
        boolean newVisibility = startIcon.getVisibility() == VISIBLE || newPrefixVisibility;
        setVisibility(newVisibility ? VISIBLE : GONE);
        prefixTextView.setVisibility(newPrefixVisibility ? VISIBLE : GONE);
        // Requested on every call, even when no visibility changed.
        textInputLayout.requestLayout();
    }

    @Override
    public void onMeasure(
            int widthMeasureSpec, int heightMeasureSpec) {
        // Prefix padding is refreshed after the standard measure on each pass, so changes to the
        // EditText's padding carry over to the prefix.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updatePrefixPadding();
    }
}
