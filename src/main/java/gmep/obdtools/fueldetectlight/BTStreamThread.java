/*
 * Reads text from a Bluetooth socket on its own thread, reduces each read to spaces and uppercase
 * hex digits, and joins the reads in groups of three into a working string that is scanned for two
 * marker sequences. A match on '1','2','0' yields a total mileage from eight hex digits; a match
 * on '4','D','1' yields a tank capacity and a fill level that together give a liter value. Results
 * live in public static fields shared with other classes, and three static flags track whether
 * liters, mileage and time are in; time is taken from the clock only once the other two are in.
 * When all three are set, one comma-separated row is appended to a file in the app's files
 * directory and the flags are cleared for the next round. A read failure ends the loop and posts
 * "No Input" to the UI handler.
 */
package gmep.obdtools.fueldetectlight;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All parsing state except the socket and stream is static, so a second instance would share and
 * overwrite the same values and flags.
 */
public class BTStreamThread extends Thread {
 	    private final BluetoothSocket mmSocket;
	    /**
	     * Stays null when getInputStream throws in the constructor, since that exception is
	     * swallowed there.
	     */
	    private final InputStream mmInStream;

	    /**
	     * Points at the array filled by the latest read; because run allocates a new buffer
	     * afterwards, it keeps that read's bytes.
	     */
	    static byte[] rbytes = null;
	    /**
	     * Byte count returned by the latest read; the parsing uses the whole 1024-byte buffer, not
	     * this count.
	     */
	    static int bytes = 0;
	    /**
	     * The latest read after clearString, holding only spaces and the characters 0-9 and A-F.
	     */
	    static String rbytesStr  = null;
	    /**
	     * Working string built over three reads; both collectors scan it, including its partial
	     * states after the first and the second read.
	     */
	    static String rbytesStr2  = null;
	    
	    static String strBuf;
	    /**
	     * Captured once when the class is initialized; the error path in run reloads it before
	     * sending.
	     */
	    static Handler uiThreadHandler2 = MainActivity.uiThreadHandler;
	    static byte[] wbytes = null;
	    /**
	     * Counts loop iterations of run; nothing in this class reads it.
	     */
	    static int testZaehler = 0;
	    
	    /**
	     * Replaced and started by run whenever it is not alive, because a finished Java Thread
	     * cannot be started again.
	     */
	    public static TimerThread1 TimerT = new TimerThread1();
	    
	    /**
	     * Set to true whenever a collector gets a non-empty string, and back to false once both
	     * liters and mileage are in.
	     */
	    public static boolean timerON = false;
	    /**
	     * Truncated copy of currentLitersD; this is the value written into the file row.
	     */
	    public static int currentLiters = 0;
	    public static double currentLitersD = 0;
	    /**
	     * Truncated copy of currentMileageD; written as the last field of the row.
	     */
	    public static int currentMileage = 0;
	    public static double currentMileageD = 0;
	    public static int currentYear = 0;
	    public static int currentMonth = 0;
	    public static int currentDay = 0;
	    public static int currentHour = 0;
	    public static int currentMinute = 0;
	    /**
	     * Last row built by ifAllCollected, including its trailing newline.
	     */
	    public static String currentStringRow = "";
	    /**
	     * Comma-terminated time fields from collectTime; emptied after each written row.
	     */
	    public static String currentTime = "";
	    
	    /**
	     * These three flags gate each round: liters and mileage are parsed only while their flag
	     * is false, time only once both are true, and ifAllCollected clears all three after a
	     * successful write.
	     */
	    public static boolean litersCollected = false;
	    public static boolean timeCollected = false;
	    public static boolean mileageCollected = false;
	    
	    public static final String CUSTOM_INTENT =
	    		"com.example.helloworld.ACTION_PARKBRAKE_FORGOTTEN";
	    public static final String CUSTOM_INTENT2 =
	    		"com.example.helloworld.ACTION_PARKBRAKE_REMEMBERED";
	    
	    public static boolean doorOpen = false;
	    public static boolean powerModeOff = false;
	    public static boolean parkBrakeApplied = false;
	    public static boolean parkBrakeForgotten = false;
	    
	    public BTStreamThread(BluetoothSocket socket) {

	        // The socket is kept so cancel can close it from another thread.
	        mmSocket = socket;
	        InputStream tmpIn = null;

	        // Get the input stream, using temp objects because
	        // member streams are final
	        try {
	            tmpIn = mmSocket.getInputStream();
	        } catch (IOException e) { }

	        mmInStream = tmpIn;
	    }

