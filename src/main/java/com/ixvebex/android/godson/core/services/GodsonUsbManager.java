package com.ixvebex.android.godson.core.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.ixvebex.android.godson.core.constants.enums.Nounce;
import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.event.UsbConnectivityChangeEvent;
import com.ixvebex.android.godson.core.event.UsbDeviceAttachedEvent;
import com.ixvebex.android.godson.core.event.UsbDeviceDetachedEvent;
import com.ixvebex.android.godson.core.infrastructure.CoreEventQueue;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;
import com.ixvebex.android.godson.core.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages USB connection status. The manager is started on construction.
 * Firstly, it will search and find the compatible device,
 * and then request permission for it. After permission granted, it publishes
 * connectivity change event.
 */
public class GodsonUsbManager extends BaseCoreManager {
    // Indicates the connection status of USB device.
    public enum UsbConnectionStatus {
        // Is connecting to a device, the physical and low level connection is established.
        CONNECTING,
        // No valid connection
        NOT_CONNECT,
        // Connection is disconnected
        DISCONNECTED,
        // Permission is requested.
        REQUESTING_PERMISSION,
        // Permission is granted
        PERMISSION_GRANTED,
        // Permission is rejected
        PERMISSION_REJECTED,
        // USB is powered off.
        POWER_OFF,
        // Connection is ok.
        OK,
        // Connection failed, though permission may granted.
        CONNECT_FAILED,
        // Error
        ERROR
    }

    private static final String TAG = GodsonUsbManager.class.getSimpleName();

    /**
     * Static, so every instance of this manager publishes into and reads from this one queue.
     */
    private final static CoreEventQueue eventQueue = new CoreEventQueue();

    //usb manager
    private BroadcastReceiver mUsbEventReceiver;
    /**
     * This action is used both for the permission PendingIntent and for the receiver's filter, so
     * the two must stay equal or permission results are never received.
     */
    private final static String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    /**
     * Compared exactly, case included, against the device product name to tell a charger from a
     * camera.
     */
    private final static String USB_CHARGER_PRODUCT_NAME = "USB Charger";

    // Active usb device, which is connected successfully.
    private UsbDevice activeDevice = null;
    // Attached USB device. This is used to remember a device that was attached,
    // so that next connect request won't scan all devices again.
    private UsbDevice attachedDevice = null;
    // Requesting permission usb device.
    private UsbDevice requestingPermissionDevice = null;
    // Keep the USB connection status.
    private UsbConnectionStatus status = UsbConnectionStatus.NOT_CONNECT;

    public GodsonUsbManager(Context context) {
        super(context);
        start();
    }

    /**
     * Starts usb manager. This manager must be started before
     * any usage.
     */
    private void start() {
        // Reset
        setActiveDevice(null);

        // start() can find an earlier receiver still set. It is unregistered first so the same
        // manager never holds two registrations; a failure is only logged and the field is
        // overwritten below.
        if (mUsbEventReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(mUsbEventReceiver);
                mUsbEventReceiver = null;
            } catch (Exception ex) {
                CoreLog.w(TAG, "failed to unregister receiver.");
            }
        }

