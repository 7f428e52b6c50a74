/*
 * Scans for Bluetooth devices, shows found and paired devices in one list, and returns the
 * connected device to the calling activity as a result. onCreate builds a BluetoothHelper with its
 * ConnectionHandler, checks permissions, starts a BluetoothDeviceScanner on its own thread, and
 * then binds the list. Several fields are static so that the static updateDeviceList and the
 * listener classes given this activity can reach the shared state. updateDeviceList works only
 * after onCreate has created foundDevices and deviceAdapter. Location is checked on create and
 * after every resume, and connections and the scan thread are closed both before setup and on
 * destroy.
 */
package in.solvilia.kavitul.bluetoothmodule;

import app.bluetooth.BluetoothDeviceScanner;
import app.bluetooth.BluetoothHelper;
import app.bluetooth.BluetoothPermissionChecker;
import app.bluetooth.ConnectClickListener;
import app.bluetooth.ConnectionHandler;
import app.bluetooth.DeviceItemClickListener;
import app.bluetooth.DeviceListAdapter;
import app.bluetooth.SearchClickListener;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.kavitul.drcardioecg.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

@SuppressLint("MissingPermission")
public class ScanConnect extends AppCompatActivity {
    /**
     * Static, so it outlives this instance; the closeConnections call in onCreate acts on whatever
     * helper a previous instance left here.
     */
    public static BluetoothHelper bluetoothState;
    public BluetoothPermissionChecker scanHelper;
    public static ImageView scanFab;
    /**
     * Backing list of deviceAdapter; updateDeviceList refills it in place rather than replacing
     * it, so the adapter keeps seeing the same list.
     */
    public static ArrayList<BluetoothDevice> foundDevices;
    public static DeviceListAdapter deviceAdapter;
    public Thread scanThread;
    public Context context;
    public BluetoothDeviceScanner scanTask;
    public ListView devicesList;
    public BluetoothDevice device;
    public String logTag = "Bluetooth_ScanConnect";
    /**
     * Reset to false by each closeConnections call.
     */
    public static boolean cancelled;

    // Scanning needs location turned on; ask the user to enable it if it is off.
    public final void checkLocationEnabled() {
        // The check runs from Android 6 (API 23, M), where scanning first needs location. Earlier
        // versions return without looking at the providers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider lookup that throws counts as disabled, because the flag keeps its false
        // default.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // The dialog appears only when both GPS and network location are off; either one on is
        // enough.
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage("Scanning device requires location to be turned on.");
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // After the user returns from the location settings screen, onPostResume runs
                    // the check again.
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_connect);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        // Runs before bluetoothState and scanThread are set for this instance; the resulting
        // exceptions are caught and printed inside closeConnections.
        closeConnections();
        checkLocationEnabled();

        bluetoothState = new BluetoothHelper(this);
        // The connect handler is attached before the permission checker and scanner are built, and
        // both receive this same helper.
        bluetoothState.connectHandler = new ConnectionHandler(this);
        scanHelper = new BluetoothPermissionChecker(bluetoothState);
        bluetoothState.resources = getResources();
        scanHelper.checkPermissions();

        scanTask = new BluetoothDeviceScanner(bluetoothState);
        scanThread = new Thread(scanTask);

        if (!scanThread.isAlive()) {
            try {
                scanThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // startScan and loadPairedDevices run on the calling thread, after the scan thread has
        // been started.
        scanTask.startScan();
        scanTask.loadPairedDevices();

        scanFab = findViewById(R.id.fab_scan_list);
        scanFab.setOnClickListener(new SearchClickListener(this));

        devicesList = findViewById(R.id.bluetoothDevicesList);
        foundDevices = new ArrayList<>();
        devicesList.setOnItemClickListener(new DeviceItemClickListener(this));
        deviceAdapter = new DeviceListAdapter(this, R.layout.bluetooth_device_list_item, foundDevices);
        devicesList.setAdapter(deviceAdapter);
        // Fills the list right away from whatever the scanner has collected so far.
        updateDeviceList();

        TextView btntxt = findViewById(R.id.btn_deviceConnected);
        btntxt.setOnClickListener(new ConnectClickListener(this));

        ImageView back = findViewById(R.id.header_left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Static so that scanner and listener code can refresh the list. It rebuilds foundDevices from
     * the scanner's found devices, appends paired devices not already present, and notifies the
     * adapter once at the end.
     */
    public static void updateDeviceList() {
        deviceAdapter.clear();
        foundDevices.clear();
        for (BluetoothDevice dev : BluetoothDeviceScanner.foundDevices){
            foundDevices.add(dev);
            Log.d("Acme_", "updateDeviceList: add "+dev.getName());
        }
        // Paired devices are listed too, once each.
        for (BluetoothDevice dev : BluetoothDeviceScanner.pairedDevices) {
            // BluetoothDevice.equals compares hardware addresses, so a paired device that the scan
            // also found, with the same address in both lists, appears only once.
            if (!foundDevices.contains(dev)) foundDevices.add(dev);
        }
        deviceAdapter.notifyDataSetChanged();
    }


    // Closes any open connection and stops the scan thread.
    public void closeConnections() {
        cancelled = false;
        try {
            // Each step here throws when there is no connect thread or socket. One catch covers
            // the whole block, so a failure skips the remaining steps.
            if (bluetoothState.connectThread.socket.isConnected())
                bluetoothState.connectThread.socket.close();
            bluetoothState.connectThread.interrupt();
            bluetoothState.connectThread.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Kept in a separate try so that the scan thread is interrupted even if closing the
            // connection failed.
            scanThread.interrupt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnConnectedDevice() {
        Intent returnIntent = new Intent();
        // BluetoothDevice is Parcelable, so the caller reads it back from the "connectedDevice"
        // extra.
        returnIntent.putExtra("connectedDevice", bluetoothState.device);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeConnections();

        try {
            // Unregistering throws if the receiver was never registered; that exception is caught
            // and printed.
            this.unregisterReceiver(bluetoothState.receiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        checkLocationEnabled();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "onRequestPermissionsResult: code "+requestCode);
        Log.d(logTag, "onRequestPermissionsResult: "+grantResults);
        Log.d(logTag, "onRequestPermissionsResult: "+permissions);
    }
}
