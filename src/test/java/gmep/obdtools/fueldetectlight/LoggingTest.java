/*
 * Drives the logging path from the toggle to the log file under Robolectric. Switching logging on
 * starts BTService, and the discovery and ACTION_FOUND broadcasts lead to a connected socket.
 * ObdAdapter then answers the set-up commands, and the stream threads append a row. Other tests
 * cover the fallback socket, a small rise in liters, discovery without an OBD device, the timer
 * reset and the start at boot. Static flags shared by the service, threads and screens are cleared
 * before each test, and the threads are stopped after it.
 */
package gmep.obdtools.fueldetectlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import obdadapter.ObdAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void setUp() {
		// The flags are static, so without this they would keep the values the previous test left.
		AppStart.reset();
	}

	@After
	public void tearDown() throws Exception {
		// Closing the socket's input and joining the stream threads keeps a thread of this test
		// from writing a row into the next test's log.
		AppStart.stop();
		// Undoes the 300 that the no-device test sets, so later tests do not retry inside their
		// wait loops.
		BTMasterThread.k_Connection_Retry_Wait_Time = 450000;
	}

	/**
	 * Returns once the started service has begun discovery, or after 200 idle passes.
	 */
	private void switchLoggingOn() throws Exception {
		AppStart.startMain().findViewById(R.id.toggleButton1).performClick();
		AppStart.runStartedService();
	}

	@Test
	public void toggleOnLogsTheDecodedFuelAndOdometer() throws Exception {
		switchLoggingOn();
		ObdAdapter adapter = AppStart.connectAdapter(52, 40, 123456.7);
		AppStart.waitForRow();

		List<String> rows = Files.readAllLines(AppStart.logFile().toPath());
		assertEquals(1, rows.size());
		// The pattern is four digits, then four two-digit fields, then 40 liters, three fixed
		// fields and the odometer 123456, with the .7 of 123456.7 gone.
		assertTrue(rows.get(0), rows.get(0).matches("\\d{4},\\d\\d,\\d\\d,\\d\\d,\\d\\d,40,128,105,95,123456,"));
		// maxFuel takes the capacity of 52 that the adapter reports.
		assertEquals(52, MainActivity.maxFuel);
		assertTrue(AppStart.statuses.toString(), AppStart.statuses.contains("searching for OBD Bluetooth adapter..."));
		assertTrue(AppStart.statuses.toString(), AppStart.statuses.contains("connected to OBD adapter"));
		// Each set-up command reaches the adapter once, in the order of
		// BTStreamWriteThread.commands.
		assertEquals(Arrays.asList("ATZ", "ATE0", "ATS1", "ATH1", "ATSP6", "ATMA"), adapter.commands);
	}

	@Test
	public void aSocketConnectedOnTheLastFallbackIsUsed() throws Exception {
		switchLoggingOn();
		// The host: the service record socket fails, and Bluetooth is off for the first fallback socket, on for the second
		BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:55");
		BluetoothSocket record = device.createRfcommSocketToServiceRecord(BTService.tmpU);
		ReflectionHelpers.setField(record, "mDevice", device);
		record.close();
		bluetooth.disable();
		// ShadowLog writes each log line through this stream, so the first fallback's "Bluetooth
		// is not enabled" line switches Bluetooth on before the second fallback tries.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				if (line.contains("Bluetooth is not enabled"))
					bluetooth.enable();
				super.println(line);
			}
		};
		BTdeviceReceiver.numberOfCurrentOBDDevices = 1;
		BTConnectThread connect = new BTConnectThread(device);
		// Calling run() on the test thread, not start(), means every connect attempt is over when
		// it returns.
		connect.run();
		// Without this, later log lines would keep passing through the hook.
		ShadowLog.stream = null;

		// The fallback socket goes into AppStart.socket so that tearDown closes it and ends the
		// threads reading from it.
		BluetoothSocket fallback = ReflectionHelpers.getField(connect, "mmSocketFallback");
		AppStart.socket = fallback;
		new ObdAdapter(shadowOf(fallback).getOutputStreamSink(), shadowOf(fallback).getInputStreamFeeder(), 52, 40, 1000).start();
		AppStart.waitForRow();
		List<String> rows = Files.readAllLines(AppStart.logFile().toPath());
		assertEquals(1, rows.size());
		// The liters of 40 and the odometer of 1000 arrive only through the fallback socket, so
		// the stream threads read from it.
		assertTrue(rows.get(0), rows.get(0).endsWith(",40,128,105,95,1000,"));
	}

	@Test
	public void aSmallRiseAboveTheLastLoggedLitersIsNotLogged() throws Exception {
		Files.write(AppStart.logFile().toPath(), "2026,01,10,08,00,40,128,105,95,1000,\n".getBytes());
		switchLoggingOn();
		// Waits until the statistics thread has read the pre-written 40 l row, before the adapter
		// reports 43 l.
		MainActivity.FoTthread.join();
		AppStart.connectAdapter(52, 43, 1010);
		// Polls up to 500 idle passes until the odometer is collected and 43 l has been read.
		for (int i = 0; i < 500 && !(BTStreamThread.mileageCollected && BTStreamThread.currentLiters == 43); i++)
			AppStart.idle();

		assertEquals(1010, BTStreamThread.currentMileage);
		// 43 l is 3 l above the logged 40 l. The mileage is taken, but the liters are not marked
		// collected and no second row is written.
		assertFalse(BTStreamThread.litersCollected);
		assertEquals(1, Files.readAllLines(AppStart.logFile().toPath()).size());
	}

	@Test
	public void discoveryWithoutObdDeviceSwitchesBluetoothOffAndRetries() throws Exception {
		// A 300 ms retry wait lets Bluetooth come back on within the 200 idle passes of the second
		// loop.
		BTMasterThread.k_Connection_Retry_Wait_Time = 300;
		switchLoggingOn();
		// Discovery starts and finishes with no ACTION_FOUND in between, so no OBD device is seen.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		for (int i = 0; i < 200 && bluetooth.isEnabled(); i++)
			AppStart.idle();
		assertFalse(bluetooth.isEnabled());
		for (int i = 0; i < 200 && !bluetooth.isEnabled(); i++)
			AppStart.idle();
		assertTrue(bluetooth.isEnabled());
		assertTrue(AppStart.statuses.toString(), AppStart.statuses.contains("deactivating Bluetooth"));
	}

	@Test
	public void keepBTonLeavesBluetoothOnWhenNoObdDeviceIsFound() throws Exception {
		MainActivity.keepBTon = true;
		switchLoggingOn();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Runs a fixed 60 passes, since nothing here is expected to change state.
		for (int i = 0; i < 60; i++)
			AppStart.idle();
		assertTrue(BTdeviceReceiver.discoveryFinishedNoDevice);
		assertTrue(bluetooth.isEnabled());
		assertFalse(AppStart.statuses.contains("deactivating Bluetooth"));
	}

	@Test
	public void timerResetsTheCollectedStateAfter360Ticks() {
		BTService.userActivated = true;
		BTStreamThread.timerON = true;
		BTStreamThread.litersCollected = true;
		// From 360, one run() on the test thread reaches the reset. It clears the liters flag and
		// the timer, marks discovery as ended without a device and puts the counter back to 0.
		TimerThread1.timerSignalWartezeit = 360;
		new TimerThread1().run();

		assertFalse(BTStreamThread.litersCollected);
		assertFalse(BTStreamThread.timerON);
		assertTrue(BTdeviceReceiver.discoveryFinishedNoDevice);
		assertEquals(0, TimerThread1.timerSignalWartezeit);
	}

	@Test
	public void bootStartsLoggingOnlyWhenAppActive() throws Exception {
		// SettingsManager needs the application before the active flag can be written.
		SettingsManager.init(app);
		SettingsManager.setAppActive(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppStart.idle();
		// With the app inactive, the boot broadcast starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		// A 45 l row before boot, so the drop to 30 l is logged as the second row.
		Files.write(AppStart.logFile().toPath(), "2026,01,10,08,00,45,128,105,95,1000,\n".getBytes());
		SettingsManager.setAppActive(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppStart.idle();
		// Peeking leaves the intent queued, so that runStartedService can still take it.
		assertEquals(BTService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		AppStart.runStartedService();
		AppStart.connectAdapter(60, 30, 1100);
		AppStart.waitForRow();

		List<String> rows = Files.readAllLines(AppStart.logFile().toPath());
		assertEquals(2, rows.size());
		assertTrue(rows.get(1), rows.get(1).endsWith(",30,128,105,95,1100,"));
		// No main screen was started, so the boot path logs without a status line.
		assertNull(AppStart.statusLine);
	}
}
