package in.solvilia.kavitul.drcardio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.bluetooth.BluetoothConnectThread;
import app.ecg.EcgFilter;

import base.BaseActivity;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.kavitul.drcardioecg.R;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

import model.EcgData;

import navigation.OnItemSelectedListener;

import java.io.File;

/**
 * The main screen: a new recording (pick the device, connect, record), the bottom navigation to
 * Reports and My account, and a menu for the screens that nothing else opens.
 */
public class MainActivity extends BaseActivity {

    public static final int REQUEST_DEVICE = 1001;
    public BubbleNavigationLinearView navigationBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        findViewById(R.id.btn_new_ecg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, ScanConnect.class), REQUEST_DEVICE);
            }
        });

        navigationBar = findViewById(R.id.equal_navigation_bar);
        navigationBar.setNavigationChangeListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(View v, int position) {
                if (position == 1) {
                    startActivity(new Intent(MainActivity.this, ReportActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(MainActivity.this, MyAccountsActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationBar.setCurrentActiveItem(0);
    }

    /**
     * Connects to the device that ScanConnect returned; once connected, the recording screen
     * opens with a live listener on the shared device helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DEVICE || resultCode != RESULT_OK || data == null) return;
        BluetoothDevice device = data.getParcelableExtra("connectedDevice");
        if (device == null) return;
        EcgFilter.ecgSource.activity = this;
        EcgFilter.ecgSource.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if ("connected".equals(msg.getData().getString("connectionStatus"))) {
                    EcgFilter.ecgListener = EcgFilter.ecgSource.connectThread.createConnectedThread();
                    EcgData.deviceName = device.getName();
                    // A disconnect (error 3) or Bluetooth turned off (error 1) is shown from now on.
                    EcgFilter.ecgSource.receiver.isConnected = true;
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    registerReceiver(EcgFilter.ecgSource.receiver, filter);
                    startActivity(new Intent(MainActivity.this, NewEcgActivity.class));
                } else if (msg.getData().containsKey("connectionStatus")) {
                    Toast.makeText(MainActivity.this, R.string.connection_failed, Toast.LENGTH_LONG).show();
                }
            }
        };
        EcgFilter.ecgSource.connectThread = new BluetoothConnectThread(device, EcgFilter.ecgSource);
        EcgFilter.ecgSource.connectThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_csv:
                screen = CsvDataActivity.class;
                break;
            case R.id.menu_previous:
                screen = LoadPrevVerDataActivity.class;
                break;
            case R.id.menu_help:
                screen = HelpActivity.class;
                break;
            case R.id.menu_pdf:
                screen = PDFViewActivity_.class;
                break;
            case R.id.menu_pdf_web:
                // The newest PDF in the Reports folder opens in the web viewer.
                File newest = null;
                File[] reports = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1]).listFiles();
                for (File report : reports == null ? new File[0] : reports) {
                    if (report.getName().endsWith(".pdf") && (newest == null || report.lastModified() > newest.lastModified())) {
                        newest = report;
                    }
                }
                if (newest == null) {
                    Toast.makeText(this, R.string.no_reports, Toast.LENGTH_SHORT).show();
                    return true;
                }
                startActivity(new Intent(this, PDFViewerActivity.class).putExtra("PDFPath", newest.getAbsolutePath()));
                return true;
            case R.id.menu_hrv:
                screen = NewHRVActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
