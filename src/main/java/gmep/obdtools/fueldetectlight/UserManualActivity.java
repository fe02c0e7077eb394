/*
 * Help screen. onCreate styles the action bar like the other screens and fills a fixed set of
 * TextViews in the user_manual layout with HTML-formatted headings and numbered steps in the
 * Furore font. It also coordinates touches between an outer ScrollView and an inner one, so that
 * each can scroll. The Up button only finishes the activity.
 */
package gmep.obdtools.fueldetectlight;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

public class UserManualActivity extends Activity {
	public static Typeface myFont;
	public static Typeface myFont2;
	
	/**
	 * Reused as a cursor: each assignment below points it at the next view, so after onCreate it
	 * refers to editText356.
	 */
	public TextView txtOneUM;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Same ordering rule as the other screens: the theme goes before super.onCreate, and the
		// action-bar feature is requested before setContentView.
		setTheme(android.R.style.Theme);
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
        ActionBar bar = getActionBar();
        // Black action bar background
        bar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        SpannableString s = new SpannableString(Html.fromHtml("<html><font color=#00FF00>U</font></html>ser <html><font color=#00FF00>M</font></html>anual"));
        
        myFont=Typeface.createFromAsset(getAssets(), "fonts/Furore.otf");
        myFont2=Typeface.createFromAsset(getAssets(), "fonts/auto_digital.ttf");
        // The typeface span runs over the whole title, on top of the colour spans that fromHtml
        // produced.
        s.setSpan(new TypefaceSpan(this, "Furore.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bar.setTitle(s);
        // Show the Up button in the action bar.
        bar.setDisplayHomeAsUpEnabled(true);
		 
		setContentView(R.layout.user_manual);
		
		// Create all lines of the infotext
		// Set font
		Typeface myFont5=Typeface.createFromAsset(getAssets(), "fonts/Furore.otf");
			
		txtOneUM = (TextView) findViewById(R.id.editTextGeneral2);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("Getting Started"));			
		
		txtOneUM = (TextView) findViewById(R.id.editText25);
		txtOneUM.setTypeface(myFont5);
		// In each line like this, the font tag colours only the Roman numeral or the heading, and
		// fromHtml drops the surrounding html tags.
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>I. </font></html>Check, if your car is in the list of the supported vehciles. --->"));			
		
		txtOneUM = (TextView) findViewById(R.id.editText555);
		txtOneUM.setTypeface(myFont5);
		// The string resource is parsed as HTML, so any markup inside it is rendered rather than
		// shown as text.
		txtOneUM.setText(Html.fromHtml(getString(R.string.infotext)));
		
		txtOneUM = (TextView) findViewById(R.id.editText2);
		txtOneUM.setLinksClickable(true);
		// LinkMovementMethod is what makes link spans from the ebaylink string respond to taps;
		// without it they are drawn but do nothing.
		txtOneUM.setMovementMethod(new LinkMovementMethod());
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>II. </font></html>Buy bluetooth OBD dongle and install it into the car. You can buy it <html><font color=#00FF00>" + getString(R.string.ebaylink) + "</font></html>."));
		
		txtOneUM = (TextView) findViewById(R.id.editText3);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>III. </font></html>Switch the app ON and wait for pairing request, if dongle isn't paired yet. Otherwise keep the app be ON, collecting the data from the vehicle."));			
		
		txtOneUM = (TextView) findViewById(R.id.editText33);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>IV. </font></html>Pair the smart phone with the dongle, for the first time use only, later the app will find it automatically."));			
		
		txtOneUM = (TextView) findViewById(R.id.editTextUI);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("User Interface"));			
		
		txtOneUM = (TextView) findViewById(R.id.editText22);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>Fuel History Graph </font></html>- is showing you the overview about the fuel consumed over time. You can scroll and zoom to the dates, you need to see."));			
		
		txtOneUM = (TextView) findViewById(R.id.editText34);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>Fuel Consumption Statistics </font></html>- here you will find calculated numbers for monitoring your consumption by day, by week, by month."));			
		
		txtOneUM = (TextView) findViewById(R.id.editText35);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>Share Data </font></html>- you can share your statistics with friends by choosing Share via menu."));			
		
		txtOneUM = (TextView) findViewById(R.id.editText355);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>Delete Data </font></html>- you shall erase the logged data, if 'd like to start monitoring  of the fuel consumption from the beginning. Chose the required option in the menu."));			
		
		txtOneUM = (TextView) findViewById(R.id.editText356);
		txtOneUM.setTypeface(myFont5);
		txtOneUM.setText(Html.fromHtml("<html><font color=#00FF00>Export Data </font></html>- you could export data in a TXT file and use it for doing your own statistics. Chose the required option in the menu."));			
		
	    /* We need to handle both parent and child scrollview, to allow the parent capture when
	     * the user drag the scrollview fast enough and capture the child scrollview, when
	     * the user tries to read the child text until the end.
	     */
	    ScrollView pw=(ScrollView)this.findViewById(R.id.SCROLLER_ID);
	    ScrollView sw=(ScrollView)this.findViewById(R.id.SCROLLER_List);

	    // Any touch on the outer view hands interception back to it, so a fast drag there scrolls
	    // the whole page; returning false lets the ScrollView process the event normally.
	    pw.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            ScrollView sw=(ScrollView)UserManualActivity.this.findViewById(R.id.SCROLLER_List);
	            sw.getParent().requestDisallowInterceptTouchEvent(false);
	            return false;
	        }

	    });


	    sw.setOnTouchListener(new View.OnTouchListener(){
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {                    
	            // A touch inside the inner list tells its parent not to intercept, so the inner
	            // list keeps the drag until the outer listener re-allows interception.
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            return false;
	        }

	    });
	}
	
	
	@Override
	public void onDestroy() {
	    // Nothing is released here beyond the default teardown.
	    super.onDestroy();
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_manual, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        // finish returns to whichever activity lies beneath in the back stack, instead of
		        // launching a parent screen.
		        case android.R.id.home:
		            // Respond to the action bar's Up/Home button
		            finish(); 
		            return true;
		    }
		    return super.onOptionsItemSelected(item);
		}

	
}
