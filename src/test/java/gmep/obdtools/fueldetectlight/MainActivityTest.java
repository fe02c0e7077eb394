/*
 * Checks the main screen on its own: its title, the toggle's state on opening and the message
 * shown without Bluetooth. It also checks that the toggle starts and stops BTService and saves the
 * choice.
 */
package gmep.obdtools.fueldetectlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppStart.reset();
	}

	@Test
	public void opensWithTitleCheckedToggleAndStatusLine() {
		// ActivityManager reports BTService as running, so the screen opens with the toggle
		// checked.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BTService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		MainActivity main = AppStart.startMain();

		assertEquals("OBD Fuel Detect", main.getActionBar().getTitle().toString());
		assertTrue(((ToggleButton) main.findViewById(R.id.toggleButton1)).isChecked());
		// No status has been set yet, so the line opens empty.
		assertEquals("", AppStart.statusLine.getText().toString());
	}

	@Test
	public void statusLineTellsWhenBluetoothIsMissing() {
		// Built without startMain, which would switch the Bluetooth feature on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("<Main> Bluetooth not supported by this device!", ((TextView) main.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void toggleStartsAndStopsLogging() {
		ToggleButton toggle = (ToggleButton) AppStart.startMain().findViewById(R.id.toggleButton1);
		// The first click saves the active flag, starts BTService and sets userActivated. The
		// second click clears both flags and stops the service.
		toggle.performClick();
		assertTrue(SettingsManager.getAppActivate());
		assertEquals(BTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(BTService.userActivated);

		toggle.performClick();
		assertFalse(SettingsManager.getAppActivate());
		assertEquals(BTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(BTService.userActivated);
	}
}
