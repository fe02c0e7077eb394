/*
 * Writes a known log and opens Stats, FuelOverTime and the unit choice from the main screen, then
 * checks each figure against numbers worked out from the rows. writeLog gives eight rows over 21
 * days. They make four trips, with a refuel from 41 l to 60 l between the second trip and the
 * third. MenuTest also uses the helpers here.
 */
package gmep.obdtools.fueldetectlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	// A log row as BTStreamThread writes it, daysAgo days before today
	static String row(int daysAgo, int hour, int minute, int liters, int odometer) {
		// Counts back from today, so the rows fall within the last 21 days on whatever day the
		// test runs.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Calendar months count from 0, hence the +1. row(0, 9, 0, 57, 10130) gives today's date,
		// then 09,00,57, the three fixed fields and 10130.
		return String.format("%04d,%02d,%02d,%02d,%02d,%d,128,105,95,%d,\n", day.get(Calendar.YEAR),
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), hour, minute, liters, odometer);
	}

	// Three trips and a refuel yesterday: 220 km driven on 18 l, over 21 days
	static void writeLog() throws Exception {
		String log = row(20, 8, 0, 50, 10000) + row(20, 8, 30, 47, 10040)		// 40 km, 3 l, 30 min
				+ row(5, 7, 0, 47, 10040) + row(5, 7, 45, 41, 10100)				// 60 km, 6 l, 45 min
				+ row(1, 8, 0, 60, 10100) + row(1, 8, 30, 57, 10130)				// refuel; 30 km, 3 l, 30 min
				+ row(0, 9, 0, 57, 10130) + row(0, 10, 0, 51, 10220);				// 90 km, 6 l, 60 min
		Files.write(AppStart.logFile().toPath(), log.getBytes());
	}

	// The main screen with the statistics of the log computed
	static MainActivity startMain() throws Exception {
		MainActivity main = AppStart.startMain();
		// The statistics are computed on FoTthread; joining it makes the figures ready before a
		// screen reads them.
		MainActivity.FoTthread.join();
		return main;
	}

	static Activity open(MainActivity main, int button, Class<? extends Activity> screen) {
		main.findViewById(button).performClick();
		// The screen is built from the intent that the button started.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String text(Activity activity, int id) {
		// Trimmed, so spaces or line breaks around the layout text do not affect the comparison.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	@Before
	public void setUp() {
		AppStart.reset();
	}

	@Test
	public void statsShowTheFiguresOfTheLog() throws Exception {
		writeLog();
		Activity stats = open(startMain(), R.id.button4, Stats.class);

		assertEquals("Odometer: 10220 km", text(stats, R.id.editText1));
		assertEquals("Fuel Level: 51 l", text(stats, R.id.editText2));
		// 18 l over 220 km is 8.18 l/100km, and the range of 623 km is 51 l at that rate.
		assertEquals("\u00F8 Consumption: 8.18 l/100km", text(stats, R.id.editText3));
		assertEquals("Range: 623 km", text(stats, R.id.editText5));
		// The last trip goes from 57 to 51 l and from 10130 to 10220 km in 60 min, so 90 km/h. The
		// next four lines are the trip before it: 3 l and 30 km in 30 min, so 60 km/h.
		assertEquals("Consumption: 6.0 l", text(stats, R.id.editText10));
		assertEquals("Mileage: 90.0 km", text(stats, R.id.editText7));
		assertEquals("\u00F8 Speed: 90.0 km/h", text(stats, R.id.editText17));
		assertEquals("Driving Time: 1 h 0 min", text(stats, R.id.editText19));
		assertEquals("Consumption: 3.0 l", text(stats, R.id.editText11));
		assertEquals("Mileage: 30.0 km", text(stats, R.id.editText8));
		assertEquals("\u00F8 Speed: 60.0 km/h", text(stats, R.id.editText18));
		assertEquals("Driving Time: 0 h 30 min", text(stats, R.id.editText20));
		// Sums the last three trips: 6+3+6 l, 60+30+90 km and 45+30+60 min. The trip 20 days ago
		// is left out.
		assertEquals("Consumption: 15.0 l", text(stats, R.id.editText13));
		assertEquals("Milage: 180.0 km", text(stats, R.id.editText12));
		assertEquals("Driving Time: 2 h 15 min", text(stats, R.id.editText21));
		// Sums all four trips: 18 l, 220 km and 165 min.
		assertEquals("Consumption: 18.0 l", text(stats, R.id.editText15));
		assertEquals("Milage: 220.0 km", text(stats, R.id.editText14));
		assertEquals("Driving Time: 2 h 45 min", text(stats, R.id.editText22));
		// Divides by the 21 days from the first row to today: 18/21 gives 0.86 l and 220/21 gives
		// 10.48 km.
		assertEquals("\u00F8 Daily Consumption: 0.86 l", text(stats, R.id.editText6));
		assertEquals("\u00F8 Daily Mileage: 10.48 km", text(stats, R.id.editText4));
		assertEquals(8, MainActivity.logCounter);
		// Index 6 is the seventh row, with 57 l.
		assertEquals(57, MainActivity.FoTthread.rowLiters[6]);
	}

	@Test
	public void metricUsChoiceGivesGallonsAndMiles() throws Exception {
		writeLog();
		MainActivity main = startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the US choice. FoTthread is joined again before the figures are read.
		shadowOf(choice).clickOnItem(1);
		MainActivity.FoTthread.join();
		assertTrue(MainActivity.showGallons);
		assertTrue(SettingsManager.getGallonsActivate());

		Activity stats = open(main, R.id.button4, Stats.class);
		// At about 0.6214 miles per km and 0.2642 gallons per liter: 10220 km gives 6350, 51 l
		// gives 13.47, shown as 13, and 8.18 l/100km gives 3.48 g/100m.
		assertEquals("Odometer: 6350 m", text(stats, R.id.editText1));
		assertEquals("Fuel Level: 13 g", text(stats, R.id.editText2));
		assertEquals("\u00F8 Consumption: 3.48 g/100m", text(stats, R.id.editText3));
		assertEquals("Range: 387 m", text(stats, R.id.editText5));
		assertEquals("Consumption: 1.59 g", text(stats, R.id.editText10));
		assertEquals("Mileage: 55.92 m", text(stats, R.id.editText7));
		assertEquals("\u00F8 Speed: 37.28 m/h", text(stats, R.id.editText18));
		assertEquals("Milage: 136.7 m", text(stats, R.id.editText14));
		assertEquals("\u00F8 Daily Consumption: 0.23 g", text(stats, R.id.editText6));
		assertEquals("\u00F8 Daily Mileage: 6.51 m", text(stats, R.id.editText4));
	}

	@Test
	public void emptyLogGivesZeros() throws Exception {
		// An empty log makes every figure 0 and leaves no liters rows.
		Files.write(AppStart.logFile().toPath(), new byte[0]);
		Activity stats = open(startMain(), R.id.button4, Stats.class);

		assertEquals("Odometer: 0 km", text(stats, R.id.editText1));
		assertEquals("\u00F8 Consumption: 0.0 l/100km", text(stats, R.id.editText3));
		assertEquals("Range: 0 km", text(stats, R.id.editText5));
		assertEquals("\u00F8 Daily Mileage: 0.0 km", text(stats, R.id.editText4));
		assertEquals("Driving Time: 0 h 0 min", text(stats, R.id.editText22));
		assertEquals(0, MainActivity.FoTthread.rowLiters.length);
	}

	@Test
	public void graphShowsTheLitersOfEachRow() throws Exception {
		writeLog();
		Activity graphScreen = open(startMain(), R.id.button1, FuelOverTime.class);

		GraphView graph = (GraphView) graphScreen.findViewById(R.id.graph);
		LineGraphSeries<?> series = (LineGraphSeries<?>) graph.getSeries().get(0);
		assertSame(MainActivity.FoTseries, series);
		Iterator<?> points = series.getValues(series.getLowestValueX(), series.getHighestValueX());
		int count = 0;
		double first = 0;
		while (points.hasNext()) {
			DataPoint point = (DataPoint) points.next();
			if (count++ == 0)
				first = point.getY();
		}
		// There is one point per row, the first at 50 l. The highest is the 60 l refuel row, and
		// the viewport tops out at maxFuel.
		assertEquals(8, count);
		assertEquals(50, first, 0);
		assertEquals(60, series.getHighestValueY(), 0);
		assertEquals(MainActivity.maxFuel, graph.getViewport().getMaxY(false), 0);
	}
}
