// Stand-in for libaums' UsbFileInputStream, written for this project: reads a card file (see
// UsbMassStorageDevice) from disk.
package com.github.mjdev.libaums.fs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;

public class UsbFileInputStream extends FilterInputStream {
    public UsbFileInputStream(UsbFile usbFile) throws FileNotFoundException {
        super(new FileInputStream(usbFile.file));
    }
}
