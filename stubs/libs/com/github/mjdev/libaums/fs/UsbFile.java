// Stand-in for libaums' UsbFile, written for this project: a file or folder of a card folder (see
// UsbMassStorageDevice). Paths are given from the partition's root, e.g. "/DCIM/IMG_0001.JPG".
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Comparator;

public class UsbFile {
    final File file;
    private final File root;

    UsbFile(File file, File root) {
        this.file = file;
        this.root = root;
    }

    public String getName() {
        return file.equals(root) ? "" : file.getName();
    }

    public String getAbsolutePath() {
        return "/" + root.toURI().relativize(file.toURI()).getPath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public UsbFile[] listFiles() throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + getAbsolutePath());
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        UsbFile[] result = new UsbFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new UsbFile(files[i], root);
        }
        return result;
    }

    public long getLength() {
        return file.length();
    }

    /** Creation time in milliseconds; the last-modified time where the disk keeps none. */
    public long createdAt() {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException e) {
            return file.lastModified();
        }
    }
}
