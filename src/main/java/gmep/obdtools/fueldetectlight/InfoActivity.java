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
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InfoActivity extends Activity {
	
	public static Typeface myFont;
	public static Typeface myFont2;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate so the theme applies to the window being
		// created.
		setTheme(android.R.style.Theme);
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or it throws. getActionBar on the next
		// line relies on this feature being set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
        ActionBar bar = getActionBar();
        // Black action bar background
        bar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        SpannableString s = new SpannableString(Html.fromHtml("<html><font color=#00FF00>O</font></html>ffers"));
        
        myFont=Typeface.createFromAsset(getAssets(), "fonts/Furore.otf");
        myFont2=Typeface.createFromAsset(getAssets(), "fonts/auto_digital.ttf");
        // The span covers the whole title so every character uses the custom face, while the HTML
        // keeps the green first letter.
        s.setSpan(new TypefaceSpan(this, "Furore.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bar.setTitle(s);
        // Show the Up button in the action bar.
        bar.setDisplayHomeAsUpEnabled(true);
		 
		setContentView(R.layout.activity_info);
		
		// Look up the AdView as a resource and load a request.
	    mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);	    
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // mAdView is only set once setContentView has run, so this depends on onCreate having
	    // finished.
	    mAdView.destroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        // Up closes this screen and returns to whichever screen started it. It does not
		        // navigate to a fixed parent.
		        case android.R.id.home:
		            // Respond to the action bar's Up/Home button
		            finish(); 
		            return true;
		    }
		    return super.onOptionsItemSelected(item);
		}
	
}
