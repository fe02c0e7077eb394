package gmep.obdtools.fueldetectlight;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

public class BTStreamWriteThread extends Thread {
	// Pause after each command; also BTStreamThread's pause between reads and TimerThread1's tick
	public static int k_Send_Command_Wait_Time = 500;

	// ELM327 set-up: reset, echo off, spaces on, headers on, CAN 11 bit 500 kbaud,
	// then monitor all frames; BTStreamThread picks out ids 4D1 (fuel) and 120 (odometer)
	static final String[] commands = {"ATZ", "ATE0", "ATS1", "ATH1", "ATSP6", "ATMA"};

	private final OutputStream mmOutStream;

	public BTStreamWriteThread(BluetoothSocket socket) {
		OutputStream tmpOut = null;
		try {
			tmpOut = socket.getOutputStream();
		} catch (IOException e) { }
		mmOutStream = tmpOut;
	}

	@Override
	public void run() {
		try {
			for (String command : commands) {
				mmOutStream.write((command + "\r").getBytes());
				mmOutStream.flush();
				sleep(k_Send_Command_Wait_Time);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
