package gmep.obdtools.fueldetectlight;

public class TimerThread1 extends Thread {
	
	public static int timerSignalWartezeit = 0;
	
	@Override	
	public void run() 
	{
//		Runs while the timer is on, no discovery has ended without a device,
//		and the BT service is activated by the user
		while(BTStreamThread.timerON &! BTdeviceReceiver.discoveryFinishedNoDevice & BTService.userActivated)
		{
			// One tick per sleep. The timeout is 361 × k_Send_Command_Wait_Time ms, for example
			// about six minutes at 1000 ms per tick.
			timerSignalWartezeit++;
			
			try {
				sleep(BTStreamWriteThread.k_Send_Command_Wait_Time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
	    	System.out.println("Graph Timer: *" + timerSignalWartezeit + "*");
	    	System.out.println("Graph TUUID: *" + BTService.tmpU + "*");	
			// True on the 361st tick.
			if(timerSignalWartezeit > 360){
					// Timed out: reset collected state and stop the timer
					BTStreamThread.litersCollected = false;
					BTStreamThread.timeCollected = false;
					timerSignalWartezeit = 0;
					BTStreamThread.currentTime = "";
					// Either this flag or timerON going false ends the loop. Both are cleared so
					// the exit does not depend on one alone.
					BTdeviceReceiver.discoveryFinishedNoDevice = true;
					BTStreamThread.timerON = false;
				}
							
		}		
	}
}
