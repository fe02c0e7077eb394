package gmep.obdtools.fueldetectlight;

import android.app.Application;
import android.content.Context;

public class CustomApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	// The application context, for the log file in the app's files dir
	public static Context getCustomAppContext() {
		return context;
	}
}
