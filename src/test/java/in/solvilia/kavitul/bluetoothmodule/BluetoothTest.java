/*
 * Robolectric tests of the Bluetooth path, from the main screen's new-recording button through
 * ScanConnect's list to the recording screen. They also cover the error dialogs, the permission
 * and location checks, broadcast handling, and the data thread's end on a failed read. Before each
 * test, setUp pairs an EcgDevice with the application, turns the GPS provider on and calls
 * StartTest.start. Two nested shadows replace BluetoothDevice and BluetoothSocket methods, but
 * only in the tests whose @Config names them.
 */
package in.solvilia.kavitul.bluetoothmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;


import app.bluetooth.BluetoothConnectedThread;
import app.bluetooth.BluetoothEventReceiver;
import app.ecg.EcgFilter;

import com.kavitul.drcardioecg.R;

import ecgdevice.EcgDevice;

import in.solvilia.kavitul.drcardio.MainActivity;
import in.solvilia.kavitul.drcardio.NewEcgActivity;
import in.solvilia.kavitul.drcardio.StartTest;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Both the runtime-permission Bluetooth names and the older ones, granted together wherever a
     * test needs full access.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    /**
     * The paired device from setUp; its device field is the BluetoothDevice the scan is expected
     * to list and connect to.
     */
    public EcgDevice device;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        device = EcgDevice.pair(app, 72);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location stays on in every test except the one that turns both providers off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StartTest.start();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so a running listener thread cannot carry into the
        // next test.
        disconnect();
    }

    /** Switches the device stand-in off and ends the app's listener, as leaving the app does. */
    public static void disconnect() {
        // The null checks cover tests that never connected, where neither object was made.
        if (EcgDevice.current != null) EcgDevice.current.stop();
        if (EcgFilter.ecgListener != null) EcgFilter.ecgListener.interrupt();
    }

    /** Opens the scan screen from the main screen's new-recording entry. */
    public static ScanConnect openScan(MainActivity main) {
        main.findViewById(R.id.btn_new_ecg).performClick();
        // getNextStartedActivity returns and removes the intent the click started. The scan screen
        // is built from it with its full lifecycle, and idling the looper runs its posted work
        // before the caller asserts.
        Intent scan = shadowOf(main).getNextStartedActivity();
        ScanConnect screen = Robolectric.buildActivity(ScanConnect.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Connects the main screen to the device stand-in and returns the recording screen it opens. */
    public static Intent connect(MainActivity main) throws InterruptedException {
        ScanConnect scan = openScan(main);
        // The first row of the list is the device found by the scan.
        scan.devicesList.performItemClick(scan.devicesList.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Hands ScanConnect's result to the main screen as if ScanConnect had finished, which
        // starts the connection.
        shadowOf(main).receiveResult(scan.getIntent(), Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // The connection completes off the main thread, so this polls up to 200 times, 10 ms apart
        // (about 2 seconds), idling the looper each time. When nothing starts it returns null,
        // which the unbonded test expects.
        for (int i = 0; i < 200 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scanListsTheDeviceAndNotOthers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(phone).setName("Phone");
        // A second device in range; the scan must list only the paired EcgDevice and leave this
        // one out.
        EcgDevice.inRange.add(phone);
        openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, ScanConnect.foundDevices.size());
        assertSame(device.device, ScanConnect.foundDevices.get(0));
    }

    @Test
    public void pickingTheDeviceConnectsAndOpensTheRecording() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent recording = connect(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(NewEcgActivity.class.getName(), recording.getComponent().getClassName());
        // The listener thread must be alive and reading from the same object EcgFilter.ecgSource
        // holds.
        assertTrue(EcgFilter.ecgListener.isAlive());
        assertSame(EcgFilter.ecgSource, EcgFilter.ecgListener.helper);

        // Losing the link after the recording screen opened must show entry 3 of bt_connect_error.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device.device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(errorText(3), dialogMessage());
    }

    /**
     * Takes the expected text from the bt_connect_error array, so the assertions follow the
     * resources.
     */
    public static String errorText(int code) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.bt_connect_error)[code];
    }

    public static String dialogMessage() {
        // Reads the message view of the latest dialog; with no dialog shown, getLatestDialog gives
        // null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void bluetoothOffShowsErrorOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the adapter off, opening the scan must show entry 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(errorText(1), dialogMessage());
    }

    @Test
    public void aMissingPermissionIsRequested() {
        // With every Bluetooth permission denied, the scan screen must ask for at least one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        ScanConnect scan = openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNotNull(shadowOf(scan).getLastRequestedPermission());
        // Granted on the request, the next check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(scan.scanHelper.checkPermissions());
    }

    @Test
    public void androidTenAsksForLocationToScan() {
        // Only the older Bluetooth and the location permissions are granted and both providers are
        // off, so the location check is the one that fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to Q (Android 10) only while the screen opens. The finally block restores
        // it even if opening throws, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Scanning device requires location to be turned on.", dialogMessage());
    }

    @Test
    public void anUnbondedDeviceIsNotReportedConnected() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With BOND_NONE, connect must time out and return null, and a connection_failed toast
        // must be shown.
        shadowOf(device.device).setBondState(BluetoothDevice.BOND_NONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, connect(main));
        assertEquals(main.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = NoSocketDevice.class)
    public void aSocketThatCannotBeMadeTakesTheFallback() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Although every service-record socket fails, the recording screen must still open, so
        // connecting has to reach a socket some other way.
        Intent recording = connect(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(NewEcgActivity.class.getName(), recording.getComponent().getClassName());
    }

    /**
     * Shadow whose createRfcommSocketToServiceRecord always throws IOException.
     */
    @Implements(BluetoothDevice.class)
    public static class NoSocketDevice extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected android.bluetooth.BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("no socket");
        }
    }

    @Test
    public void bondAndConnectBroadcastsActOnceForTheChosenDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ScanConnect scan = openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        BluetoothEventReceiver receiver = ScanConnect.bluetoothState.receiver;
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device.device);
        // The same bond broadcast is sent twice; the loop below counts receivers registered for
        // ACL_CONNECTED and expects one.
        receiver.onReceive(scan, bonded);
        receiver.onReceive(scan, bonded);
        int registrations = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_CONNECTED)) registrations++;
        }
        assertEquals(1, registrations);

        // Once a chosen device is set, a connect broadcast from another address must leave
        // isConnected false, and one from the chosen device must set it.
        ScanConnect.bluetoothState.device = device.device;
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        receiver.onReceive(scan, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        assertFalse(receiver.isConnected);
        receiver.onReceive(scan, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device.device));
        assertTrue(receiver.isConnected);
    }

    @Test
    @Config(shadows = BrokenStreamSocket.class)
    public void aFailedReadEndsTheDataThreadAndClosesTheSocket() throws InterruptedException {
        // With BrokenStreamSocket in force, this socket's stream throws on every read.
        android.bluetooth.BluetoothSocket socket = Shadow.newInstanceOf(android.bluetooth.BluetoothSocket.class);
        BluetoothConnectedThread thread = new BluetoothConnectedThread(socket);
        thread.start();
        // Waits at most 2 seconds; a thread still alive then, or a socket not closed, fails the
        // test.
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertFalse(socket.isConnected());
    }

    /**
     * Reports connected until close is called, so isConnected shows whether the thread closed the
     * socket.
     */
    @Implements(android.bluetooth.BluetoothSocket.class)
    public static class BrokenStreamSocket extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected boolean isConnected() {
            return !closed;
        }

        public boolean closed;

        @Implementation
        @Override
        protected void close() throws IOException {
            closed = true;
        }

        @Implementation
        @Override
        protected InputStream getInputStream() {
            // read and available both throw, so the thread fails on whichever it calls first.
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("device gone");
                }

                @Override
                public int available() throws IOException {
                    throw new IOException("device gone");
                }
            };
        }
    }
}
