/*
 * Supplies one row per BluetoothDevice to a list view. For each row it shows the device name and
 * address. The icon depends on whether the device is bonded (paired). It also logs the device's
 * details each time a row is bound.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kavitul.drcardioecg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's missing-permission warning is suppressed because the BluetoothDevice getters need
 * Bluetooth permissions on newer Android versions; this class assumes they were granted earlier,
 * for example by BluetoothPermissionChecker.
 */
@SuppressLint("MissingPermission")
public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

    public Context context;
    public String logTag = "ACME_Bluetooth_DeviceListArrayAdaptor";
    /**
     * Rows are read from this field, not from ArrayAdapter's own getItem.
     */
    public List<BluetoothDevice> devices = new ArrayList<>();

    // Constructor
    public DeviceListAdapter(Context context, int resource, ArrayList<BluetoothDevice> objects) {
        super(context, resource, objects);
        this.context = context;
        // The same list object that is given to super is kept here, so rows are read from the list
        // the caller passed in.
        devices = objects;
    }

    // Override getView method.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row view is reused; a new one is inflated only when the list has none to
        // offer.
        View rowView = convertView;
        if (rowView == null) {
            Log.d(logTag,  "getView: rowview = nulll");
            // attachToRoot is false because the list view adds the row to the parent itself.
            rowView = LayoutInflater.from(context)
                    .inflate(R.layout.bluetooth_device_list_item,
                            parent,
                            false);
        }

        BluetoothDevice dev = devices.get(position);
        TextView deviceNameEditText = rowView.findViewById(R.id.txt_deviceName);
        deviceNameEditText.setText(devices.get(position).getName());

        TextView deviceAddressEditText = rowView.findViewById(R.id.txt_deviceAddress);
        deviceAddressEditText.setText(devices.get(position).getAddress());

        ImageView imageView = rowView.findViewById(R.id.ic_blutooth_connected);

        // Bonded (paired) devices get the connected icon; any other bond state, including bonding
        // in progress, gets the plain icon.
        if(devices.get(position).getBondState() == BluetoothDevice.BOND_BONDED) {
            imageView.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            imageView.setImageResource(R.drawable.ic_bluetooth_black_24dp);
        }

        // This runs for every row bound, so scrolling a long list writes many log lines.
        Log.d(logTag,  "dev: " + devices.get(position).getName() + "==" +
                devices.get(position).getAddress() + "==" +
                devices.get(position).getBluetoothClass() + "==" +
                devices.get(position).getBondState() + "==" +
                devices.get(position).getType() + "==" +
                devices.get(position).getClass() + "==" +
                devices.get(position).getUuids()
        );

        // The returned view may be the recycled one, so every field shown is set again above.
        return rowView;
    }
}
