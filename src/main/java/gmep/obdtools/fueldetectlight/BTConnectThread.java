/*
 * Opens a serial (RFCOMM) connection to an OBD Bluetooth adapter on a background thread and, once
 * a socket is connected, gives it to a reader thread and a writer thread. The constructor prepares
 * an SPP socket. run cancels discovery and tries that socket, then falls back to a reflective
 * channel-1 socket. If that also fails while the receiver counts at least one OBD device, run
 * rebuilds the SPP socket and repeats both attempts. Status text reaches the UI through
 * short-lived threads that post to the main activity's handler, and cancel closes whichever
 * sockets exist.
 */
package gmep.obdtools.fueldetectlight;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BTConnectThread extends Thread {
    /**
     * The primary socket, which the retry branch of run may replace; it is null when creation
     * failed, and run then returns at once.
     */
    private BluetoothSocket mmSocket;
    /**
     * Built only through reflective createRfcommSocket(1) and checked after the primary socket, so
     * either socket can end up carrying the streams.
     */
    private BluetoothSocket mmSocketFallback;
    private final BluetoothDevice mmDevice;
    /**
     * Read from MainActivity when the class loads; each status thread re-reads
     * MainActivity.uiThreadHandler before sending, so the message goes out through the handler
     * current at that moment.
     */
    static Handler uiThreadHandler2 = MainActivity.uiThreadHandler;
    /**
     * Set in run only after a socket connects, otherwise it stays null.
     */
    public BTStreamWriteThread TStreamWrite = null;
    // Serial Port Profile, the service of OBD serial adapters
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * An IOException while creating the socket is swallowed, which leaves mmSocket null; the UUID
     * is also stored in BTService.tmpU.
     */
    public BTConnectThread(BluetoothDevice device) {
        BluetoothSocket tmpS = null;
        mmDevice = device;

        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {
            BTService.tmpU = SPP_UUID;
            tmpS = mmDevice.createRfcommSocketToServiceRecord(BTService.tmpU);
        } catch (IOException e) {
        }
        mmSocket = tmpS;
    }

    public void run() {

        // Discovery is cancelled first because a running scan slows the RFCOMM connect.
        BTService.BA.cancelDiscovery();
        if (mmSocket == null)
            return;
        try {
            // Blocks until the link is up or throws, and the throw leads to the fallback path.
            mmSocket.connect();
            Thread t =  new Thread() {
                public void run() {
                    Message msg = Message.obtain(uiThreadHandler2);
                    msg.obj = "connecting OBD adapter...";
                    uiThreadHandler2 = MainActivity.uiThreadHandler;
                    uiThreadHandler2.sendMessage(msg);
                }
            };
            t.start();

        } catch (IOException connectException) {
            // Fall back to the hidden createRfcommSocket(int) method on channel 1
            Class<?> clazz = mmSocket.getRemoteDevice().getClass();
            Class<?>[] paramTypes = new Class<?>[]{int.class};

            try {
                Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                Object[] params = new Object[]{1};

                mmSocketFallback = (BluetoothSocket) m.invoke(mmSocket.getRemoteDevice(), params);
                System.out.println("mmSocket.getRemoteDevice()" + mmSocket.getRemoteDevice());
                System.out.println("params" + params);

                mmSocketFallback.connect();
            } catch (Exception e2) {
                e2.printStackTrace();
                // This second round runs only when the receiver reports more than zero OBD
                // devices; otherwise run falls through with no connected socket and starts no
                // streams.
                if (BTdeviceReceiver.numberOfCurrentOBDDevices >0){
                    BluetoothSocket tmpS = null;
                    try {
                        BTService.tmpU = SPP_UUID;
                        tmpS = mmDevice.createRfcommSocketToServiceRecord(BTService.tmpU);
                    } catch (IOException e) {
                    }
                    // Closes both earlier sockets before mmSocket is replaced, so they do not stay
                    // open.
                    cancel();
                    mmSocket = tmpS;
                    if (mmSocket == null)
                        return;
                    try {
                        mmSocket.connect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                        clazz = mmSocket.getRemoteDevice().getClass();

                    Class<?>[] paramTypes1 = new Class<?>[]{int.class};

                        try {
                            Method m = clazz.getMethod("createRfcommSocket", paramTypes1);
                            Object[] params = new Object[]{1};
                            mmSocketFallback = (BluetoothSocket) m.invoke(mmSocket.getRemoteDevice(), params);
                            System.out.println("mmSocket.getRemoteDevice()" + mmSocket.getRemoteDevice());
                            System.out.println("params" + params);
                            mmSocketFallback.connect();
                        }  catch (Exception e4) {
                            e4.printStackTrace();
                            int numberOfCurrentOBDDevices=BTdeviceReceiver.numberOfCurrentOBDDevices;
                        }
                }

            }
        }
        // The primary and fallback sockets are checked independently, and each connected one
        // starts its own reader and writer.
        if (mmSocket !=null && mmSocket.isConnected()) {
        Thread t =  new Thread() {
                public void run() {
                    Message msg = Message.obtain(uiThreadHandler2);
                    msg.obj = "connected to OBD adapter";
                    uiThreadHandler2 = MainActivity.uiThreadHandler;
                    uiThreadHandler2.sendMessage(msg);
                }
            };
            t.start();
            // The reader and the writer share the same socket.
            BTStreamThread TStream = new BTStreamThread(mmSocket);
            TStream.start();
        TStreamWrite = new BTStreamWriteThread(mmSocket);
        TStreamWrite.start();
    }

            if (mmSocketFallback !=null && mmSocketFallback.isConnected()){
                Thread t =  new Thread() {
                    public void run() {
                        Message msg = Message.obtain(uiThreadHandler2);
                        msg.obj = "connected to OBD adapter";
                        uiThreadHandler2 = MainActivity.uiThreadHandler;
                        uiThreadHandler2.sendMessage(msg);
                    }
                };
                t.start();
                BTStreamThread TStream = new BTStreamThread(mmSocketFallback);
                TStream.start();
                TStreamWrite = new BTStreamWriteThread(mmSocketFallback);
                TStreamWrite.start();

            }

        }

    /**
     * Closes the primary socket first; an IOException there skips closing the fallback.
     */
    public void cancel() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
            if (mmSocketFallback != null) {
                mmSocketFallback.close();
            }
        } catch (IOException e) {
        }
    }
}
