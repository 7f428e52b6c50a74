/*
 * Robolectric tests of shared components: the action-mode bar, stack-trace trimmers, a saved state
 * that carries named bundles, CAM16 colour conversion, the start-icon layout of a text input, and
 * the breadcrumb registrar. The themed() helper gives the view tests an AppCompat activity using
 * AppTheme. trace() and emptySuperState() build the other inputs by hand.
 */
package reusable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.TintTypedArray;

import actionmode.ActionModeBar;

import app.color.cam16.Cam16Color;
import app.color.cam16.ViewingConditions;
import app.inputlayout.StartIconLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.kavitul.drcardioecg.R;

import crashlytics.BreadcrumbHandlerRegistrar;
import crashlytics.BreadcrumbSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import util.trace.CompositeStackTrimmer;
import util.trace.HeadTailTrimmer;
import util.trace.StackTraceTrimmer;

import widget.state.ExtendableSavedState;

@RunWith(RobolectricTestRunner.class)
public class ReusableClassesTest {

    /**
     * Views built from the returned activity resolve their theme attributes against AppTheme.
     */
    public static Activity themed() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void theActionModeBarShowsItsTextsAndReportsToItsCallback() {
        Activity activity = themed();
        final List<String> calls = new ArrayList<>();
        // Records each callback in order. onCreateActionMode returns true without being recorded,
        // so the expected list starts at "prepare".
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                calls.add("prepare");
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                calls.add("clicked " + item.getTitle());
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                calls.add("destroy");
            }
        };
        ActionModeBar bar = new ActionModeBar(activity, new ActionBarContextView(activity), callback, false);
        bar.setTitle("Two selected");
        bar.setSubtitle("reports");
        assertEquals("Two selected", bar.getTitle().toString());
        assertEquals("reports", bar.getSubtitle().toString());
        View custom = new View(activity);
        bar.setCustomView(custom);
        assertSame(custom, bar.getCustomView());
        bar.setTitleOptionalHint(true);
        assertTrue(bar.isTitleOptional());

        bar.getMenuInflater().inflate(R.menu.options, bar.getMenu());
        bar.invalidate();
        // Triggering the pickFile item of R.menu.options reaches onActionItemClicked with that
        // item's title, "Open a PDF".
        bar.getMenu().performIdentifierAction(R.id.pickFile, 0);
        bar.finish();
        // The second finish must not call onDestroyActionMode again, because "destroy" appears
        // only once in the expected list.
        bar.finish();
        assertEquals(List.of("prepare", "clicked Open a PDF", "destroy"), calls);
    }

    /**
     * Frames are named m0 to m(depth-1), with line numbers equal to their index, so a trimmed
     * result shows which positions survived.
     */
    public static StackTraceElement[] trace(int depth) {
        StackTraceElement[] trace = new StackTraceElement[depth];
        for (int i = 0; i < depth; i++) trace[i] = new StackTraceElement("C", "m" + i, "C.java", i);
        return trace;
    }

    @Test
    public void deepTracesKeepTheirHeadAndTail() {
        // Worked example: a limit of 5 on 10 frames keeps the first three and the last two, m0 to
        // m2 and m8 to m9.
        StackTraceElement[] trimmed = new HeadTailTrimmer(5).trim(trace(10));
        assertEquals(List.of("m0", "m1", "m2", "m8", "m9"),
            List.of(trimmed[0].getMethodName(), trimmed[1].getMethodName(), trimmed[2].getMethodName(),
                trimmed[3].getMethodName(), trimmed[4].getMethodName()));

        // An identity trimmer, so any shortening in the composite checks below comes from
        // CompositeStackTrimmer itself.
        StackTraceTrimmer keepsAll = new StackTraceTrimmer() {
            @Override
            public StackTraceElement[] trim(StackTraceElement[] fullTrace) {
                return fullTrace;
            }
        };
        StackTraceElement[] deep = trace(3000);
        StackTraceElement[] composite = new CompositeStackTrimmer(1000, keepsAll).trim(deep);
        assertEquals(1000, composite.length);
        // Frame 499 stays at index 499 and the last frame lands at index 999, so cutting 3000
        // frames to 1000 keeps both the head and the tail.
        assertSame(deep[499], composite[499]);
        assertSame(deep[2999], composite[999]);
        StackTraceElement[] shallow = trace(1024);
        // A 1024-frame trace with a limit of 10 comes back as the same array object, uncut and
        // uncopied.
        assertSame(shallow, new CompositeStackTrimmer(10, keepsAll).trim(shallow));

        // Each trimmer goes on from the one before: 3000 halved twice is 750, within the cutoff.
        StackTraceTrimmer halves = new StackTraceTrimmer() {
            @Override
            public StackTraceElement[] trim(StackTraceElement[] fullTrace) {
                return java.util.Arrays.copyOf(fullTrace, fullTrace.length / 2);
            }
        };
        assertEquals(750, new CompositeStackTrimmer(100, halves, halves).trim(deep).length);
    }

    @Test
    public void theSavedStateKeepsItsBundlesThroughAParcel() {
        // Reading the hand-built parcel yields a state without entries, whose map the test then
        // fills.
        ExtendableSavedState state = ExtendableSavedState.CREATOR.createFromParcel(emptySuperState());
        Bundle bundle = new Bundle();
        bundle.putString("expanded", "yes");
        state.states.put("header", bundle);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ExtendableSavedState copy = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals("yes", copy.states.get("header").getString("expanded"));
    }

    /**
     * Writes, in order, a null parcelable, a zero, an empty string array and an empty Bundle
     * array; CREATOR reads this as a state with nothing in it, so the order matters.
     */
    public static Parcel emptySuperState() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(null, 0);
        parcel.writeInt(0);
        parcel.writeStringArray(new String[0]);
        parcel.writeTypedArray(new Bundle[0], 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void aColourRoundTripsThroughCam16() {
        for (int argb : new int[] {0xFF3366CC, 0xFFE53935, 0xFF43A047, 0xFF808080}) {
            Cam16Color cam = Cam16Color.fromArgb(argb);
            // Each opaque colour must survive ARGB to CAM16 and back under the default viewing
            // conditions. Comparing hex strings makes a failing colour readable.
            assertEquals(Integer.toHexString(argb), Integer.toHexString(cam.toArgb(ViewingConditions.DEFAULT)));
        }
        Cam16Color grey = Cam16Color.fromArgb(0xFF808080);
        // Mid-grey has almost no colourfulness, so its chroma must stay under 2.
        assertTrue(grey.chroma < 2);
    }

    @Test
    public void theStartIconLayoutShowsThePrefixAndTakesItsListeners() {
        Activity activity = themed();
        TextInputLayout input = new TextInputLayout(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.prefixText, "mm")
            .addAttribute(R.attr.startIconDrawable, "@drawable/ic_info")
            .build();
        // Reads the hand-built attributes through the TextInputLayout styleable, as inflation
        // would, so the prefix "mm" and the start icon reach StartIconLayout.
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(activity, attrs, R.styleable.TextInputLayout, 0, 0);
        StartIconLayout layout = new StartIconLayout(input, array);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("mm", layout.prefixTextView.getText().toString());
        assertEquals(View.VISIBLE, layout.prefixTextView.getVisibility());

        final boolean[] clicked = {false};
        layout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        layout.startIcon.performClick();
        assertTrue(clicked[0]);
        assertTrue(layout.startIcon.isClickable());
        layout.setPrefixText("");
        layout.setStartIconDrawable(null);
        // Clearing the prefix to "" and the icon to null must hide the whole layout with GONE, not
        // just INVISIBLE.
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void theBreadcrumbRegistrarOnlyLogs() {
        // Lets the FirebaseCrashlytics tag log at DEBUG level, so a message written at that level
        // is kept by ShadowLog.
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.DEBUG);
        new BreadcrumbHandlerRegistrar().registerHandler(new BreadcrumbSource() {
        });
        // Registering a handler only logs this failure message, which is checked as the first
        // entry under the tag.
        assertEquals("Could not register handler for breadcrumbs events.", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg);
    }
}
