/*
 * Stand-in cameras, written for this project: a USB card reader, a mass-storage device (interface
 * class 8) with a bulk-in and a bulk-out endpoint. The card in it is a folder, which the libaums
 * stand-in (stubs/libs/com/github/mjdev/libaums) reads from the system property
 * godson.cardreader.dir; this device only makes the UsbManager list a reader. Its endpoints carry
 * nothing (libaums would speak SCSI over them).
 */
package standin.camera;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;

import java.io.File;

public final class UsbCardReader extends UsbStandIn {
    public static final String CARD_DIR_PROPERTY = "godson.cardreader.dir";

    public final File card;

    public UsbCardReader(File card) {
        super(build(0x05E3, 0x0751, "Generic", "USB3.0 Card Reader", "000000001532", UsbConstants.USB_CLASS_MASS_STORAGE,
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)));
        this.card = card;
    }

    /**
     * The start command's hook (-Dgodson.attach=standin.camera.UsbCardReader): plugs in a reader whose
     * card is -Dgodson.cardreader.dir (sample photos are made there when it holds none); the user
     * allows the app to use it.
     */
    public static void attach(android.content.Context context) throws java.io.IOException {
        new UsbCardReader(SampleFiles.runFolder(CARD_DIR_PROPERTY, Vendor.CANON)).attach(false);
    }

    @Override
    public void attach(boolean permission) {
        System.setProperty(CARD_DIR_PROPERTY, card.getAbsolutePath());
        super.attach(permission);
    }

    @Override
    int transfer(Object connection, UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        return -1;
    }
}
