/*
 * Cycles the Bluetooth adapter while the service is started and the user has activated it. It
 * turns Bluetooth on and starts discovery, then watches the device receiver's flag. Each time a
 * discovery finishes with no device, it stops the stream timer, switches Bluetooth off unless the
 * activity asks to keep it on, waits a long interval and starts over. Status text is posted to the
 * UI from short-lived threads, and helper methods bond, unbond or report profile connections.
 */
package gmep.obdtools.fueldetectlight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.Set;

public class BTMasterThread extends Thread {
    private final BluetoothAdapter mmAdapter;
    static Handler uiThreadHandler2 = MainActivity.uiThreadHandler;
    /**
     * Built at construction, so MainActivity.uiThreadHandler must be set before the class loads.
     */
    Message msg = uiThreadHandler2.obtainMessage();
    /**
     * Milliseconds to pause between switching off and the next discovery: 450000 ms is 7.5
     * minutes.
     */
    public static int k_Connection_Retry_Wait_Time= 450000;
    /**
     * A static counter shared by both loops, each of which resets it to 0. Setting it to 20 ends a
     * loop, because the increment makes it 21, which fails the test against 19.
     */
    static int retryCount;

    public BTMasterThread (BluetoothAdapter adapter){
        mmAdapter = adapter;
    }

    public void run() {

        if (BTService.userActivated) {
            enableANDstartDiscovery();
        }
        // Non-short-circuit & evaluates both flags. The loop re-checks the receiver flag with no
        // pause and acts only when discovery ended without a device.
        while (BTService.btServiceStarted & BTService.userActivated) {
            if (BTdeviceReceiver.discoveryFinishedNoDevice) {
                disableANDsleep();
                if (BTService.userActivated) {
                    enableANDstartDiscovery();
                }
            }
        }

    }

    private void disableANDsleep(){
        BTStreamThread.TimerT.interrupt();
        BTStreamThread.timerON=false;
        retryCount=0;
        boolean connectionEstablished = false;

        // Up to 19 rounds, one second apart, with an early exit. If the first round disables the
        // adapter, the second sees it off, sets 20, increments to 21 and leaves.
        while ((retryCount<19)) {
                try{

                    if (!MainActivity.keepBTon & (mmAdapter.isEnabled() & !connectionEstablished)) {
                        mmAdapter.disable();
                        Thread t = new Thread() {
                            public void run() {
                                Message msg = Message.obtain(uiThreadHandler2);
                                msg.obj = "deactivating Bluetooth";
                                uiThreadHandler2 = MainActivity.uiThreadHandler;
                                uiThreadHandler2.sendMessage(msg);
                            }
                        };
                        t.start();
                        Thread.sleep(1000);


                    } else {
                        retryCount = 20;
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retryCount=retryCount+1;
            }
            try {
                // This pause runs whatever the disable loop achieved.
                Thread.sleep(k_Connection_Retry_Wait_Time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }



    private void enableANDstartDiscovery(){
        retryCount=0;
        // When the adapter stays off, each round calls enable and sleeps a second, so the loop
        // gives up after 19 rounds, about 19 seconds.
        while (retryCount<19) {
            try {
                if (!mmAdapter.isEnabled() & BTService.userActivated) {
                    mmAdapter.enable();
                    Thread t = new Thread() {
                        public void run() {
                            Message msg = Message.obtain(uiThreadHandler2);
                            msg.obj = "activating Bluetooth";
                            uiThreadHandler2 = MainActivity.uiThreadHandler;
                            uiThreadHandler2.sendMessage(msg);
                        }
                    };
                    t.start();
                    Thread.sleep(1000);
                }
                // Re-checks isEnabled, so discovery can start in the same round once the enable
                // has completed during the one-second sleep.
                if (!mmAdapter.isDiscovering() & mmAdapter.isEnabled() & BTService.userActivated) {
                    mmAdapter.startDiscovery();
                    Thread t = new Thread() {
                        public void run() {
                            Message msg = Message.obtain(uiThreadHandler2);
                            msg.obj = "searching for OBD Bluetooth adapter...";
                            uiThreadHandler2 = MainActivity.uiThreadHandler;
                            uiThreadHandler2.sendMessage(msg);
                        }
                    };
                    t.start();
                    retryCount = 20;
                    Thread.sleep(1000);

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        retryCount=retryCount+1;
        }
    }

    private boolean checkIfConnected (){
        boolean constate=false;
        // True when any of the headset, A2DP or health profiles is connected; | evaluates all
        // three queries.
        constate = ((mmAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)
                |(mmAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)
                |(mmAdapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTED));
        return constate;
    }

    public void pairDevice(BluetoothDevice device) {
        BTService.hapticNotification();
        try {
            // createBond is looked up and invoked reflectively; any failure is printed and not
            // rethrown.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unpairingAll() {
        // Each bonded device gets removeBond; an empty set skips the loop.
        Set<BluetoothDevice> pairedDevices = mmAdapter.getBondedDevices();

        if(pairedDevices.size() > 0)
        {
            for(BluetoothDevice device : pairedDevices)
            {
                 unpairDevice(device);
            }
        }
    }}
