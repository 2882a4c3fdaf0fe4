/*
 * Stand-in for libaums' UsbMassStorageDevice, written for this project. The card in the reader is
 * a folder on disk, named by the system property godson.cardreader.dir; that folder is the card's
 * only partition and its content is the partition's root directory (e.g. DCIM/100CANON/IMG_0001.JPG).
 * getMassStorageDevices returns one device when the property names an existing folder and the
 * UsbManager lists an attached USB device of the mass-storage class (on the device or on one of
 * its interfaces), else none.
 */
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;

public class UsbMassStorageDevice {
    private static final String CARD_DIR_PROPERTY = "godson.cardreader.dir";

    private final File cardDir;
    private final UsbDevice usbDevice;
    private Partition[] partitions = new Partition[0];

    private UsbMassStorageDevice(File cardDir, UsbDevice usbDevice) {
        this.cardDir = cardDir;
        this.usbDevice = usbDevice;
    }

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        String dir = System.getProperty(CARD_DIR_PROPERTY);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (dir == null || !new File(dir).isDirectory() || usbManager == null) {
            return new UsbMassStorageDevice[0];
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (isMassStorage(device)) {
                return new UsbMassStorageDevice[]{new UsbMassStorageDevice(new File(dir), device)};
            }
        }
        return new UsbMassStorageDevice[0];
    }

    private static boolean isMassStorage(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }
        }
        return false;
    }

    public void init() throws IOException {
        if (!cardDir.isDirectory()) {
            throw new IOException("Card folder not found: " + cardDir);
        }
        partitions = new Partition[]{new Partition(new FileSystem(cardDir))};
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public Partition[] getPartitions() {
        return partitions;
    }

    public void close() {
        partitions = new Partition[0];
    }

    @Override
    public String toString() {
        return "UsbMassStorageDevice(" + cardDir + ")";
    }
}
