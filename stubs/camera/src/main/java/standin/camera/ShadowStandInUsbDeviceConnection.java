/*
 * Stand-in cameras, written for this project: Robolectric's UsbDeviceConnection shadow, except
 * that on a connection to a stand-in device (UsbStandIn) claiming an interface succeeds and every
 * bulk or interrupt transfer goes to the stand-in. Registered for all tests in
 * src/test/resources/robolectric.properties.
 */
package standin.camera;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbDeviceConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection realConnection;

    private UsbStandIn standIn() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return UsbStandIn.find(device);
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return standIn() != null || super.claimInterface(usbInterface, force);
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return standIn() != null || super.releaseInterface(usbInterface);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbStandIn standIn = standIn();
        return standIn != null ? standIn.transfer(realConnection, endpoint, buffer, 0, length, timeout)
                : super.bulkTransfer(endpoint, buffer, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbStandIn standIn = standIn();
        return standIn != null ? standIn.transfer(realConnection, endpoint, buffer, offset, length, timeout)
                : super.bulkTransfer(endpoint, buffer, offset, length, timeout);
    }
}
