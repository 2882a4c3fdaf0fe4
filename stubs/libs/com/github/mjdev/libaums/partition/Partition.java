// Stand-in for libaums' Partition, written for this project: one partition of the card folder
// (see UsbMassStorageDevice).
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

public class Partition {
    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
