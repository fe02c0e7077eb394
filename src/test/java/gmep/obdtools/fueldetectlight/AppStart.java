package gmep.obdtools.fueldetectlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import obdadapter.ObdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: launches MainActivity and switches logging on, then plays the host's part: runs the started
// BTService and sends the Bluetooth broadcasts of a device named OBDII, served by the adapter stand-in.
// mvn -q test -Dtest=AppStart -Dcapacity=52 -Dliters=40 -Dodometer=123456
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	// The status lines that the main screen has shown, oldest first
	static List<String> statuses = new ArrayList<String>();
	/**
	 * Stays null when no main screen was started, as on the boot path.
	 */
	static TextView statusLine;
	/**
	 * Set by connectAdapter or by a test; while it is null, stop() only clears the flags.
	 */
	static BluetoothSocket socket;

	@Test
	public void start() throws Exception {
		// These fields are static, so values from an earlier test would carry over without this.
		reset();
		MainActivity main = startMain();
		main.findViewById(R.id.toggleButton1).performClick();
		runStartedService();
		// Read from -D system properties, else 52 l capacity, 40 l in the tank and 123456 km.
		ObdAdapter adapter = connectAdapter(Double.parseDouble(System.getProperty("capacity", "52")),
				Double.parseDouble(System.getProperty("liters", "40")), Double.parseDouble(System.getProperty("odometer", "123456")));
		waitForRow();
		for (String status : statuses)
			System.out.println("status line: " + status);
		System.out.println("adapter received: " + adapter.commands);
		for (String row : Files.readAllLines(logFile().toPath()))
			System.out.println("log row: " + row);
		stop();
	}

	// The launcher screen of a phone with Bluetooth, its status line followed
	static MainActivity startMain() {
		// Without this feature MainActivity only shows that Bluetooth is not supported.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		statusLine = (TextView) main.findViewById(R.id.editText2);
		// Each line that is set, also one that the next replaces before the test looks
		statusLine.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				statuses.add(s.toString());
			}
		});
		return main;
	}

	static void reset() {
		statuses.clear();
		statusLine = null;
		BTService.userActivated = false;
		BTService.btServiceStarted = false;
		BTdeviceReceiver.discoveryFinishedNoDevice = false;
		BTStreamThread.litersCollected = false;
		BTStreamThread.mileageCollected = false;
		BTStreamThread.timeCollected = false;
		MainActivity.FoTthread = null;
		MainActivity.keepBTon = false;
		MainActivity.showGallons = false;
	}

	// Ends the loops of the threads that the service started, and drops the adapter's link
	static void stop() throws Exception {
		BTService.userActivated = false;
		BTService.btServiceStarted = false;
		if (socket == null)
			return;
		// Closing the input ends a stream thread blocked reading it, so the joins below can
		// return.
		socket.getInputStream().close();
		// Matches BTStreamThread and its nested classes; the second pass catches threads started
		// while the first one waited. Each join waits at most 3 s.
		for (int pass = 0; pass < 2; pass++)
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getClass().getName().startsWith(BTStreamThread.class.getName()))
					thread.join(3000);
		idle();
		socket = null;
	}

	static File logFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), MainActivity.filename);
	}

	static void idle() throws InterruptedException {
		// Runs the main looper's queued tasks, then gives background threads 20 ms.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	// Runs the BTService that was started and waits for the discovery that it starts
	static void runStartedService() throws InterruptedException {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0, start id 1.
		Robolectric.buildService(BTService.class, started).create().startCommand(0, 1);
		// At most 200 passes, over 4 s, then it goes on even without discovery.
		for (int i = 0; i < 200 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++)
			idle();
	}

	// The Bluetooth stack finds the OBDII device, whose socket the adapter stand-in serves
	static ObdAdapter connectAdapter(double capacity, double liters, double odometer) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("OBDII");
		// Made here so the adapter is wired to the socket's streams before the device is reported.
		socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		ObdAdapter adapter = new ObdAdapter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
				capacity, liters, odometer);
		adapter.start();

		// Discovery must count as started before the device is reported found.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		return adapter;
	}

	static void waitForRow() throws Exception {
		// A new row changes the file's length; after at most 1000 passes, over 20 s, it returns
		// anyway, and one more idle lets the main thread handle what the write posted.
		long length = logFile().length();
		for (int i = 0; i < 1000 && logFile().length() == length; i++)
			idle();
		idle();
	}
}
