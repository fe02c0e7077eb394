/*
 * Selects each menu item of the main and statistics screens and checks what follows. The items are
 * the Bluetooth power-saving choice, the user manual, the store page, sharing, deleting and
 * exporting the log, and the offers screen. Most items are checked through the intent the screen
 * starts, which select returns.
 */
package gmep.obdtools.fueldetectlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Menu;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() {
		AppStart.reset();
	}

	/**
	 * Returns the next intent the activity started, or null when the item started none.
	 */
	private static Intent select(Activity activity, int item) {
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Opens Stats from the main screen's button4, once the statistics thread has finished.
	 */
	private static Activity stats() throws Exception {
		return StatisticsTest.open(StatisticsTest.startMain(), R.id.button4, Stats.class);
	}

	@Test
	public void powerSavingItemSetsKeepBTon() throws Exception {
		MainActivity main = StatisticsTest.startMain();
		// The RoboMenu must be filled by onCreateOptionsMenu before findItem can return the power
		// item.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(MainActivity.MENU_POWER));
		// Item 0 sets keepBTon and saves it; item 1 clears both.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(MainActivity.keepBTon);
		assertTrue(SettingsManager.getBTActivate());

		main.onOptionsItemSelected(menu.findItem(MainActivity.MENU_POWER));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(MainActivity.keepBTon);
		assertFalse(SettingsManager.getBTActivate());
	}

	@Test
	public void userManualOpensWithItsTexts() throws Exception {
		Intent manual = select(StatisticsTest.startMain(), R.id.action_usermanual);
		// The manual screen is built from the very intent that the menu started.
		Activity screen = Robolectric.buildActivity(UserManualActivity.class, manual).setup().get();

		assertTrue(StatisticsTest.text(screen, R.id.editText555).startsWith("Supported vehicles"));
		assertTrue(StatisticsTest.text(screen, R.id.editText2).endsWith("You can buy it here."));
		assertEquals("User Interface", StatisticsTest.text(screen, R.id.editTextUI));
	}

	@Test
	public void likeTheAppOpensTheStorePageThroughChromeWhenInstalled() throws Exception {
		MainActivity main = StatisticsTest.startMain();
		Intent view = select(main, R.id.liketheapp);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Without Chrome installed, the intent names no package and opens the store details page.
		// Once com.android.chrome is installed, it targets Chrome with the review page, from the
		// statistics screen too.
		assertNull(view.getPackage());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=gmep.obdtools.fueldetectlight"), view.getData());

		PackageInfo chrome = new PackageInfo();
		chrome.packageName = "com.android.chrome";
		shadowOf(main.getPackageManager()).installPackage(chrome);
		view = select(main, R.id.liketheapp);
		assertEquals("com.android.chrome", view.getPackage());
		assertEquals(Uri.parse("https://play.google.com/store/ereview?docId=gmep.obdtools.fueldetectlight"), view.getData());

		view = select(stats(), R.id.liketheapp);
		assertEquals("com.android.chrome", view.getPackage());
	}

	@Test
	public void shareSendsTheStatistics() throws Exception {
		StatisticsTest.writeLog();
		Intent chooser = select(stats(), R.id.action_share);

		// The share chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its text holds the
		// odometer of 10220 from writeLog's last row.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Odometer: 10220 km"));
	}

	@Test
	public void deleteErasesTheLogOnlyOnYes() throws Exception {
		StatisticsTest.writeLog();
		StatisticsTest.startMain();
		// The controller is kept so that the last check can see that Yes replaced the Stats
		// instance.
		ActivityController<Stats> controller = Robolectric.buildActivity(Stats.class).setup();
		Stats stats = controller.get();

		stats.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
		// No leaves the log file in place; Yes deletes it and sets logCounter to 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppStart.idle();
		assertTrue(AppStart.logFile().exists());

		stats.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertFalse(AppStart.logFile().exists());
		assertEquals(0, MainActivity.logCounter);
		assertNotSame(stats, controller.get());
	}

	@Test
	public void exportNeedsTwoRowsThenSendsTheCopiedLog() throws Exception {
		// One row is not enough: export starts nothing and shows the NO DATA LOGGED dialog.
		Files.write(AppStart.logFile().toPath(), StatisticsTest.row(0, 9, 0, 57, 10130).getBytes());
		Activity stats = stats();
		assertNull(select(stats, R.id.action_export));
		assertEquals("NO DATA LOGGED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		StatisticsTest.writeLog();
		// A new Stats is opened so that it reads the eight-row log.
		stats = stats();
		Intent send = select(stats, R.id.action_export).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The attached file is a copy in a Logs folder, with the same lines as the log.
		File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Logs", copy.getParentFile().getName());
		assertEquals(Files.readAllLines(AppStart.logFile().toPath()), Files.readAllLines(copy.toPath()));
	}

	@Test
	public void offersOpenWithTheAdView() throws Exception {
		// The offers item of the statistics screen opens InfoActivity, whose layout holds an
		// AdView.
		Intent offers = select(stats(), R.id.angebot);
		Activity info = Robolectric.buildActivity(InfoActivity.class, offers).setup().get();

		assertTrue(info.findViewById(R.id.adView) instanceof AdView);
		assertEquals("Offers", info.getActionBar().getTitle().toString());
	}
}
