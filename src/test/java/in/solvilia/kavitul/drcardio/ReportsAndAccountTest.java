/*
 * Robolectric tests of the reports list (ReportActivity), the account and help screens, the dialog
 * builder factory and the bottom navigation bar. setUp runs StartTest.start() and grants
 * READ_MEDIA_IMAGES, so every screen starts with that permission held. report() places an empty
 * PDF in the reports folder. choose() taps a list row and then picks an entry from the option
 * dialog that the tap opens, idling the main looper before and after. Started intents are read
 * back through the Robolectric shadows to check what each action launched.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.ecg.EcgFilter;

import dialog.DialogBuilderFactory;
import dialog.DialogCallback;

import com.kavitul.drcardioecg.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndAccountTest {

    @Before
    public void setUp() {
        StartTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static File report(String name) throws Exception {
        File file = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/" + name + ".pdf");
        // The result of createNewFile is ignored, so an existing file of that name is simply
        // reused.
        file.createNewFile();
        return file;
    }

    /** Taps a row and picks an entry of its option list (0 View, 1 Share, 2 Delete). */
    public static void choose(ListView list, int row, int option) {
        // Idling first lets the list lay out its rows, so getChildAt(row) returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(row), row, 0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option index picks an entry of the dialog's list; no row view is needed, so null is
        // passed.
        options.getListView().performItemClick(null, option, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportIsListedSearchedSharedAndDeleted() throws Exception {
        File alice = report("Alice_2026-01-02_10-00");
        File bob = report("Bob_2026-01-03_11-00");
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.file_names_list);
        // Both files from report() must be listed.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.etSearch)).setText("bob");
        // "bob" matches the "Bob_…" file, so the search ignores case and leaves one row.
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 after filtering is Bob's report, and option 1 shares it.
        choose(list, 0, 1);
        // The started intent wraps the share intent in EXTRA_INTENT. Its stream URI must end with
        // Bob's file name.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(bob.getName()));

        choose(list, 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bob.exists());
        assertTrue(alice.exists());
        // The count is 1, not 0, so the list shown after the delete is no longer narrowed to
        // "bob".
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theHelpDialogCallsSupport() {
        MyAccountsActivity account = Robolectric.buildActivity(MyAccountsActivity.class).setup().get();
        account.findViewById(R.id.llHelp).performClick();
        // The help dialog's negative button must start a dial intent and close the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(account).getNextStartedActivity().getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogStylesShowTheirLayouts() {
        MyAccountsActivity account = Robolectric.buildActivity(MyAccountsActivity.class).setup().get();
        // A one-element array lets the anonymous callback record that onPositive ran.
        final boolean[] positive = {false};
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onPositive(Dialog dialog) {
                positive[0] = true;
            }

            @Override
            public void onNegative(Dialog dialog) {
            }
        };
        // Builder type 4 must show a lottie_icon view and a btn_dismiss button that closes the
        // dialog.
        DialogBuilderFactory.getInstance(account).createBuilder(4).display(callback);
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status.findViewById(R.id.lottie_icon) != null);
        status.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(status.isShowing());

        // Builder type 1 must give an AlertDialog whose "Submit" button calls onPositive once the
        // looper is idled.
        DialogBuilderFactory.getInstance(account).createBuilder(1).display(callback);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Submit", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(positive[0]);
    }

    @Test
    public void theFaqSearchFiltersTitles() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // "REPORTS" in capitals leaves one of the three FAQ titles, so matching ignores case. An
        // empty query brings all three back.
        help.onQueryTextChange("REPORTS");
        assertEquals(1, help.adapter.getCount());
        help.onQueryTextChange("");
        assertEquals(3, help.adapter.getCount());
    }

    @Test
    public void theBottomNavigationSwitchesScreens() {
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Item 2 must start MyAccountsActivity and finish the reports screen.
        reports.navigationBar.getChildAt(2).performClick();
        assertEquals(MyAccountsActivity.class.getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reports.isFinishing());

        MyAccountsActivity account = Robolectric.buildActivity(MyAccountsActivity.class).setup().get();
        // On the account screen, item 1 must start ReportActivity.
        account.navigationBar.getChildAt(1).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        MyAccountsActivity home = Robolectric.buildActivity(MyAccountsActivity.class).setup().get();
        // Item 0 only finishes the account screen; no started activity is checked.
        home.navigationBar.getChildAt(0).performClick();
        assertTrue(home.isFinishing());
    }
}