	    @Override
	    public void run() {
			// Together with receiveCounter this tracks the position in a three-read cycle that
			// decides whether a read starts or extends rbytesStr2.
			boolean isOddBTInput1 = false;
			
			// Trace from the start: read 1 sets counter 1 and the flip makes the flag true; read 2
			// appends through the flag, counter 2, flag false; read 3 appends through counter 2,
			// counter 3 resets to 0 with the flag forced true, then flipped false; read 4 starts
			// fresh like read 1. So rbytesStr2 holds read 1, then 1+2, then 1+2+3, then 4, and so
			// on.
			int receiveCounter = 0;

			byte[] buffer = new byte[1024];

			try {
				while (true) {
					
					// Blocks until data arrives; an IOException here, including one caused by
					// cancel closing the socket, leaves the loop for the catch block.
					bytes = mmInStream.read(buffer);
			    	rbytes = buffer;

			    	// Decodes all 1024 bytes with the platform default charset, not just the count
			    	// read.
			    	rbytesStr = new String(rbytes);
			    	// Drops every character but spaces and uppercase hex digits, including the
			    	// zero bytes of the unfilled buffer tail and any line breaks.
			    	rbytesStr = clearString(rbytesStr);
					
					// a reading is assembled from three consecutive inputs
					if ((receiveCounter == 0) & !isOddBTInput1) {
						rbytesStr2 = rbytesStr;
						receiveCounter = 1;
					}
					
					if ((receiveCounter == 2) | isOddBTInput1) {
						rbytesStr2 = rbytesStr2 + rbytesStr;
						receiveCounter++;
					}
					
					// After the third read the counter returns to 0 and the flag is forced true so
					// the flip below leaves it false, which the first if needs to start a new
					// cycle.
					if (receiveCounter == 3) {
						receiveCounter = 0;
						isOddBTInput1 = true;
					}
					// The flip runs on every read; it is what lets the second read of a cycle
					// append through the isOddBTInput1 branch.
					isOddBTInput1 = !isOddBTInput1;		// flip value
					
					if (!TimerT.isAlive()) {
						TimerT = new TimerThread1();
						TimerT.start();
					}
					
					// Each collector rescans the whole working string on every read until it
					// succeeds; once its flag is true it is skipped until ifAllCollected clears
					// it.
					if (!litersCollected) {
						collectLiters(rbytesStr2);
					}
					if (!mileageCollected) {
						collectMileage(rbytesStr2);
					}
					// Time is read only after both values are in, so the timestamp reflects when
					// the later of the two was found.
					if (mileageCollected & litersCollected) {
						collectTime();
					}
					
					System.out.println("Graph String2 received:: *" + rbytesStr2 + "*");

			    	testZaehler++;

			    	// A fresh zero-filled buffer is needed because the whole array becomes a
			    	// String; bytes past this read's count stay zero and clearString drops them,
			    	// whereas a reused buffer would let leftovers of a longer earlier read
			    	// reappear.
			    	buffer = new byte[1024];
					
					// Passes the current static flags; a row is written only when all three are
					// true.
					ifAllCollected(litersCollected, timeCollected, mileageCollected);
					
					try {
						// Paces reads by the writer thread's wait time; an interrupt is only
						// printed and the loop goes on, so interrupting does not end this thread.
						Thread.sleep(BTStreamWriteThread.k_Send_Command_Wait_Time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

		} catch (IOException e) {
			// Reached when a read fails; the loop is over, so this thread finishes after handing
			// the "No Input" message to a short-lived helper thread.
			Thread thread = new Thread() {

			@Override
			public void run() {
				// The message is obtained with the old handler, but sendMessage sets its target to
				// the handler it is sent through, so it reaches the one reloaded on the next line.
				Message messageObj = Message.obtain(uiThreadHandler2);
				messageObj.obj = "No Input";
				uiThreadHandler2 = MainActivity.uiThreadHandler;
				uiThreadHandler2.sendMessage(messageObj);
			} // run
			}; thread.start();
		}
	    }
	    
	    /**
	     * Keeps a character only if it is a space or one of 0-9 and A-F; lowercase hex letters,
	     * zero characters and all others are dropped. Example: "41 0D 1A\r>" becomes "41 0D 1A".
	     * An empty input gives an empty string.
	     */
	    private String clearString(String receivedString) {
	    	
	    	char[] receivedStringCharArray = receivedString.toCharArray();
	    	String newString = "";
	    	
			// These sixteen one-character strings and displayText2 serve only as sources for the
			// charAt(0) comparisons below.
			String zwerg00 = "0";
			String zwerg01 = "1";
			String zwerg02 = "2";
			String zwerg03 = "3";
			String zwerg04 = "4";
			String zwerg05 = "5";
			String zwerg06 = "6";
			String zwerg07 = "7";
			String zwerg08 = "8";
			String zwerg09 = "9";
			String zwerg10 = "A";
			String zwerg11 = "B";
			String zwerg12 = "C";
			String zwerg13 = "D";
			String zwerg14 = "E";
			String zwerg15 = "F";
			String displayText2 = " ";
	    	
	    	int receivedStringCharArrayLength = receivedStringCharArray.length;
	    	
	    	for (int i = 0; i < receivedStringCharArrayLength; i++) {
	    		boolean isSpace = (receivedStringCharArray[i] == displayText2
						.charAt(0));
				boolean is0 = (receivedStringCharArray[i] == zwerg00
						.charAt(0));
				boolean is1 = (receivedStringCharArray[i] == zwerg01
						.charAt(0));
				boolean is2 = (receivedStringCharArray[i] == zwerg02
						.charAt(0));
				boolean is3 = (receivedStringCharArray[i] == zwerg03
						.charAt(0));
				boolean is4 = (receivedStringCharArray[i] == zwerg04
						.charAt(0));
				boolean is5 = (receivedStringCharArray[i] == zwerg05
						.charAt(0));
				boolean is6 = (receivedStringCharArray[i] == zwerg06
						.charAt(0));
				boolean is7 = (receivedStringCharArray[i] == zwerg07
						.charAt(0));
				boolean is8 = (receivedStringCharArray[i] == zwerg08
						.charAt(0));
				boolean is9 = (receivedStringCharArray[i] == zwerg09
						.charAt(0));
				boolean isA = (receivedStringCharArray[i] == zwerg10
						.charAt(0));
				boolean isB = (receivedStringCharArray[i] == zwerg11
						.charAt(0));
				boolean isC = (receivedStringCharArray[i] == zwerg12
						.charAt(0));
				boolean isD = (receivedStringCharArray[i] == zwerg13
						.charAt(0));
				boolean isE = (receivedStringCharArray[i] == zwerg14
						.charAt(0));
				boolean isF = (receivedStringCharArray[i] == zwerg15
						.charAt(0));
				
				// The non-short-circuit | evaluates all seventeen comparisons, but the result is
				// the same as with ||.
				if (isSpace | is0 | is1 | is2 | is3 | is4 | is5 | is6 | is7 | is8 | is9 | isA | isB | isC | isD | isE | isF) {
					newString = newString + receivedStringCharArray[i];
				}
				
	    	}
	    	
	    	return newString;
	    }

	    /**
	     * Scans every start position i for '1','2','0' at i to i+2, then reads eight hex digits at
	     * i+4, i+5, i+7, i+8, i+10, i+11, i+13 and i+14, skipping i+3, i+6, i+9 and i+12. In text
	     * such as "120 00 00 10 00" those skipped positions hold the spaces, so the digits are
	     * four pairs. The scan does not stop at the first match, so a later valid match in the
	     * same string overwrites the values.
	     */
	    private void collectMileage(String receivedString) {
	    	
	    	char[] receivedStringCharArray = receivedString.toCharArray();
	    	

			String zwerg00 = "0";
			String zwerg01 = "1";
			String zwerg02 = "2";
			String zwerg03 = "3";
			String zwerg04 = "4";
			String zwerg05 = "5";
			String zwerg06 = "6";
			String zwerg07 = "7";
			String zwerg08 = "8";
			String zwerg09 = "9";
			String zwerg10 = "A";
			String zwerg11 = "B";
			String zwerg12 = "C";
			String zwerg13 = "D";
			String zwerg14 = "E";
			String zwerg15 = "F";
			
	    	
	    	int receivedStringCharArrayLength = receivedStringCharArray.length;
	    	
	    	// An empty string skips the scan and leaves timerON unchanged.
	    	if (receivedStringCharArrayLength > 0) {
	    		
	    		timerON = true;
	    		
				for (int i = 0; i < receivedStringCharArrayLength; i++) {
					
					// i+14 is the furthest index read, so a marker closer than 15 characters to
					// the end is ignored until later reads extend the working string.
					if ((i + 14) < receivedStringCharArrayLength) {
						
						boolean is01_1 = (receivedStringCharArray[i] == zwerg01
								.charAt(0));
						boolean is02_1 = (receivedStringCharArray[i + 1] == zwerg02
								.charAt(0));
						boolean is00_1 = (receivedStringCharArray[i + 2] == zwerg00
								.charAt(0));

						if (is01_1 & is02_1 & is00_1) {

							System.out.println("Graph AllMileageData in Char: *"
									+ receivedStringCharArray[i + 4]
									+ receivedStringCharArray[i + 5]
									+ receivedStringCharArray[i + 7]
									+ receivedStringCharArray[i + 8]
									+ receivedStringCharArray[i + 10]
									+ receivedStringCharArray[i + 11]
									+ receivedStringCharArray[i + 13]
									+ receivedStringCharArray[i + 14] + "*");

							// Each group of sixteen tests asks whether one digit position holds
							// 0-9 or A-F; since clearString left only spaces besides those, a
							// group fails only when that position is a space.
							boolean is00_2 = (receivedStringCharArray[i + 4] == zwerg00
									.charAt(0));
							boolean is01_2 = (receivedStringCharArray[i + 4] == zwerg01
									.charAt(0));
							boolean is02_2 = (receivedStringCharArray[i + 4] == zwerg02
									.charAt(0));
							boolean is03 = (receivedStringCharArray[i + 4] == zwerg03
									.charAt(0));
							boolean is04 = (receivedStringCharArray[i + 4] == zwerg04
									.charAt(0));
							boolean is05 = (receivedStringCharArray[i + 4] == zwerg05
									.charAt(0));
							boolean is06 = (receivedStringCharArray[i + 4] == zwerg06
									.charAt(0));
							boolean is07 = (receivedStringCharArray[i + 4] == zwerg07
									.charAt(0));
							boolean is08 = (receivedStringCharArray[i + 4] == zwerg08
									.charAt(0));
							boolean is09 = (receivedStringCharArray[i + 4] == zwerg09
									.charAt(0));
							boolean is10 = (receivedStringCharArray[i + 4] == zwerg10
									.charAt(0));
							boolean is11 = (receivedStringCharArray[i + 4] == zwerg11
									.charAt(0));
							boolean is12 = (receivedStringCharArray[i + 4] == zwerg12
									.charAt(0));
							boolean is13 = (receivedStringCharArray[i + 4] == zwerg13
									.charAt(0));
							boolean is14 = (receivedStringCharArray[i + 4] == zwerg14
									.charAt(0));
							boolean is15 = (receivedStringCharArray[i + 4] == zwerg15
									.charAt(0));

							boolean is00_3 = (receivedStringCharArray[i + 5] == zwerg00
									.charAt(0));
							boolean is01_3 = (receivedStringCharArray[i + 5] == zwerg01
									.charAt(0));
							boolean is02_3 = (receivedStringCharArray[i + 5] == zwerg02
									.charAt(0));
							boolean is03_3 = (receivedStringCharArray[i + 5] == zwerg03
									.charAt(0));
							boolean is04_3 = (receivedStringCharArray[i + 5] == zwerg04
									.charAt(0));
							boolean is05_3 = (receivedStringCharArray[i + 5] == zwerg05
									.charAt(0));
							boolean is06_3 = (receivedStringCharArray[i + 5] == zwerg06
									.charAt(0));
							boolean is07_3 = (receivedStringCharArray[i + 5] == zwerg07
									.charAt(0));
							boolean is08_3 = (receivedStringCharArray[i + 5] == zwerg08
									.charAt(0));
							boolean is09_3 = (receivedStringCharArray[i + 5] == zwerg09
									.charAt(0));
							boolean is10_3 = (receivedStringCharArray[i + 5] == zwerg10
									.charAt(0));
							boolean is11_3 = (receivedStringCharArray[i + 5] == zwerg11
									.charAt(0));
							boolean is12_3 = (receivedStringCharArray[i + 5] == zwerg12
									.charAt(0));
							boolean is13_3 = (receivedStringCharArray[i + 5] == zwerg13
									.charAt(0));
							boolean is14_3 = (receivedStringCharArray[i + 5] == zwerg14
									.charAt(0));
							boolean is15_3 = (receivedStringCharArray[i + 5] == zwerg15
									.charAt(0));

							boolean is00_4 = (receivedStringCharArray[i + 7] == zwerg00
									.charAt(0));
							boolean is01_4 = (receivedStringCharArray[i + 7] == zwerg01
									.charAt(0));
							boolean is02_4 = (receivedStringCharArray[i + 7] == zwerg02
									.charAt(0));
							boolean is03_4 = (receivedStringCharArray[i + 7] == zwerg03
									.charAt(0));
							boolean is04_4 = (receivedStringCharArray[i + 7] == zwerg04
									.charAt(0));
							boolean is05_4 = (receivedStringCharArray[i + 7] == zwerg05
									.charAt(0));
							boolean is06_4 = (receivedStringCharArray[i + 7] == zwerg06
									.charAt(0));
							boolean is07_4 = (receivedStringCharArray[i + 7] == zwerg07
									.charAt(0));
							boolean is08_4 = (receivedStringCharArray[i + 7] == zwerg08
									.charAt(0));
							boolean is09_4 = (receivedStringCharArray[i + 7] == zwerg09
									.charAt(0));
							boolean is10_4 = (receivedStringCharArray[i + 7] == zwerg10
									.charAt(0));
							boolean is11_4 = (receivedStringCharArray[i + 7] == zwerg11
									.charAt(0));
							boolean is12_4 = (receivedStringCharArray[i + 7] == zwerg12
									.charAt(0));
							boolean is13_4 = (receivedStringCharArray[i + 7] == zwerg13
									.charAt(0));
							boolean is14_4 = (receivedStringCharArray[i + 7] == zwerg14
									.charAt(0));
							boolean is15_4 = (receivedStringCharArray[i + 7] == zwerg15
									.charAt(0));

							boolean is00_5 = (receivedStringCharArray[i + 8] == zwerg00
									.charAt(0));
							boolean is01_5 = (receivedStringCharArray[i + 8] == zwerg01
									.charAt(0));
							boolean is02_5 = (receivedStringCharArray[i + 8] == zwerg02
									.charAt(0));
							boolean is03_5 = (receivedStringCharArray[i + 8] == zwerg03
									.charAt(0));
							boolean is04_5 = (receivedStringCharArray[i + 8] == zwerg04
									.charAt(0));
							boolean is05_5 = (receivedStringCharArray[i + 8] == zwerg05
									.charAt(0));
							boolean is06_5 = (receivedStringCharArray[i + 8] == zwerg06
									.charAt(0));
							boolean is07_5 = (receivedStringCharArray[i + 8] == zwerg07
									.charAt(0));
							boolean is08_5 = (receivedStringCharArray[i + 8] == zwerg08
									.charAt(0));
							boolean is09_5 = (receivedStringCharArray[i + 8] == zwerg09
									.charAt(0));
							boolean is10_5 = (receivedStringCharArray[i + 8] == zwerg10
									.charAt(0));
							boolean is11_5 = (receivedStringCharArray[i + 8] == zwerg11
									.charAt(0));
							boolean is12_5 = (receivedStringCharArray[i + 8] == zwerg12
									.charAt(0));
							boolean is13_5 = (receivedStringCharArray[i + 8] == zwerg13
									.charAt(0));
							boolean is14_5 = (receivedStringCharArray[i + 8] == zwerg14
									.charAt(0));
							boolean is15_5 = (receivedStringCharArray[i + 8] == zwerg15
									.charAt(0));

							boolean is00_6 = (receivedStringCharArray[i + 10] == zwerg00
									.charAt(0));
							boolean is01_6 = (receivedStringCharArray[i + 10] == zwerg01
									.charAt(0));
							boolean is02_6 = (receivedStringCharArray[i + 10] == zwerg02
									.charAt(0));
							boolean is03_6 = (receivedStringCharArray[i + 10] == zwerg03
									.charAt(0));
							boolean is04_6 = (receivedStringCharArray[i + 10] == zwerg04
									.charAt(0));
							boolean is05_6 = (receivedStringCharArray[i + 10] == zwerg05
									.charAt(0));
							boolean is06_6 = (receivedStringCharArray[i + 10] == zwerg06
									.charAt(0));
							boolean is07_6 = (receivedStringCharArray[i + 10] == zwerg07
									.charAt(0));
							boolean is08_6 = (receivedStringCharArray[i + 10] == zwerg08
									.charAt(0));
							boolean is09_6 = (receivedStringCharArray[i + 10] == zwerg09
									.charAt(0));
							boolean is10_6 = (receivedStringCharArray[i + 10] == zwerg10
									.charAt(0));
							boolean is11_6 = (receivedStringCharArray[i + 10] == zwerg11
									.charAt(0));
							boolean is12_6 = (receivedStringCharArray[i + 10] == zwerg12
									.charAt(0));
							boolean is13_6 = (receivedStringCharArray[i + 10] == zwerg13
									.charAt(0));
							boolean is14_6 = (receivedStringCharArray[i + 10] == zwerg14
									.charAt(0));
							boolean is15_6 = (receivedStringCharArray[i + 10] == zwerg15
									.charAt(0));

							boolean is00_7 = (receivedStringCharArray[i + 11] == zwerg00
									.charAt(0));
							boolean is01_7 = (receivedStringCharArray[i + 11] == zwerg01
									.charAt(0));
							boolean is02_7 = (receivedStringCharArray[i + 11] == zwerg02
									.charAt(0));
							boolean is03_7 = (receivedStringCharArray[i + 11] == zwerg03
									.charAt(0));
							boolean is04_7 = (receivedStringCharArray[i + 11] == zwerg04
									.charAt(0));
							boolean is05_7 = (receivedStringCharArray[i + 11] == zwerg05
									.charAt(0));
							boolean is06_7 = (receivedStringCharArray[i + 11] == zwerg06
									.charAt(0));
							boolean is07_7 = (receivedStringCharArray[i + 11] == zwerg07
									.charAt(0));
							boolean is08_7 = (receivedStringCharArray[i + 11] == zwerg08
									.charAt(0));
							boolean is09_7 = (receivedStringCharArray[i + 11] == zwerg09
									.charAt(0));
							boolean is10_7 = (receivedStringCharArray[i + 11] == zwerg10
									.charAt(0));
							boolean is11_7 = (receivedStringCharArray[i + 11] == zwerg11
									.charAt(0));
							boolean is12_7 = (receivedStringCharArray[i + 11] == zwerg12
									.charAt(0));
							boolean is13_7 = (receivedStringCharArray[i + 11] == zwerg13
									.charAt(0));
							boolean is14_7 = (receivedStringCharArray[i + 11] == zwerg14
									.charAt(0));
							boolean is15_7 = (receivedStringCharArray[i + 11] == zwerg15
									.charAt(0));

							boolean is00_8 = (receivedStringCharArray[i + 13] == zwerg00
									.charAt(0));
							boolean is01_8 = (receivedStringCharArray[i + 13] == zwerg01
									.charAt(0));
							boolean is02_8 = (receivedStringCharArray[i + 13] == zwerg02
									.charAt(0));
							boolean is03_8 = (receivedStringCharArray[i + 13] == zwerg03
									.charAt(0));
							boolean is04_8 = (receivedStringCharArray[i + 13] == zwerg04
									.charAt(0));
							boolean is05_8 = (receivedStringCharArray[i + 13] == zwerg05
									.charAt(0));
							boolean is06_8 = (receivedStringCharArray[i + 13] == zwerg06
									.charAt(0));
							boolean is07_8 = (receivedStringCharArray[i + 13] == zwerg07
									.charAt(0));
							boolean is08_8 = (receivedStringCharArray[i + 13] == zwerg08
									.charAt(0));
							boolean is09_8 = (receivedStringCharArray[i + 13] == zwerg09
									.charAt(0));
							boolean is10_8 = (receivedStringCharArray[i + 13] == zwerg10
									.charAt(0));
							boolean is11_8 = (receivedStringCharArray[i + 13] == zwerg11
									.charAt(0));
							boolean is12_8 = (receivedStringCharArray[i + 13] == zwerg12
									.charAt(0));
							boolean is13_8 = (receivedStringCharArray[i + 13] == zwerg13
									.charAt(0));
							boolean is14_8 = (receivedStringCharArray[i + 13] == zwerg14
									.charAt(0));
							boolean is15_8 = (receivedStringCharArray[i + 13] == zwerg15
									.charAt(0));

							boolean is00_9 = (receivedStringCharArray[i + 14] == zwerg00
									.charAt(0));
							boolean is01_9 = (receivedStringCharArray[i + 14] == zwerg01
									.charAt(0));
							boolean is02_9 = (receivedStringCharArray[i + 14] == zwerg02
									.charAt(0));
							boolean is03_9 = (receivedStringCharArray[i + 14] == zwerg03
									.charAt(0));
							boolean is04_9 = (receivedStringCharArray[i + 14] == zwerg04
									.charAt(0));
							boolean is05_9 = (receivedStringCharArray[i + 14] == zwerg05
									.charAt(0));
							boolean is06_9 = (receivedStringCharArray[i + 14] == zwerg06
									.charAt(0));
							boolean is07_9 = (receivedStringCharArray[i + 14] == zwerg07
									.charAt(0));
							boolean is08_9 = (receivedStringCharArray[i + 14] == zwerg08
									.charAt(0));
							boolean is09_9 = (receivedStringCharArray[i + 14] == zwerg09
									.charAt(0));
							boolean is10_9 = (receivedStringCharArray[i + 14] == zwerg10
									.charAt(0));
							boolean is11_9 = (receivedStringCharArray[i + 14] == zwerg11
									.charAt(0));
							boolean is12_9 = (receivedStringCharArray[i + 14] == zwerg12
									.charAt(0));
							boolean is13_9 = (receivedStringCharArray[i + 14] == zwerg13
									.charAt(0));
							boolean is14_9 = (receivedStringCharArray[i + 14] == zwerg14
									.charAt(0));
							boolean is15_9 = (receivedStringCharArray[i + 14] == zwerg15
									.charAt(0));

							// All eight positions must be hex digits; a space at any of them
							// rejects this i and the scan moves on.
							if (      (   is00_2 | is01_2 | is02_2 | is03 | is04 | is05 | is06 | is07 | is08 | is09 | is10 | is11 | is12 | is13 | is14 | is15       )
									& (	is00_3 | is01_3 | is02_3 | is03_3 | is04_3 | is05_3 | is06_3 | is07_3 | is08_3 | is09_3 | is10_3 | is11_3 | is12_3 | is13_3 | is14_3 | is15_3	)
									& (	is00_4 | is01_4 | is02_4 | is03_4 | is04_4 | is05_4 | is06_4 | is07_4 | is08_4 | is09_4 | is10_4 | is11_4 | is12_4 | is13_4 | is14_4 | is15_4	)
									& (	is00_5 | is01_5 | is02_5 | is03_5 | is04_5 | is05_5 | is06_5 | is07_5 | is08_5 | is09_5 | is10_5 | is11_5 | is12_5 | is13_5 | is14_5 | is15_5	)
									& (	is00_6 | is01_6 | is02_6 | is03_6 | is04_6 | is05_6 | is06_6 | is07_6 | is08_6 | is09_6 | is10_6 | is11_6 | is12_6 | is13_6 | is14_6 | is15_6	)
									& (	is00_7 | is01_7 | is02_7 | is03_7 | is04_7 | is05_7 | is06_7 | is07_7 | is08_7 | is09_7 | is10_7 | is11_7 | is12_7 | is13_7 | is14_7 | is15_7	)
									& (	is00_8 | is01_8 | is02_8 | is03_8 | is04_8 | is05_8 | is06_8 | is07_8 | is08_8 | is09_8 | is10_8 | is11_8 | is12_8 | is13_8 | is14_8 | is15_8	)
									& (	is00_9 | is01_9 | is02_9 | is03_9 | is04_9 | is05_9 | is06_9 | is07_9 | is08_9 | is09_9 | is10_9 | is11_9 | is12_9 | is13_9 | is14_9 | is15_9	)
									)
							{

								// total mileage
								char[] hexChar = { receivedStringCharArray[i + 4],
										receivedStringCharArray[i + 5],
										receivedStringCharArray[i + 7],
										receivedStringCharArray[i + 8],
										receivedStringCharArray[i + 10],
										receivedStringCharArray[i + 11],
										receivedStringCharArray[i + 13],
										receivedStringCharArray[i + 14] };

								String hexStr = new String(hexChar);
								System.out.println("Graph TotalMileage: *" + hexStr
										+ "*");
								// Eight hex digits parse to at most 4294967295, which fits a long;
								// multiplying by 0.015625 divides by 64. Example: "00001000" is
								// 4096, giving 64.0.
								double mileageDuringTest = 0.015625 * Long.parseLong(hexStr,16);
								currentMileageD = mileageDuringTest;
								// The cast truncates, so 64.9 would become 64.
								currentMileage = (int) currentMileageD;
								System.out.println("Graph Current Mileage: " + currentMileage);
								
								mileageCollected = true;
								
								// Liters may already be in from an earlier read; in that case the
								// timer's wait value is reset and timerON cleared here.
								if (mileageCollected & litersCollected) {
									TimerThread1.timerSignalWartezeit = 0;
									timerON = false;
								}

							}
						}
					}
				}
	    		
	    	}
	    }
	    
	    private void collectFuelKind(String receivedString) {
	    	
	    }
	    
	    /**
	     * Takes the current device time in the pattern "yyyy,MM,dd,HH,mm," whose trailing comma
	     * lets the liters value follow directly in the row; the locale is fixed rather than taken
	     * from the device.
	     */
	    private void collectTime() {
	    	
	    	Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd,HH,mm,", 
            		Locale.GERMANY);
            String sDateDE = sdf.format(date);
            System.out.println("Date: " + sDateDE);
            currentTime = sDateDE;
            
            // With this pattern the formatted text is never empty, so timeCollected becomes true
            // on every call.
            if (currentTime != "") {
            	timeCollected = true;
			}
	    	
	    }

	    /**
	     * Scans for '4','D','1' at i to i+2 and reads a three-digit capacity from i+14, i+16 and
	     * i+17 plus a two-digit fill from i+19 and i+20. Values are updated only after all five
	     * positions pass the hex check, and as in collectMileage a later match in the same string
	     * overwrites an earlier one.
	     */
	    private void collectLiters(String receivedString) {
	    	
	    	char[] receivedStringCharArray = receivedString.toCharArray();
			String zwerg00 = "0";
			String zwerg01 = "1";
			String zwerg02 = "2";
			String zwerg03 = "3";
			String zwerg04 = "4";
			String zwerg05 = "5";
			String zwerg06 = "6";
			String zwerg07 = "7";
			String zwerg08 = "8";
			String zwerg09 = "9";
			String zwerg10 = "A";
			String zwerg11 = "B";
			String zwerg12 = "C";
			String zwerg13 = "D";
			String zwerg14 = "E";
			String zwerg15 = "F";
	    	   
			
	    	int receivedStringCharArrayLength = receivedStringCharArray.length;
	    	
	    	// An empty string skips the scan and leaves timerON unchanged.
	    	if (receivedStringCharArrayLength > 0) {
	    		
	    		timerON = true;
	    		
	    		for (int i = 0; i < receivedStringCharArrayLength; i++) {
					
					// i+20 is the furthest index read, so a match needs 21 characters from the
					// start of its marker.
					if ((i+20) < receivedStringCharArrayLength) {

					
					boolean is049_1 = (receivedStringCharArray[i] == zwerg04
							.charAt(0));
					boolean is00D = (receivedStringCharArray[i + 1] == zwerg13
							.charAt(0));
					boolean is021 = (receivedStringCharArray[i + 2] == zwerg01
							.charAt(0));
					
					if (is049_1 & is00D & is021) {
						
						System.out.println("Graph AllFuelData in Char: *"
								+ receivedStringCharArray[i + 14]
								+ receivedStringCharArray[i + 16]
								+ receivedStringCharArray[i + 17]
								+ receivedStringCharArray[i + 19]
								+ receivedStringCharArray[i + 20] + "*");

						// total capacity
						boolean is00_2 = (receivedStringCharArray[i + 14] == zwerg00
								.charAt(0));
						boolean is01_2 = (receivedStringCharArray[i + 14] == zwerg01
								.charAt(0));
						boolean is02_2 = (receivedStringCharArray[i + 14] == zwerg02
								.charAt(0));
						boolean is03 = (receivedStringCharArray[i + 14] == zwerg03
								.charAt(0));
						boolean is04 = (receivedStringCharArray[i + 14] == zwerg04
								.charAt(0));
						boolean is05 = (receivedStringCharArray[i + 14] == zwerg05
								.charAt(0));
						boolean is06 = (receivedStringCharArray[i + 14] == zwerg06
								.charAt(0));
						boolean is07 = (receivedStringCharArray[i + 14] == zwerg07
								.charAt(0));
						boolean is08 = (receivedStringCharArray[i + 14] == zwerg08
								.charAt(0));
						boolean is09 = (receivedStringCharArray[i + 14] == zwerg09
								.charAt(0));
						boolean is10 = (receivedStringCharArray[i + 14] == zwerg10
								.charAt(0));
						boolean is11 = (receivedStringCharArray[i + 14] == zwerg11
								.charAt(0));
						boolean is12 = (receivedStringCharArray[i + 14] == zwerg12
								.charAt(0));
						boolean is13 = (receivedStringCharArray[i + 14] == zwerg13
								.charAt(0));
						boolean is14 = (receivedStringCharArray[i + 14] == zwerg14
								.charAt(0));
						boolean is15 = (receivedStringCharArray[i + 14] == zwerg15
								.charAt(0));

						boolean is00_3 = (receivedStringCharArray[i + 16] == zwerg00
								.charAt(0));
						boolean is01_3 = (receivedStringCharArray[i + 16] == zwerg01
								.charAt(0));
						boolean is02_3 = (receivedStringCharArray[i + 16] == zwerg02
								.charAt(0));
						boolean is03_3 = (receivedStringCharArray[i + 16] == zwerg03
								.charAt(0));
						boolean is04_3 = (receivedStringCharArray[i + 16] == zwerg04
								.charAt(0));
						boolean is05_3 = (receivedStringCharArray[i + 16] == zwerg05
								.charAt(0));
						boolean is06_3 = (receivedStringCharArray[i + 16] == zwerg06
								.charAt(0));
						boolean is07_3 = (receivedStringCharArray[i + 16] == zwerg07
								.charAt(0));
						boolean is08_3 = (receivedStringCharArray[i + 16] == zwerg08
								.charAt(0));
						boolean is09_3 = (receivedStringCharArray[i + 16] == zwerg09
								.charAt(0));
						boolean is10_3 = (receivedStringCharArray[i + 16] == zwerg10
								.charAt(0));
						boolean is11_3 = (receivedStringCharArray[i + 16] == zwerg11
								.charAt(0));
						boolean is12_3 = (receivedStringCharArray[i + 16] == zwerg12
								.charAt(0));
						boolean is13_3 = (receivedStringCharArray[i + 16] == zwerg13
								.charAt(0));
						boolean is14_3 = (receivedStringCharArray[i + 16] == zwerg14
								.charAt(0));
						boolean is15_3 = (receivedStringCharArray[i + 16] == zwerg15
								.charAt(0));

						boolean is00_4 = (receivedStringCharArray[i + 17] == zwerg00
								.charAt(0));
						boolean is01_4 = (receivedStringCharArray[i + 17] == zwerg01
								.charAt(0));
						boolean is02_4 = (receivedStringCharArray[i + 17] == zwerg02
								.charAt(0));
						boolean is03_4 = (receivedStringCharArray[i + 17] == zwerg03
								.charAt(0));
						boolean is04_4 = (receivedStringCharArray[i + 17] == zwerg04
								.charAt(0));
						boolean is05_4 = (receivedStringCharArray[i + 17] == zwerg05
								.charAt(0));
						boolean is06_4 = (receivedStringCharArray[i + 17] == zwerg06
								.charAt(0));
						boolean is07_4 = (receivedStringCharArray[i + 17] == zwerg07
								.charAt(0));
						boolean is08_4 = (receivedStringCharArray[i + 17] == zwerg08
								.charAt(0));
						boolean is09_4 = (receivedStringCharArray[i + 17] == zwerg09
								.charAt(0));
						boolean is10_4 = (receivedStringCharArray[i + 17] == zwerg10
								.charAt(0));
						boolean is11_4 = (receivedStringCharArray[i + 17] == zwerg11
								.charAt(0));
						boolean is12_4 = (receivedStringCharArray[i + 17] == zwerg12
								.charAt(0));
						boolean is13_4 = (receivedStringCharArray[i + 17] == zwerg13
								.charAt(0));
						boolean is14_4 = (receivedStringCharArray[i + 17] == zwerg14
								.charAt(0));
						boolean is15_4 = (receivedStringCharArray[i + 17] == zwerg15
								.charAt(0));

						// Liters
						boolean is00_5 = (receivedStringCharArray[i + 19] == zwerg00
								.charAt(0));
						boolean is01_5 = (receivedStringCharArray[i + 19] == zwerg01
								.charAt(0));
						boolean is02_5 = (receivedStringCharArray[i + 19] == zwerg02
								.charAt(0));
						boolean is03_5 = (receivedStringCharArray[i + 19] == zwerg03
								.charAt(0));
						boolean is04_5 = (receivedStringCharArray[i + 19] == zwerg04
								.charAt(0));
						boolean is05_5 = (receivedStringCharArray[i + 19] == zwerg05
								.charAt(0));
						boolean is06_5 = (receivedStringCharArray[i + 19] == zwerg06
								.charAt(0));
						boolean is07_5 = (receivedStringCharArray[i + 19] == zwerg07
								.charAt(0));
						boolean is08_5 = (receivedStringCharArray[i + 19] == zwerg08
								.charAt(0));
						boolean is09_5 = (receivedStringCharArray[i + 19] == zwerg09
								.charAt(0));
						boolean is10_5 = (receivedStringCharArray[i + 19] == zwerg10
								.charAt(0));
						boolean is11_5 = (receivedStringCharArray[i + 19] == zwerg11
								.charAt(0));
						boolean is12_5 = (receivedStringCharArray[i + 19] == zwerg12
								.charAt(0));
						boolean is13_5 = (receivedStringCharArray[i + 19] == zwerg13
								.charAt(0));
						boolean is14_5 = (receivedStringCharArray[i + 19] == zwerg14
								.charAt(0));
						boolean is15_5 = (receivedStringCharArray[i + 19] == zwerg15
								.charAt(0));

						boolean is00_6 = (receivedStringCharArray[i + 20] == zwerg00
								.charAt(0));
						boolean is01_6 = (receivedStringCharArray[i + 20] == zwerg01
								.charAt(0));
						boolean is02_6 = (receivedStringCharArray[i + 20] == zwerg02
								.charAt(0));
						boolean is03_6 = (receivedStringCharArray[i + 20] == zwerg03
								.charAt(0));
						boolean is04_6 = (receivedStringCharArray[i + 20] == zwerg04
								.charAt(0));
						boolean is05_6 = (receivedStringCharArray[i + 20] == zwerg05
								.charAt(0));
						boolean is06_6 = (receivedStringCharArray[i + 20] == zwerg06
								.charAt(0));
						boolean is07_6 = (receivedStringCharArray[i + 20] == zwerg07
								.charAt(0));
						boolean is08_6 = (receivedStringCharArray[i + 20] == zwerg08
								.charAt(0));
						boolean is09_6 = (receivedStringCharArray[i + 20] == zwerg09
								.charAt(0));
						boolean is10_6 = (receivedStringCharArray[i + 20] == zwerg10
								.charAt(0));
						boolean is11_6 = (receivedStringCharArray[i + 20] == zwerg11
								.charAt(0));
						boolean is12_6 = (receivedStringCharArray[i + 20] == zwerg12
								.charAt(0));
						boolean is13_6 = (receivedStringCharArray[i + 20] == zwerg13
								.charAt(0));
						boolean is14_6 = (receivedStringCharArray[i + 20] == zwerg14
								.charAt(0));
						boolean is15_6 = (receivedStringCharArray[i + 20] == zwerg15
								.charAt(0));

						// Each of i+14, i+16, i+17, i+19 and i+20 must hold a hex digit; with
						// clearString's output this fails only on a space.
						if (      (   is00_2 | is01_2 | is02_2 | is03 | is04 | is05 | is06 | is07 | is08 | is09 | is10 | is11 | is12 | is13 | is14 | is15       )
								& (	is00_3 | is01_3 | is02_3 | is03_3 | is04_3 | is05_3 | is06_3 | is07_3 | is08_3 | is09_3 | is10_3 | is11_3 | is12_3 | is13_3 | is14_3 | is15_3	)
								& (	is00_4 | is01_4 | is02_4 | is03_4 | is04_4 | is05_4 | is06_4 | is07_4 | is08_4 | is09_4 | is10_4 | is11_4 | is12_4 | is13_4 | is14_4 | is15_4	)
								& (	is00_5 | is01_5 | is02_5 | is03_5 | is04_5 | is05_5 | is06_5 | is07_5 | is08_5 | is09_5 | is10_5 | is11_5 | is12_5 | is13_5 | is14_5 | is15_5	)
								& (	is00_6 | is01_6 | is02_6 | is03_6 | is04_6 | is05_6 | is06_6 | is07_6 | is08_6 | is09_6 | is10_6 | is11_6 | is12_6 | is13_6 | is14_6 | is15_6	)
								)
						{

							
							// total capacity
							char[] hexChar = {receivedStringCharArray[i + 14],
									receivedStringCharArray[i + 16],
									receivedStringCharArray[i + 17]};
							String hexStr = new String(hexChar);
							System.out.println("Graph Totalcapacity: *" + hexStr
									+ "*");
							// Three hex digits give 0 to 4095, multiplied by 0.125. Example: "190"
							// is 400, so totalcapacity is 50.0.
							double totalcapacity = 0.125 * Long.parseLong(hexStr,16);
							// Capacity and tCset are published on every qualifying match, even
							// when the liters value is rejected further down.
							MainActivity.maxFuel = (int)totalcapacity;
							MainActivity.tCset = true;

							

							// current liters
							char[] hexChar2 = {receivedStringCharArray[i + 19],
									receivedStringCharArray[i + 20] };
							String hexStr2 = new String(hexChar2);
							// 255 × 0.00392157 is about 1.0, so the two digits scale 0 to FF onto
							// 0 to about the full capacity. Example: "80" is 128, 128 × 0.00392157
							// ≈ 0.502, times 50.0 gives about 25.1, truncated to 25.
							double maxAktuellVol = 0.00392157 * Long.parseLong(hexStr2,16);
							double AktuellVolD = maxAktuellVol * totalcapacity;
							currentLitersD = AktuellVolD;
							currentLiters = (int) currentLitersD;
							
							System.out.println("Graph Current Liters: " + currentLiters);
							
							// A reading is accepted when no earlier liters exist, when it is not
							// above the last entry of MainActivity.FoTthread.rowLiters, or when it
							// exceeds that entry by more than 4. Example with a last entry of 30:
							// 25 and 30 are accepted, 31 to 34 are not, 35 is. A rejected value
							// still overwrites currentLiters but leaves litersCollected false, so
							// the scan repeats on later reads.
							if (MainActivity.FoTthread.rowLiters.length > 0) {
								
								if (currentLiters <= MainActivity.FoTthread.rowLiters[MainActivity.FoTthread.rowLiters.length - 1]
										|| currentLiters > MainActivity.FoTthread.rowLiters[MainActivity.FoTthread.rowLiters.length - 1] + 4) {
									litersCollected = true;
								}
							} else {
								litersCollected = true;
							}

							// Mileage may already be in; then the timer's wait value is reset and
							// timerON cleared, as in collectMileage.
							if (mileageCollected & litersCollected) {
								TimerThread1.timerSignalWartezeit = 0;
								timerON = false;
							}

						}

					}

					}

				}
	    		
	    	}
	    	
	    	
	    }
	    
	    /**
	     * Writes one row once liters, time and mileage are all collected, then clears the flags so
	     * the next round starts; run passes in the static flags themselves.
	     */
	    public void ifAllCollected(boolean collectedLiters, boolean collectedTime, boolean collectedMileage) {
	    	if (collectedLiters & collectedTime & collectedMileage) {
                // Row layout: the comma-terminated time fields, liters, the fixed values 128, 105
                // and 95, mileage, a trailing comma and a newline. With 25 liters and mileage 64
                // the part after the time reads "25,128,105,95,64,".
                currentStringRow = currentTime + currentLiters + "," + 128	+ "," + 105	+ "," + 95	+ "," + currentMileage	+ "," + "\n";

				System.out.println("Row: " + currentStringRow);

			    	// The file sits in the app's internal files directory, and the FileWriter
			    	// opens in append mode so earlier rows are kept.
			    	File file = new File(CustomApplication.getCustomAppContext().getFilesDir(), MainActivity.filename);
			    	try {
						FileWriter f = new FileWriter(file, true);
						f.write(currentStringRow);
						f.flush();
						f.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;		// keep the reading, written with the next input
					}
				    // Reached only after a successful write; clearing the flags makes run parse
				    // liters and mileage again from the following reads, while currentLiters and
				    // currentMileage keep their values until overwritten.
				    litersCollected = false;
				    timeCollected = false;
				    mileageCollected = false;
					// Resets the timer's wait value in the same way the collectors do once both
					// values are in.
					TimerThread1.timerSignalWartezeit = 0;
					currentTime = "";
	                BTdeviceReceiver.discoveryFinishedNoDevice = true;
				
			}
	    }
	    
	    /**
	     * Turns pairs of hex digits into bytes, high digit first; upper and lower case both work.
	     * Example: "0AFF" gives {10, -1}, since 0xFF as a signed byte is -1. An odd length makes
	     * charAt(i+1) throw StringIndexOutOfBoundsException on the last pair.
	     */
	    public static byte[] hexStringToByteArray(String s) {
		    int len = s.length();
		    byte[] data = new byte[len / 2];
		    for (int i = 0; i < len; i += 2) {
		        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
		                             + Character.digit(s.charAt(i+1), 16));
		    }
		    return data;
		}

	    /* Closes the connection */
	    public void cancel() {
	        // Closing the socket makes a read blocked in run throw IOException, which ends its
	        // loop and triggers the "No Input" message; a failure to close is ignored.
	        try {
	            mmSocket.close();
	        } catch (IOException e) { }
	    }

}
