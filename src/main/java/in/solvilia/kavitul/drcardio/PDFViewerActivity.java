/*
 * Displays the file named by the PDFPath intent extra in a WebView with JavaScript, zoom controls,
 * a progress bar and custom Chrome and web clients. Back first steps through the WebView's history
 * and only leaves the screen when there is none.
 */
package in.solvilia.kavitul.drcardio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import base.BaseActivity;

import com.kavitul.drcardioecg.R;

import app.cardio.ui.PdfWebChromeClient;
import app.cardio.ui.PdfWebViewClient;

import java.io.File;

/*
* Class for pdf viewer activity
* */
public class PDFViewerActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;

    /*
    * Method used for the final back press event
    * */
    @Override
    public void onBackPressed() {
        // Back pages inside the WebView go back first, before the activity itself is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Passes the back press to the dispatcher once the WebView has no history left.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        // The path is taken from the PDFPath extra when an intent is present.
        String filePath = "";
        Intent intent = getIntent();
        if (intent != null) {
            filePath = getIntent().getStringExtra("PDFPath");
            Log.v("File Path :: ", "" + filePath);
            Toast.makeText(PDFViewerActivity.this, "PSD Path :: " + filePath, Toast.LENGTH_SHORT).show();
        }
        File file = new File(filePath);
        webView = findViewById(R.id.webView);

        progressBar = findViewById(R.id.mProgressBar);
        // The WebView reports page-load progress on a 0 to 100 scale, so this max makes the bar
        // match it.
        progressBar.setMax(100);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages loaded from file URLs may not read other files or content from other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Loads the file through a file URL built from its absolute path.
        webView.loadUrl("file:///" + file.getAbsolutePath());
        webView.setWebChromeClient(new PdfWebChromeClient(this));
        // Both clients come from app.cardio.ui and are given this activity.
        webView.setWebViewClient(new PdfWebViewClient(this));
    }
}
