/*
 * Turns Bluetooth discovery broadcasts into connection work. Each discovery start resets the
 * device count and the no-device flag. Each found device whose name contains "OBD" in any case is
 * counted, paired through the master thread if not yet bonded, and handed to a new
 * BTConnectThread.
 */
package gmep.obdtools.fueldetectlight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BTdeviceReceiver extends BroadcastReceiver {
	public static int numberOfCurrentOBDDevices = 0;
	// volatile: read in the loops of BTMasterThread and TimerThread1
	public static volatile boolean discoveryFinishedNoDevice = false;

	private final BTMasterThread mmMaster;

	public BTdeviceReceiver(BTMasterThread master) {
		mmMaster = master;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			// Reset per scan, so the count and flag describe only the current discovery round.
			numberOfCurrentOBDDevices = 0;
			discoveryFinishedNoDevice = false;
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			// OBD adapters name themselves OBDII, OBD2, ...
			if (name != null && name.toUpperCase().contains("OBD")) {
				numberOfCurrentOBDDevices++;
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Pairing is only requested here; the connect thread below starts at once
					// without waiting for the bond.
					mmMaster.pairDevice(device);
				}
				new BTConnectThread(device).start();
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// One matching device during the scan keeps the flag false, since it was cleared at
			// discovery start.
			if (numberOfCurrentOBDDevices == 0) {
				discoveryFinishedNoDevice = true;
			}
		}
	}
}
