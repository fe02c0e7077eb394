/*
 * Static wrapper over the default SharedPreferences for three boolean flags: appActive, btActive
 * and gallonsActive. init must run before any getter or setter.
 */
package gmep.obdtools.fueldetectlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsManager {
	public static final String PREFS_NAME = "MyPrefsFile";
	public static SharedPreferences settings;

	public static void init(Context ctx){
		// The application context is used so the static field never keeps an activity alive.
		settings = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}
	
	public static boolean getAppActivate(){
		// A key that has never been written reads as false; the other getters follow the same
		// rule.
		boolean ret = settings.getBoolean("appActive", false);
		
		return ret;
	}
	public static void setAppActive(boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("appActive", b);
		// commit writes synchronously, so the value is on disk before the call returns.
		editor.commit();
	}
	
	public static boolean getBTActivate(){
		boolean ret = settings.getBoolean("btActive", false);
		
		return ret;
	}
	
	public static void setBTActive(boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("btActive", b);
		editor.commit();
	}
	
	public static boolean getGallonsActivate(){
		boolean ret = settings.getBoolean("gallonsActive", false);
		
		return ret;
	}
	
	public static void setGallonsActive(boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("gallonsActive", b);
		editor.commit();
	}
}
