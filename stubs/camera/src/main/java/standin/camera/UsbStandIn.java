/*
 * Stand-in cameras, written for this project: a USB device that a stand-in plays, as Robolectric's
 * UsbManager lists it (ShadowUsbManager.addOrUpdateUsbDevice). The registry here lets the
 * stand-in's shadows of UsbManager and UsbDeviceConnection find, from a UsbDevice, which stand-in
 * answers its transfers and permission requests.
 */
package standin.camera;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class UsbStandIn {
    private static final Map<String, UsbStandIn> ATTACHED = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ADDRESS = new AtomicInteger(2);

    public final UsbDevice device;
    /** What the user answers when the system asks whether the app may use the device. */
    public volatile boolean userAllows = true;

    protected UsbStandIn(UsbDevice device) {
        this.device = device;
    }

    static UsbStandIn find(UsbDevice device) {
        return device == null ? null : ATTACHED.get(device.getDeviceName());
    }

    /** Plugs the device in: the UsbManager lists it, with the app holding permission or not. */
    public void attach(boolean permission) {
        ATTACHED.put(device.getDeviceName(), this);
        Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(device, permission);
    }

    public void detach() {
        Shadows.shadowOf(usbManager()).removeUsbDevice(device);
        ATTACHED.remove(device.getDeviceName());
    }

    /** Unplugs every stand-in. */
    public static void detachAll() {
        for (UsbStandIn standIn : ATTACHED.values()) standIn.detach();
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** One transfer on one of the device's endpoints; the number of bytes moved, or -1 as on a timeout. */
    abstract int transfer(Object connection, UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout);

    /** A device with one configuration holding one interface with the given endpoints. */
    static UsbDevice build(int vendorId, int productId, String manufacturer, String product, String serial,
                           int interfaceClass, UsbEndpoint... endpoints) {
        String name = String.format(Locale.ROOT, "/dev/bus/usb/001/%03d", NEXT_ADDRESS.getAndIncrement());
        UsbInterface usbInterface = new UsbInterface(0, 0, product, interfaceClass, 1, 1);
        usbInterface.setEndpoints(endpoints);
        UsbConfiguration configuration = new UsbConfiguration(1, product, 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.00",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }
}
