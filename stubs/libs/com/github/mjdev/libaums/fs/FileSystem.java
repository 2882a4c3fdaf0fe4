// Stand-in for libaums' FileSystem, written for this project: the file system of a card folder
// (see UsbMassStorageDevice); its capacity is that of the disk holding the folder.
package com.github.mjdev.libaums.fs;

import java.io.File;

public class FileSystem {
    private final File root;

    public FileSystem(File root) {
        this.root = root;
    }

    public long getCapacity() {
        return root.getTotalSpace();
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root, root);
    }
}
