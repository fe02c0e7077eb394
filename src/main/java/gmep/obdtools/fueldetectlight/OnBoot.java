/*
 * Whenever it receives a broadcast (the intent is not inspected), it starts BTService and marks it
 * user-activated, but only if the saved appActive flag is true.
 */
package gmep.obdtools.fueldetectlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBoot extends BroadcastReceiver {      

	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent btServIntent = new Intent(context, BTService.class);
		
		SettingsManager.init(context);
		boolean appActive = SettingsManager.getAppActivate();
		
		if (appActive){
			context.startService(btServIntent);
			BTService.userActivated = true;
		}
	}
}
