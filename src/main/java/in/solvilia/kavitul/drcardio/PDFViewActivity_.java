/*
 * Adds view binding, file picking and state retention to PDFViewActivity. onCreate installs this
 * activity's OnViewChangedNotifier while the superclass onCreate runs and restores a URI and page
 * retained from a previous configuration, then sets the content view. Each setContentView override
 * notifies listeners, so onViewChanged binds pdfView and loads either the picked URI or the
 * bundled sample.pdf asset. The options menu's pick item either requests storage permission or
 * opens a PDF picker, whose result comes back through onActivityResult into loadPdf.
 */
package in.solvilia.kavitul.drcardio;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kavitul.drcardioecg.R;

import com.github.barteksc.pdfviewer.source.AssetSource;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PDFViewActivity_ extends PDFViewActivity
        implements HasViews, OnViewChangedListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 42 is the request code onOptionsItemSelected uses to start the picker; other codes, and
        // cancelled picks, are ignored.
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Stored so it is retained across configuration changes and used again by
                // onViewChanged.
                fileUri = uri;
                loadPdf(uri);
            }
        }

    }

    // State kept across configuration changes
    public static class RetainedState {
        public Uri fileUri;
        public Integer pageIndex;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Passed to the next instance after a configuration change such as rotation; onCreate
        // reads it before the view is set, so the same document reopens at the same page.
        RetainedState retainedState = new RetainedState();
        retainedState.fileUri = fileUri;
        retainedState.pageIndex = defaultPage;
        return retainedState;
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // The cast relies on this activity being the only listener registered with its own
        // notifier.
        PDFViewActivity_ sourceAct = (PDFViewActivity_) provider;
        pdfView = sourceAct.findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);
        // With no URI (a fresh start with nothing picked or retained), the bundled sample.pdf
        // asset is shown from defaultPage, which may have been restored.
        if (fileUri == null) {
            String assetFileName = "sample.pdf";

            title = assetFileName;

            pdfView.fromSource(new AssetSource(assetFileName))
                    .defaultPage(defaultPage)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(PDFViewActivity_.this))
                    .spacing(10)
                    .onPageError(this)
                    .load();
        } else {
            // loadPdf sets title before it calls load, so the setTitle call below has a value.
            loadPdf(fileUri);
        }

        setTitle(title);
    }

    /**
     * The notifier through which setContentView reaches onViewChanged.
     */
    public final OnViewChangedNotifier activityTracker = new OnViewChangedNotifier();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view change fires onViewChanged through the registration made in onCreate.
        activityTracker.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityTracker.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        activityTracker.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast; the caller's type parameter decides what view type is returned.
        return (T) findViewById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu supplies the pickFile item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes activityTracker the current notifier and registers this activity with it during
        // the superclass onCreate; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousActivityTracker = OnViewChangedNotifier.replaceNotifier(activityTracker);
        if (activityTracker != null) {
            OnViewChangedNotifier.registerOnViewChangedListener(this);
        }
        RetainedState copy = (RetainedState) getLastCustomNonConfigurationInstance();
        if (copy != null) {
            this.fileUri = copy.fileUri;
            // Restored before setContentView, so onViewChanged sees the retained URI and page.
            this.defaultPage = copy.pageIndex;
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityTracker);
        setContentView(R.layout.activity_pdfview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.pickFile) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Uses 42042, the code checked in PDFViewActivity.onRequestPermissionsResult; this
                // branch does not open the picker, and after a grant only an intent PDFPath, if
                // present, is loaded.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        42042);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                try {
                    // The result comes back to onActivityResult under request code 42.
                    startActivityForResult(intent, 42);
                } catch (ActivityNotFoundException e) {
                    //alert user that file manager not working;
                    Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
                }
            }
            // The pick item counts as handled in both the permission and the picker branch.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
