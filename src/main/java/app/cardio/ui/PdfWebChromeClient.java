package app.cardio.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.solvilia.kavitul.drcardio.PDFViewerActivity;

/**
 * Shows the page's load progress in the viewer's progress bar.
 */
public class PdfWebChromeClient extends WebChromeClient {
    public final PDFViewerActivity activity;

    public PdfWebChromeClient(PDFViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }
}