        // Register receiver to listen to USB events
        mUsbEventReceiver = new UsbEventBroadcastReceiver();
        registerUsbEventReceiver();
    }

    /**
     * Stops usb manager.
     */
    public void stop() {
        // Nulling the field afterwards makes a second stop() a no-op.
        unregisterUsbEventReceiver();
        mUsbEventReceiver = null;

        setActiveDevice(null);
    }

    public UsbConnectionStatus getStatus() {
        return status;
    }

    /**
     * An event is published only on a real change, so setting the same status twice publishes
     * nothing.
     */
    private synchronized void setStatus(UsbConnectionStatus value) {
        UsbConnectionStatus lastStatus = this.status;
        this.status = value;
        if (value != lastStatus) {
            CoreLog.i(TAG, "setStatus:" + lastStatus + " -> " + value);
            // Publishes connectivity change event
            eventQueue.publishEvent(new UsbConnectivityChangeEvent(lastStatus, value));
        }
    }

    /**
     * Requests permission, used in application level.
     * This method is non-block.
     *
     * @return true if a device was found and permission was requested
     */
    public boolean requestPermission() {
        // Devices are tried in this order: the active device, then the last attached one, then a
        // scan.
        synchronized (this) {
            UsbDevice usbDevice = activeDevice;
            if (usbDevice == null) {
                usbDevice = attachedDevice;
                if (usbDevice == null) {
                    usbDevice = lookupCompatibleDevice();
                }
            }

            if (usbDevice != null) {
                // There is a device, request permission
                requestUsbPermission(usbDevice);
                return true;
            }
            return false;
        }
    }

    /**
     * Validates and returns active device. If an active device does not
     * have permission, a permission request will send, and return null.
     *
     * @return the active device, or null if none is usable yet
     */
    public UsbDevice getActiveDevice() {
        // A device that has lost permission is dropped and permission is requested again. The
        // caller gets null and must call again after the permission result arrives.
        synchronized (this) {
            if (activeDevice != null) {
                // check permission
                if (getUsbManager().hasPermission(activeDevice)) {
                    return activeDevice;
                } else {
                    // Do not have permission, ask for permission
                    // Request for new permission.
                    UsbDevice device = activeDevice;
                    setActiveDevice(null);
                    requestUsbPermission(device); // Will change status to requesting permission
                    return null;
                }
            }

            // Lookup compatible device.
            UsbDevice compatibleDevice = lookupCompatibleDevice();
            if (compatibleDevice == null) {
                return null;
            }

            // A charger sets POWER_OFF, which also makes connect() refuse to open anything until
            // another status replaces it.
            if (USB_CHARGER_PRODUCT_NAME.equals(compatibleDevice.getProductName())) {
                // USB Charger
                setStatus(UsbConnectionStatus.POWER_OFF);
                return null;
            }

            // Found a tentative device, check permission
            if (getUsbManager().hasPermission(compatibleDevice)) {
                // Keeps OK from falling back to PERMISSION_GRANTED when a connected device is
                // looked up again.
                if (status != UsbConnectionStatus.PERMISSION_GRANTED && status != UsbConnectionStatus.OK) {
                    setStatus(UsbConnectionStatus.PERMISSION_GRANTED);
                }
                setActiveDevice(compatibleDevice);
                return compatibleDevice;
            }

            // Request permission
            requestUsbPermission(compatibleDevice);
            return null;
        }
    }

    /**
     * Sets active device.
     */
    private void setActiveDevice(UsbDevice device) {
        // Re-entrant when reached from the synchronized public methods, since Java monitors are
        // re-entrant.
        synchronized (this) {
            activeDevice = device;
        }
    }

    /**
     * Sets attached device.
     */
    private void setAttachedDevice(UsbDevice device) {
        // Not protected
        attachedDevice = device;
    }

    /**
     * Requests usb permission from system.
     */
    private void requestUsbPermission(UsbDevice usbDevice) {
        // The status changes before the system dialog shows, so listeners see
        // REQUESTING_PERMISSION even if the user answers quickly.
        setStatus(UsbConnectionStatus.REQUESTING_PERMISSION);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(ACTION_USB_PERMISSION).setPackage(getApplicationContext().getPackageName()), PendingIntent.FLAG_MUTABLE);

        // System will create a dialog to ask permission from user.
        getUsbManager().requestPermission(usbDevice, pi);
        // The permission result is matched against this field; results for any other device are
        // ignored.
        requestingPermissionDevice = usbDevice;
    }


    /**
     * Returns null without touching the status when the device is null or the status is POWER_OFF.
     * Otherwise the status becomes OK or CONNECT_FAILED.
     */
    public UsbDeviceConnection connect(UsbDevice usbDevice) {
        if (usbDevice != null && status != UsbConnectionStatus.POWER_OFF) {
            UsbDeviceConnection connection = getUsbManager().openDevice(usbDevice);
            if (connection == null) {
                CoreLog.e(TAG, "Failed to open UsbDevice(" + usbDevice + "), connection failed!");
                // Connect failed
                setStatus(UsbConnectionStatus.CONNECT_FAILED);
            } else {
                setStatus(UsbConnectionStatus.OK);
            }
            return connection;
        }
        return null;
    }

    /**
     * Get next event, used in application level.
     * It returns immediately if no event in queue.
     *
     * @return the next event, or null if there are no more events.
     */
    public ICoreEvent getEvent() {
        // Returns at once; null means the queue is empty.
        synchronized (eventQueue) {
            return eventQueue.pollNextEvent();
        }
    }

    /**
     * Retrieves a UsbManager instance.
     */
    private UsbManager getUsbManager() {
        return (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Finds compatible device
     *
     * @return the attached device, a device of a known vendor, the first device, or null
     */
    private UsbDevice lookupCompatibleDevice() {
        // The attached device wins even when its vendor is not one of those listed below.
        if (attachedDevice != null) {
            // Already found a tentative device, use it.
            return attachedDevice;
        }

        UsbManager usbManager = getUsbManager();
        // Get the list of attached devices
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        // With several matching devices, the pick follows HashMap iteration order, which is
        // unspecified.
        for (Map.Entry<String, UsbDevice> device : deviceList.entrySet()) {
            UsbDevice usbDevice = device.getValue();

            if (usbDevice.getVendorId() == 0x04A9    //Canon : CanonVendorId
                    || usbDevice.getVendorId() == 0x04B0  //Nikon : NikonVendorId
                    || usbDevice.getVendorId() == 0x054C) //Sony Corporation : SONY USB VENDOR ID
            {//Compatible device found!
                return usbDevice;//try to detect and use it !
            }
        }

        // Cannot found by vendor id, found the first one.
        for (Map.Entry<String, UsbDevice> device : deviceList.entrySet()) {
            UsbDevice usbDevice = device.getValue();
            return usbDevice;
        }

        // Reached only when no USB device is attached.
        return null;
    }

    private void registerUsbEventReceiver() {
        Context context = this.getApplicationContext();
        IntentFilter filterUsbHost = new IntentFilter();
        filterUsbHost.addAction(ACTION_USB_PERMISSION);
        filterUsbHost.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filterUsbHost.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Registered on the application context, so events keep arriving until stop().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mUsbEventReceiver, filterUsbHost, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mUsbEventReceiver, filterUsbHost);
        }
    }

    private void unregisterUsbEventReceiver() {

        try {
            if (mUsbEventReceiver != null) {
                Context context = getApplicationContext();
                context.unregisterReceiver(mUsbEventReceiver);
            }
        } catch (Exception ex) {
            CoreLog.w(TAG, "Failed to unregister receiver.", ex);
        }
    }

    /**
     * Event receiver for detecting USB connection status.
     */
    private class UsbEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                CoreLog.i(TAG, LogDisplayUtil.getDeviceInfo(device) + " ATTACHED");
                setAttachedDevice(device);
                // Clearing the active device makes the next getActiveDevice() check permission
                // again for the new device.
                setActiveDevice(null); // Reset active device waiting for requesting permission.

                // The status-change event is queued before the attached event.
                setStatus(UsbConnectionStatus.CONNECTING);

                eventQueue.publishEvent(new UsbDeviceAttachedEvent());
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                CoreLog.i(TAG, Nounce.USB_DEVICE.english() + " DETACHED, run on main:" + ThreadUtil.isRunningOnMainThread());
                // Both devices are cleared whichever device was detached.
                setAttachedDevice(null);
                setActiveDevice(null);

                setStatus(UsbConnectionStatus.DISCONNECTED);
                eventQueue.publishEvent(new UsbDeviceDetachedEvent());
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    if(device.equals(requestingPermissionDevice)) {
                        // A missing extra counts as denied. The check below then keeps a denial
                        // from overriding a permission the device already holds.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            CoreLog.i(TAG, LogDisplayUtil.getDeviceInfo(device) + " USB Permission granted!");
                            // A device that is already connected is not moved back to
                            // PERMISSION_GRANTED.
                            if (status != UsbConnectionStatus.OK) {
                                CoreLog.i(TAG, "SERVICE BROADCAST UsbConnectionStatus.PERMISSION_GRANTED");
                                setStatus(UsbConnectionStatus.PERMISSION_GRANTED);
                            }
                        } else {
                            // Permission not granted by this result, check the current state
                            UsbManager usbMgr = getUsbManager();
                            if (!usbMgr.hasPermission(device)) {
                                CoreLog.i(TAG, LogDisplayUtil.getDeviceInfo(device) + " USB Permission not granted.");
                                setStatus(UsbConnectionStatus.PERMISSION_REJECTED);
                            } else {
                                CoreLog.w(TAG, LogDisplayUtil.getDeviceInfo(device) + " USB Permission already granted.");
                            }
                        }
                    }
                } else {
                    CoreLog.w(TAG, "No usb device with permission.");
                }
            } else {
                CoreLog.i(TAG, "Unknown usb action:" + action);
            }
        }
    }
}
