/*
 * Main screen that ties the app together. onCreate styles the action bar and binds SettingsManager
 * to the preferences. It then shows in the toggle whether BTService is running, installs
 * main-looper handlers that accept status text and background resources, and seeds the
 * fuel-over-time series before starting a calculation thread. Most state is public static, so it
 * belongs to the process rather than to this instance and survives recreation of the activity. The
 * toggle starts or stops BTService and saves the appActive flag read by OnBoot. The menu edits the
 * Bluetooth-power and unit preferences and starts a fresh calculation thread after a unit choice
 * if the last one has finished.
 */
package gmep.obdtools.fueldetectlight;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
	public static String STR = "HoHoHo";

	public static int maxFuel = 100;			// TODO preference settable
	public static boolean tCset = false;
	
	public static String filename = "OBD_Fuel_Detector_Log.txt";
	public static int logCounter=0;

	public static int totalMileage = 0;
	public static int currentFuelLevel = 0;
	
	public static double averageConsumption = 0.0;
	public static double dailyMileage = 0.0;
	public static double dailyConsum = 0.0;
	
	public static int availableMileage = 0;
	public static double todaysMileage = 0.0;
	public static double yesterdaysMileage = 0.0;
	public static double todaysConsum = 0.0;
	public static double yesterdaysConsum = 0.0;
	public static double last7Mileage = 0.0;
	public static double last7Consum = 0.0;
	public static double last30Mileage = 0.0;
	public static double last30Consum = 0.0;
	public static double currentAvrSpeed = 0.0;
	public static double todaysAvrSpeed = 0.0;
	public static double yesterdaysAvrSpeed = 0.0;
	
	public static double todaysDrivingTime = 0.0;
	public static double yesterdaysDrivingTime = 0.0;
	public static double last7DrivenTime = 0.0;
	public static double last30DrivenTime = 0.0;
	
	public static Typeface myFont;
	public static Typeface myFont2;

	/**
	 * Replaced with a new three-point series every time onCreate runs.
	 */
	public static LineGraphSeries<DataPoint> FoTseries;			// Fuel over Time specification
	/**
	 * Holds the most recently started thread; a finished Thread object cannot be started again, so
	 * the menu handlers create a new instance instead.
	 */
	public static FoTcalculationThread FoTthread;
	
	// Placeholder handlers; replaced by view-aware handlers in onCreate
	@SuppressLint("HandlerLeak")
	public static Handler uiThreadHandler = new Handler(Looper.getMainLooper()){
		
		// The default Handler.handleMessage does nothing, so messages sent before onCreate
		// installs the real handler are dropped.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}	
	};
	@SuppressLint("HandlerLeak")
	public static Handler uiBackGroundHandler = new Handler(Looper.getMainLooper()){
		
		// Same as above: a no-op until onCreate replaces it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	
	// 	true when BT preferences and services continue running regardless app is ON.
	public static boolean keepBTon = false;		
	public static boolean showGallons = false;

	public static final int MENU_POWER = 3;
	public static final int MENU_GALLONS = 2;
	public static final int MENU_USERMANUAL = 1;
	
	/**
	 * Preselected index for whichever single-choice dialog is open; both dialogs share it, and
	 * index 0 means "keep Bluetooth on" in one and "metric" in the other.
	 */
	public int inputSelection = 1;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it applies to the window being
		// created.
		setTheme(android.R.style.Theme);
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise the platform
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
        ActionBar bar = getActionBar();
        // Black action bar background
        bar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Html.fromHtml turns the font tags into colour spans on single letters and drops the
        // unknown html tags, leaving only the visible title text.
        SpannableString s = new SpannableString(Html.fromHtml("<html><font color=#27279A>OBD </font></html><html><font color=#00FF00>F</font></html>uel <html><font color=#00FF00>D</font></html>etect"));
       
        // Both typefaces are loaded from assets again on every onCreate and overwrite the static
        // fields.
        myFont=Typeface.createFromAsset(getAssets(), "fonts/Furore.otf");
        myFont2=Typeface.createFromAsset(getAssets(), "fonts/auto_digital.ttf");
        // TypefaceSpan is not imported, so this resolves to a class in this package with a
        // (Context, font name) constructor; it covers the whole title, on top of the colour spans.
        s.setSpan(new TypefaceSpan(this, "Furore.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bar.setTitle(s);
        
        setContentView(R.layout.activity_main);

        // Must run before any SettingsManager getter or setter, including those in the menu
        // handlers, because the static preferences reference is null until then.
        SettingsManager.init(this);		// init the global shared pref
		
        // Show current service activate/deactivate state on the toggle button
        if( isMyServiceRunning(BTService.class)){
        	ToggleButton nameToggle = (ToggleButton) findViewById(R.id.toggleButton1);
        	nameToggle.setChecked(true);
        }

    	// test BT
    	PackageManager pm = this.getPackageManager();
    	// On a device without Bluetooth, only a message is shown; the toggle and buttons stay
    	// enabled.
    	if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
    	{
    		// non, do nothing
    	}else{
	        TextView txt = (TextView) findViewById(R.id.editText2);
	        txt.setText("<Main> Bluetooth not supported by this device!");
    	}
		
		// Replaces the static placeholder, so text posted by other code now reaches this screen;
		// any object is accepted because it is shown through toString, and null falls back to the
		// fixed default text.
		uiThreadHandler = new Handler(Looper.getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				Object o = msg.obj;
				
				if(o == null)
					o = "Park Brake Reminder V1.3";	// some app default text
				
				TextView txt = (TextView) findViewById(R.id.editText2);
				txt.setTextColor(Color.WHITE);
				txt.setText(o.toString());
				super.handleMessage(msg);
			}	
		};
		// msg.obj is expected to hold an Integer drawable id; Integer.hashCode returns the int
		// value itself, so the id reaches setBackgroundResource unchanged; null falls back to
		// patternbackground.
		uiBackGroundHandler = new Handler(Looper.getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				Object o = msg.obj;
				
				if(o == null)
					o = R.drawable.patternbackground;	// default background
				
				RelativeLayout RL = (RelativeLayout) findViewById(R.id.root);
				RL.setBackgroundResource(o.hashCode());
				super.handleMessage(msg);
			}
		};
		
		
		// Button handlers
		Button graphB = (Button) findViewById(R.id.button1);
		// Opens the fuel-over-time graph screen.
		graphB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FuelOverTime.class));
			}
		});	

		Button helpB = (Button) findViewById(R.id.button4);
		// Despite the variable name, this button opens the Stats screen.
		helpB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Stats.class));
			}
		});	
        
        // Calendar.getInstance starts at the current time, and only year, month, day, hour and
        // minute are set, so the three dates keep the current seconds and milliseconds and lie
        // exactly ten minutes apart.
        Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,2015);
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 20);
		Date d1 = calendar.getTime();
		
		calendar.set(Calendar.YEAR,2015);
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 30);
		Date d2 = calendar.getTime();
		
		calendar.set(Calendar.YEAR,2015);
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 40);
		Date d3 = calendar.getTime();		
		
		// Placeholder series: three points at a flat level of 30, one at each of the timestamps
		// above.
		FoTseries = new LineGraphSeries<DataPoint>(new DataPoint[] {
        	    new DataPoint(d1, 30),
        	    new DataPoint(d2, 30),
        	    new DataPoint(d3, 30)
		});
		// start the very first constructor FoTthread
		FoTthread = new FoTcalculationThread(); 
		// Every onCreate, including a recreation after rotation, starts a new thread and
		// overwrites the reference, whether or not the earlier thread is still running.
		FoTthread.start();
	}

	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // release this screen: the handlers are static, the service keeps sending to them
	    uiThreadHandler = new Handler(Looper.getMainLooper());
	    uiBackGroundHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
    public void onStop()
    {
        super.onStop();
    }

	
	// Service buttons
    public void startService(View view) {
        startService(new Intent(getBaseContext(), BTService.class));
    }
    public void stopService(View view) {
        stopService(new Intent(getBaseContext(), BTService.class));
    }
    
	
	 // Handles the service toggle button.
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();
        
        // Saved before the service is started or stopped, so OnBoot sees the same choice at the
        // next boot.
        SettingsManager.setAppActive(on);	// set Global Shared Pref. flag
        
        if (on) {
        	startService(new Intent(getBaseContext(), BTService.class));
        	// userActivated is part of TimerThread1's loop condition, so clearing it below ends
        	// that loop on its next pass.
        	BTService.userActivated = true;
        } else {
        	stopService(new Intent(getBaseContext(), BTService.class));
        	BTService.userActivated = false;
        	BTService.btServiceStarted = false;
        }
    }
	
    // Checks a service status
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    // Scans all running services and compares class names; returns false when none matches,
	    // including when the list is empty.
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}	
  
	
    // Menu button handling
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		// The power-saving item is added in code after the XML menu is inflated, with MENU_POWER
		// as the id that onOptionsItemSelected switches on.
		menu.add(Menu.NONE, MENU_POWER, Menu.NONE, "Power Saving");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
	    switch (item.getItemId())
	    {
		    case MENU_POWER: // Bluetooth power saving choice
		    	 CharSequence[] items = {"Keep Bluetooth ON, using other apps", "Switch Bluetooth OFF, if not used, saving battery"};
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	 builder.setTitle("Power Saving");
		    	 // A stored true preselects index 0, "Keep Bluetooth ON"; false or an absent key
		    	 // preselects index 1.
		    	 keepBTon = SettingsManager.getBTActivate();	// get global shared pref
		    	 if(keepBTon)
		    		 inputSelection = 0;
		    	 else
		    		 inputSelection = 1;
		    	 // There is no OK button: a tap saves the choice at once and closes the dialog.
		    	 builder.setSingleChoiceItems(items, inputSelection, new DialogInterface.OnClickListener() {
		    	     public void onClick(DialogInterface dialog, int item) {
		    	         switch(item)
		    	         {
		    	             case 0:
		    	            	 inputSelection = 0;
		    	                  keepBTon = true;
		    	                  // Set shared Global pref.
		    	                  SettingsManager.setBTActive(keepBTon);
		    	              break;
		    	             case 1:
		    	            	 inputSelection = 1;
		    	            	 keepBTon = false;
		    	            	 SettingsManager.setBTActive(keepBTon);
		    	              break;
		    	         }
		    	         dialog.dismiss();
		    	     }
		    	 });
	    		AlertDialog alert = builder.create();
	    		alert.show();
	    	return true;
	    	
	    	case R.id.action_usermanual:
	    		Intent i =  new Intent(this, UserManualActivity.class);
	    		startActivity(i);
	    		return true;
	    		
	        // The settings menu item opens the metric/US unit dialog, not a settings screen.
	        case R.id.action_settings:
		    	 CharSequence[] items3 = {"liters/kilometers", "gallons/miles"};
		    	 AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		    	 builder3.setTitle("Metric/US");
		    	 showGallons = SettingsManager.getGallonsActivate();	// get global shared pref
		    	 // showGallons false maps to index 0 (liters/kilometers), true maps to index 1
		    	 // (gallons/miles).
		    	 if(!showGallons)
		    		 inputSelection = 0;
		    	 else
		    		 inputSelection = 1;
		    	 
		    	 builder3.setSingleChoiceItems(items3, inputSelection, new DialogInterface.OnClickListener() {
		    	     public void onClick(DialogInterface dialog, int item) 
		    	     {
		    	         switch(item)
		    	         {
		    	             case 0:
		    	            	 inputSelection = 0;
		    	            	 showGallons = false;
		    	                 // Set shared pref.
		    	                 SettingsManager.setGallonsActive(showGallons);
		    	                 // force thread:
		    	                 if(!FoTthread.isAlive()) {
	    				 			// A new thread is created only when the previous one has
	    				 			// finished; if it is still running, nothing new is started.
	    				 			FoTthread = new FoTcalculationThread();
	    				 			FoTthread.start();
		    	                 }
		    	              break;
		    	             case 1:
		    	            	 inputSelection = 1;
		    	            	 showGallons = true;
		    	            	 SettingsManager.setGallonsActive(showGallons);
		    	            	 // force thread:
		    	            	 if(!FoTthread.isAlive()) {
	    				 			FoTthread = new FoTcalculationThread();
	    				 			FoTthread.start();
		    	            	 }
		    	              break;
		    	         }
		    	         dialog.dismiss();
		    	     }
		    	 });
	    		AlertDialog alert3 = builder3.create();
	    		alert3.show();
	    	return true;
		    case R.id.liketheapp:
		    	// isPackageExisted scans the installed applications for an exact package-name
		    	// match.
		    	if(isPackageExisted("com.android.chrome"))	// if chrome available
		    	{

		    		String url = "https://play.google.com/store/ereview?docId=gmep.obdtools.fueldetectlight";
		    		Intent i2 = new Intent();
		    		// setPackage pins the intent to that browser, so the review page opens there
		    		// and not in another handler.
		    		i2.setPackage("com.android.chrome");
		    		i2.setAction(Intent.ACTION_VIEW);
		    		i2.setData(Uri.parse(url));
		    		startActivity(i2);	// Launch the review page in the Play Store via Chrome
		    	}
		    	else{				// -> init a browser to show Play Store 
		    		String url = "https://play.google.com/store/apps/details?id=gmep.obdtools.fueldetectlight";
		    		// With no package set, the system picks any app that handles this web link.
		    		Intent j = new Intent(Intent.ACTION_VIEW);
		    		j.setData(Uri.parse(url));
		    		startActivity(j);
		    	}
		        return true;
	    				
	        default:
	            return super.onOptionsItemSelected(item);

	    }

	}
	
    /**
     * Linear scan of all installed applications (flags 0); returns true on the first exact name
     * match and false otherwise.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm=getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
            {
                return true;
            }
        }
        return false;
    }
    
}
