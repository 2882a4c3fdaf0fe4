/*
 * Stand-in cameras, written for this project: Robolectric's UsbManager shadow, plus the system's
 * side of a permission request for a stand-in device: the user answers the dialog (the stand-in's
 * userAllows), the system records the answer and sends the app's PendingIntent, filling in
 * EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED (which an immutable PendingIntent drops, as on a
 * device). Requests for other devices get no answer, as with Robolectric's own shadow.
 * Registered for all tests in src/test/resources/robolectric.properties.
 */
package standin.camera;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowStandInUsbManager extends ShadowUsbManager {
    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        UsbStandIn standIn = UsbStandIn.find(device);
        if (standIn == null || pi == null) return;
        boolean granted = standIn.userAllows;
        if (granted) grantPermission(device);
        Intent answer = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            pi.send(RuntimeEnvironment.getApplication(), 0, answer);
        } catch (PendingIntent.CanceledException ignored) {
            // The app no longer waits for the answer.
        }
    }
}
