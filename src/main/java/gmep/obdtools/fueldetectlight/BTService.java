/*
 * Runs Bluetooth discovery of OBD adapters as a started service. On creation it makes sure the
 * fuel-log statistics thread has run and takes the default adapter. It then builds one
 * BTMasterThread and a BTdeviceReceiver bound to it, and registers the receiver for discovery
 * start, device found and discovery finished. Registration comes before the master thread starts,
 * so broadcasts raised once that thread runs reach the receiver.
 */
package gmep.obdtools.fueldetectlight;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.UUID;

public class BTService extends Service {
	// volatile: read in the loops of BTMasterThread and TimerThread1
	public static volatile boolean userActivated = false;
	public static volatile boolean btServiceStarted = false;
	public static UUID tmpU;
	public static BluetoothAdapter BA;

	private BTdeviceReceiver deviceReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Started on boot, no MainActivity: load the logged liters BTStreamThread compares against
		if (MainActivity.FoTthread == null) {
			MainActivity.FoTthread = new FoTcalculationThread();
			MainActivity.FoTthread.start();
		}
		BA = BluetoothAdapter.getDefaultAdapter();
		// Set here and cleared in onDestroy, so other threads can poll whether the service is
		// alive.
		btServiceStarted = true;

		BTMasterThread masterThread = new BTMasterThread(BA);
		deviceReceiver = new BTdeviceReceiver(masterThread);
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(deviceReceiver, filter);

		masterThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		btServiceStarted = false;
		// Undoes the registerReceiver of onCreate; Android throws if a receiver is unregistered
		// twice.
		unregisterReceiver(deviceReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable: the service is only started.
		return null;
	}

	// Short vibration when an OBD adapter is being paired
	public static void hapticNotification() {
		// Uses the static application context, so it works without any activity in front.
		Vibrator v = (Vibrator) CustomApplication.getCustomAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(300);
	}
}
