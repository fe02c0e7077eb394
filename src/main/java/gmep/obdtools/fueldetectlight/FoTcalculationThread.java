/*
 * Reads the fuel log into integer rows, then walks them once in order. It builds the graph points
 * and sums the distance and fuel used between consecutive rows, overall and for today, yesterday,
 * the last 7 and the last 30 days. Results are converted to miles and US gallons when
 * MainActivity.showGallons is set, and written to MainActivity's static fields. rowLiters is
 * replaced last.
 */
package gmep.obdtools.fueldetectlight;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

// Computes the statistics and the fuel-over-time series from the log rows
// "yyyy,MM,dd,HH,mm,liters,128,105,95,odometer," that BTStreamThread writes
public class FoTcalculationThread extends Thread {
	public static final double LITERS_TO_GALLONS = 0.264172;	// US gallons
	public static final double KM_TO_MILES = 0.621371;

	// liters of each logged row, oldest first
	public int[] rowLiters = new int[0];

	@Override
	public void run() {
		List<int[]> rows = new ArrayList<int[]>();
		// No file means zero rows, and every figure comes out zero.
		File file = new File(CustomApplication.getCustomAppContext().getFilesDir(), MainActivity.filename);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] field = line.split(",");
					// A short line is skipped; a non-integer field throws NumberFormatException,
					// which the IOException catch does not take, so run ends before any result is
					// set.
					if (field.length < 10)
						continue;
					// year, month, day, hour, minute, liters, odometer
					rows.add(new int[] {Integer.parseInt(field[0]), Integer.parseInt(field[1]), Integer.parseInt(field[2]),
							Integer.parseInt(field[3]), Integer.parseInt(field[4]), Integer.parseInt(field[5]), Integer.parseInt(field[9])});
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		double fuelUnit = MainActivity.showGallons ? LITERS_TO_GALLONS : 1.0;
		double distanceUnit = MainActivity.showGallons ? KM_TO_MILES : 1.0;
		Calendar now = Calendar.getInstance();
		// Calendar months are 0-based, hence +1, matching the 1-based months in the log rows that
		// dayNumber receives.
		long today = dayNumber(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

		int n = rows.size();
		int[] liters = new int[n];
		DataPoint[] points = new DataPoint[n];
		double mileage = 0, consum = 0;
		// index 0: today, 1: yesterday, 2: last 7 days, 3: last 30 days
		double[] periodMileage = new double[4], periodConsum = new double[4], periodTime = new double[4];

		for (int i = 0; i < n; i++) {
			int[] row = rows.get(i);
			liters[i] = row[5];
			// GregorianCalendar wants a 0-based month; the y value stays in raw liters,
			// unconverted.
			points[i] = new DataPoint(new GregorianCalendar(row[0], row[1] - 1, row[2], row[3], row[4]).getTime(), row[5]);
			// The first row has no predecessor, so it only contributes a graph point.
			if (i == 0)
				continue;
			int[] before = rows.get(i - 1);
			// An odometer drop counts as zero distance instead of negative.
			double distance = Math.max(0, row[6] - before[6]);
			// Example: 40 then 35 liters adds 5; 35 then 50 adds 0.
			double fuel = Math.max(0, before[5] - row[5]);		// a rise is a refuel, not consumption
			// Time is counted only when the car moved, so a parked gap, such as overnight, is not
			// driving time; 08:00 to 08:30 with 12 km gives 30 minutes.
			double minutes = distance > 0 ? minuteNumber(row) - minuteNumber(before) : 0;
			mileage += distance;
			consum += fuel;

			long daysAgo = today - dayNumber(row[0], row[1], row[2]);
			// The periods nest: a row from today (daysAgo 0) adds to indices 0, 2 and 3.
			boolean[] inPeriod = {daysAgo == 0, daysAgo == 1, daysAgo < 7, daysAgo < 30};
			for (int p = 0; p < 4; p++) {
				// A row dated after today has negative daysAgo and counts in no period.
				if (inPeriod[p] && daysAgo >= 0) {
					periodMileage[p] += distance;
					periodConsum[p] += fuel;
					periodTime[p] += minutes;
				}
			}
		}

		mileage *= distanceUnit;
		consum *= fuelUnit;
		// An inclusive day span: first and last row on the same day gives 1, and an empty log also
		// gives 1, so the daily divisions below never divide by zero.
		long days = n == 0 ? 1 : dayNumber(rows.get(n - 1)[0], rows.get(n - 1)[1], rows.get(n - 1)[2])
				- dayNumber(rows.get(0)[0], rows.get(0)[1], rows.get(0)[2]) + 1;
		double fuelLevel = n == 0 ? 0 : liters[n - 1] * fuelUnit;
		// Fuel per 100 distance units: 6 l over 80 km gives 7.5.
		double average = mileage > 0 ? consum / mileage * 100 : 0;

		MainActivity.logCounter = n;
		MainActivity.totalMileage = n == 0 ? 0 : (int) Math.round(rows.get(n - 1)[6] * distanceUnit);
		MainActivity.currentFuelLevel = (int) Math.round(fuelLevel);
		MainActivity.averageConsumption = round2(average);
		MainActivity.dailyMileage = round2(mileage / days);
		MainActivity.dailyConsum = round2(consum / days);
		// Range left: 30 l at 7.5 per 100 gives 400.
		MainActivity.availableMileage = average > 0 ? (int) (fuelLevel / average * 100) : 0;

		MainActivity.todaysMileage = round2(periodMileage[0] * distanceUnit);
		MainActivity.yesterdaysMileage = round2(periodMileage[1] * distanceUnit);
		MainActivity.last7Mileage = round2(periodMileage[2] * distanceUnit);
		MainActivity.last30Mileage = round2(periodMileage[3] * distanceUnit);
		MainActivity.todaysConsum = round2(periodConsum[0] * fuelUnit);
		MainActivity.yesterdaysConsum = round2(periodConsum[1] * fuelUnit);
		MainActivity.last7Consum = round2(periodConsum[2] * fuelUnit);
		MainActivity.last30Consum = round2(periodConsum[3] * fuelUnit);
		MainActivity.todaysDrivingTime = periodTime[0];
		MainActivity.yesterdaysDrivingTime = periodTime[1];
		MainActivity.last7DrivenTime = periodTime[2];
		MainActivity.last30DrivenTime = periodTime[3];
		// Distance per minute times 60 gives per hour: 12 km in 30 minutes gives 24.
		MainActivity.todaysAvrSpeed = periodTime[0] > 0 ? round2(periodMileage[0] * distanceUnit / periodTime[0] * 60) : 0;
		MainActivity.yesterdaysAvrSpeed = periodTime[1] > 0 ? round2(periodMileage[1] * distanceUnit / periodTime[1] * 60) : 0;

		MainActivity.FoTseries = new LineGraphSeries<DataPoint>(points);
		rowLiters = liters;
	}

	// Days since 1970-01-01 of a calendar date, free of time zone and daylight saving shifts
	private static long dayNumber(int year, int month, int day) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		// Midnight UTC is an exact multiple of 86400000 ms, so the division yields the whole day
		// count.
		return c.getTimeInMillis() / 86400000L;
	}

	private static long minuteNumber(int[] row) {
		// 1440 minutes per day, so rows on different days subtract correctly.
		return dayNumber(row[0], row[1], row[2]) * 1440 + row[3] * 60 + row[4];
	}

	private static double round2(double value) {
		// 7.456 becomes 745.6, rounds to 746, then 7.46.
		return Math.round(value * 100) / 100.0;
	}
}
