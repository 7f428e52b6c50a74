package app.cardio.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.solvilia.kavitul.drcardio.PDFViewerActivity;

/**
 * Shows the progress bar while a page loads and hides it when the page is done.
 */
public class PdfWebViewClient extends WebViewClient {
    public final PDFViewerActivity activity;

    public PdfWebViewClient(PDFViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
