package gmep.obdtools.fueldetectlight;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;

public class FuelOverTime extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate, or the window is built without it.
		setTheme(android.R.style.Theme);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which throws otherwise.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		ActionBar bar = getActionBar();
		// Black action bar background
		bar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		// F and T come out green, the rest of the title in the bar's own text colour.
		SpannableString s = new SpannableString(Html.fromHtml("<html><font color=#00FF00>F</font></html>uel over <html><font color=#00FF00>T</font></html>ime"));
		s.setSpan(new TypefaceSpan(this, "Furore.otf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(s);
		// Show the Up button in the action bar.
		bar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_fuel_over_time);

		// Liters over the dates of the logged rows, scrollable and zoomable
		GraphView graph = (GraphView) findViewById(R.id.graph);
		// This is MainActivity's static series object itself, so the screen shows whatever
		// MainActivity last built.
		graph.addSeries(MainActivity.FoTseries);
		// X values are read as milliseconds since the epoch and labelled as dates.
		graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(this));
		graph.getViewport().setXAxisBoundsManual(true);
		graph.getViewport().setMinX(MainActivity.FoTseries.getLowestValueX());
		graph.getViewport().setMaxX(MainActivity.FoTseries.getHighestValueX());
		// From empty to maxFuel, which follows the capacity the adapter reports (52 gives 52 in
		// LoggingTest).
		graph.getViewport().setYAxisBoundsManual(true);
		graph.getViewport().setMinY(0);
		graph.getViewport().setMaxY(MainActivity.maxFuel);
		graph.getViewport().setScrollable(true);
		graph.getViewport().setScalable(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fuel_over_time, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				finish();
				// true marks the press as handled.
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
