/*
 * Robolectric tests of the PDF viewer activity, the web-based PDF viewer and the main activity's
 * menu and fragment navigation. They run with native graphics so the viewer can lay out real
 * pages. Documents load off the main thread, so awaitPages polls the page count and drains the
 * main looper before any assertion reads viewer state. The tests write their own files into the
 * reports folder (subFolders[1]), either PDFs built with PDFBox or empty files. They then drive
 * the activities through menu items, permission results and activity results in the order the
 * screens act on them.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ecg.EcgFilter;

import com.kavitul.drcardioecg.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {

    /**
     * Runs before every test, so each case starts from the state StartTest.start() sets up.
     */
    @Before
    public void setUp() {
        StartTest.start();
    }

    /** Lets the viewer open the document in the background until it has the given page count. */
    public static void awaitPages(PDFViewActivity_ viewer, int pages) throws InterruptedException {
        // The loop gives up after 200 rounds of about 20 ms, roughly four seconds. The assertion
        // below then fails with the actual count instead of the test hanging.
        for (int i = 0; i < 200 && viewer.pdfView.getPageCount() != pages; i++) {
            Thread.sleep(20);
            // Idling the main looper lets work posted from the loading thread take effect;
            // sleeping alone would leave it queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(pages, viewer.pdfView.getPageCount());
    }

    @Test
    public void theSampleOpensAndItsPageSurvivesRecreation() throws InterruptedException {
        // setup() takes the activity through create, start and resume. With no extras it opens the
        // bundled sample, which must have two pages.
        ActivityController<PDFViewActivity_> controller = Robolectric.buildActivity(PDFViewActivity_.class).setup();
        awaitPages(controller.get(), 2);
        assertTrue(controller.get().getTitle().toString().startsWith("sample.pdf"));
        Toolbar bar = controller.get().findViewById(R.id.action_bar);
        assertEquals("Open a PDF", bar.getMenu().findItem(R.id.pickFile).getTitle().toString());
        // Reports page index 1 of 2 as the current page, so recreation has a non-zero page to
        // restore.
        controller.get().onPageChanged(1, 2);
        // recreate() builds a fresh instance, so the assertions below read defaultPage and the
        // current page as that new instance restored them.
        controller.recreate();
        awaitPages(controller.get(), 2);
        assertEquals(1, (int) controller.get().defaultPage);
        assertEquals(1, controller.get().pdfView.getCurrentPage());
    }

    @Test
    public void aPickedPdfOpens() throws Exception {
        // The file has three pages, so a page count of 3 tells it apart from the two-page sample.
        File report = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/three.pdf");
        try (PDDocument doc = new PDDocument(); FileOutputStream out = new FileOutputStream(report)) {
            for (int i = 0; i < 3; i++) doc.addPage(new PDPage());
            doc.save(out);
        }
        PDFViewActivity_ viewer = Robolectric.buildActivity(PDFViewActivity_.class).setup().get();
        // Opened from the main menu with no path: "Open a PDF" asks for storage, the grant keeps
        // the sample, and the next tap opens the picker.
        awaitPages(viewer, 2);
        // This first tap comes before storage is granted, so it only leads to the permission
        // request.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.pickFile));
        shadowOf(viewer.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The grant array holds 0, the value of PackageManager.PERMISSION_GRANTED.
        viewer.onRequestPermissionsResult(42042, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, new int[] {0});
        awaitPages(viewer, 2);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.pickFile));
        // With the permission held, the second tap must launch a get-content picker instead of
        // asking again.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(viewer).getNextStartedActivity().getAction());
        // Feeds the picker result back as a file URI. The viewer must then load the three-page
        // file and take its name as the title.
        viewer.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        awaitPages(viewer, 3);
        assertEquals("three.pdf", viewer.title);

        // A path handed in opens once storage access is granted.
        PDFViewActivity_ handed = Robolectric.buildActivity(PDFViewActivity_.class,
            new Intent().putExtra("PDFPath", report.getPath())).setup().get();
        // Before any grant, the activity still shows the two-page sample. The path in the PDFPath
        // extra only opens after the permission result below.
        awaitPages(handed, 2);
        handed.onRequestPermissionsResult(42042, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, new int[] {0});
        awaitPages(handed, 3);
    }

    @Test
    public void theMenuOpensTheNewestReportInTheWebViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no reports on storage, the web-viewer item only shows the no_reports toast.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pdf_web));
        assertEquals(main.getString(R.string.no_reports), ShadowToast.getTextOfLatestToast());
        File older = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/older.pdf");
        File newest = new File(older.getParent(), "newest.pdf");
        // The && chain fails the assertion if any step fails. Older is backdated 60000 ms relative
        // to newest, so the choice rests on modification time and not on creation order.
        assertTrue(older.createNewFile() && newest.createNewFile() && older.setLastModified(newest.lastModified() - 60000));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pdf_web));
        // The intent MainActivity started is replayed to build the viewer, so the test covers the
        // extras MainActivity puts in it.
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("file:///" + newest.getAbsolutePath(), shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theFragmentsNavigateBothWays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_first).performClick();
        // Idling lets the navigation to the second fragment finish before its label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.second_fragment_label), ((TextView) main.findViewById(R.id.textview_second)).getText().toString());
        main.findViewById(R.id.button_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After navigating back, the first fragment's text view is in the hierarchy again.
        assertTrue(main.findViewById(R.id.textview_first) != null);
    }
}
