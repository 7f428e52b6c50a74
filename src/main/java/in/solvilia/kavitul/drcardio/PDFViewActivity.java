/*
 * Base for a PDF viewing screen built on the PDFView widget. loadPdf works out a display title for
 * a URI and loads the document. The page-change, load-complete and page-error callbacks keep the
 * title and current page up to date and log the table of contents. Except on the permission-result
 * path, pdfView is bound and loading is started by a subclass such as PDFViewActivity_, which also
 * keeps fileUri and defaultPage across configuration changes.
 */
package in.solvilia.kavitul.drcardio;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import base.BaseActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.kavitul.drcardioecg.R;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.source.UriSource;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PDFViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    /**
     * Must be bound before loadPdf runs, because loadPdf calls it directly.
     */
    public PDFView pdfView;

    /**
     * The zero-based page being shown; each page change updates it, and it is the start page
     * whenever a document is loaded again.
     */
    public Integer defaultPage = 0;

    /**
     * The document label used in the window title on every page change.
     */
    public String title;

    /**
     * Set by a subclass when a document is picked or restored; this class only reads it through
     * loadPdf's argument.
     */
    public Uri fileUri;

    public final void loadPdf(Uri uri) {
        String fileName = null;
        // Only content URIs are asked for a display name; other schemes fall back to the URI's
        // last path segment.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // get file name from content Uri
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the name
                // column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        title = fileName == null ?
                uri.getLastPathSegment():
                fileName;
        // Opens at defaultPage, sends page, load and error callbacks to this activity, draws
        // annotations, adds a scroll handle and 10 units of spacing between pages, and load()
        // starts rendering.
        pdfView.fromSource(new UriSource(uri))
                .defaultPage(defaultPage)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(PDFViewActivity.this))
                .spacing(10)
                .onPageError(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        defaultPage = page;
        // page is zero-based, so page 0 of a 5-page document shows 'title 1 / 5'.
        setTitle(String.format("%s %s / %s", title, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        // Once loaded, the table of contents is logged with a one-dash prefix at the top level.
        logBookmarks(pdfView.getTableOfContents(), "-");
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e("PDFViewActivity", "Cannot load page " + page, t);
    }

    /**
     * A depth-first walk in which each nesting level adds one '-' to the prefix: a chapter logs '-
     * Intro, p 0' and its child logs '-- Part, p 1'.
     */
    public void logBookmarks(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e("PDFViewActivity", String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (!b.getChildren().isEmpty()) {
                logBookmarks(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 42042 is the request code used when the file picker lacks storage permission. A path
        // handed in is opened only if the first permission was granted.
        if (requestCode == 42042 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getIntent() != null
                && getIntent().getStringExtra("PDFPath") != null) {
            // The path comes from the intent's PDFPath extra, already checked non-null above.
            String filePath = getIntent().getStringExtra("PDFPath");
            Log.v("File Path :: ", "" + filePath);
            Toast.makeText(PDFViewActivity.this, "PSD Path :: " + filePath, Toast.LENGTH_SHORT).show();

            File file = new File(filePath);
            // This path loads from a file rather than a URI and bypasses loadPdf, so it binds the
            // view and sets the title itself.
            pdfView = findViewById(R.id.pdfView);
            title = "Test PDF Name";
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(PDFViewActivity.this))
                    .spacing(10)
                    .onPageError(this)
                    .load();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
