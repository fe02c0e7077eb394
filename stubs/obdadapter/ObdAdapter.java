// Stand-in for the car's OBD adapter (a device, not rebuilt): an ELM327 on the car's CAN bus, played on the
// two streams of a Bluetooth socket. It reads the commands that the app writes and answers the monitor command
// with the CAN frames 4D1 (tank capacity, fuel level) and 120 (odometer) that encode the values it is given,
// headers and spaces on: the inverse of BTStreamThread's decoding.
package obdadapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObdAdapter extends Thread {
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

	private final InputStream fromApp;
	private final OutputStream toApp;
	private final double capacity;
	private final double liters;
	private final double odometer;

	public ObdAdapter(InputStream fromApp, OutputStream toApp, double capacity, double liters, double odometer) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		this.capacity = capacity;
		this.liters = liters;
		this.odometer = odometer;
	}

	@Override
	public void run() {
		StringBuilder command = new StringBuilder();
		try {
			int c;
			while ((c = fromApp.read()) != -1) {
				if (c != '\r') {
					command.append((char) c);
					continue;
				}
				commands.add(command.toString().trim());
				toApp.write(answer(command.toString().trim()).getBytes());
				toApp.flush();
				command.setLength(0);
			}
		} catch (IOException e) {
			// the app closed or left the connection
		}
	}

	private String answer(String command) {
		if (command.equals("ATZ"))
			return "\r\rELM327 v1.5\r\r>";
		if (command.equals("ATMA"))
			return frames();
		return "OK\r\r>";
	}

	// 4D1: bytes 3 (low nibble) and 4 hold the capacity in 1/8 l, byte 5 the fuel level in 1/255 of it.
	// 120: bytes 0 to 3 hold the odometer in 1/64 km.
	private String frames() {
		int capacityRaw = (int) Math.round(capacity / 0.125);
		int level = 0;
		while (level < 255 && 0.00392157 * level * (0.125 * capacityRaw) < liters)
			level++;
		long odometerRaw = Math.round(odometer / 0.015625);
		return String.format("4D1 00 00 00 %02X %02X %02X 00 00\r", capacityRaw >> 8, capacityRaw & 0xFF, level)
				+ String.format("120 %02X %02X %02X %02X\r", (odometerRaw >> 24) & 0xFF, (odometerRaw >> 16) & 0xFF,
						(odometerRaw >> 8) & 0xFF, odometerRaw & 0xFF);
	}
}
