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

import pdfcallbacks.LoadCompleteCallback;
import pdfcallbacks.PageChangeCallback;
import pdfcallbacks.PageErrorCallback;
import pdffile.FileDocumentSource;
import pdfscroll.PdfScrollHandle;
import pdfuri.UriDocumentSource;

import java.io.File;
import java.util.List;

/**
 * Hosts a PDFView and receives its page-change, load-complete and page-error callbacks.
 */
public class PDFViewActivity extends BaseActivity implements PageChangeCallback, LoadCompleteCallback, PageErrorCallback {

    public PDFView pdfView;

    /**
     * Page to open first. The subclass saves and restores it across configuration changes.
     */
    public Integer defaultPage = 0;

    public String title;

    public Uri fileUri;

    /**
     * Sets title and loads the PDF from uri. pdfView must already be assigned. For content URIs,
     * the provider's display name is used; otherwise the last path segment, e.g. "a.pdf" for
     * ".../docs/a.pdf".
     */
    public final void loadPdf(Uri uri) {
        String fileName = null;
        // Only content URIs are queried for a display name.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // get file name from content Uri
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed even if reading the name throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        title = fileName == null ?
                uri.getLastPathSegment():
                fileName;
        PDFView.b_2 configurator = pdfView.new b_2(new UriDocumentSource(uri), null);
        configurator.e = defaultPage;
        configurator.c = this;
        configurator.f = true;
        configurator.b = this;
        configurator.g = new PdfScrollHandle(PDFViewActivity.this);
        configurator.h = 10;
        configurator.d = this;
        configurator.a();
    }

    /**
     * Logs the tree depth-first, one "-" added to the prefix per nesting level ("", "-", "--"). It
     * recurses only into non-empty nested lists.
     */
    public void logBookmarks(List<com.shockwave.pdfium.a_2.a_3> tree, String sep) {
        for (com.shockwave.pdfium.a_2.a_3 b : tree) {
            Log.e("PDFViewActivity", String.format("%s %s, p %d", sep, b.b, b.c));
            if (!b.a.isEmpty()) {
                logBookmarks(b.a, sep + "-");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 42042 is the request code used when the file picker lacks storage permission. The path
        // is taken only if the first permission was granted.
        if (requestCode == 42042 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getIntent() != null) {
            String filePath = getIntent().getStringExtra("PDFPath");
            Log.v("File Path :: ", "" + filePath);
            Toast.makeText(PDFViewActivity.this, "PSD Path :: " + filePath, Toast.LENGTH_SHORT).show();

            File file = new File("file: " + filePath);
            pdfView = findViewById(R.id.pdfView);
            // A fixed title is used in this path.
            title = "Test PDF Name";
            PDFView.b_2 configurator = pdfView.new b_2(new FileDocumentSource(file), null);
            configurator.e = 0;
            configurator.c = this;
            configurator.f = true;
            configurator.b = this;
            configurator.g = new PdfScrollHandle(PDFViewActivity.this);
            configurator.h = 10;
            configurator.d = this;
            configurator.a();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
