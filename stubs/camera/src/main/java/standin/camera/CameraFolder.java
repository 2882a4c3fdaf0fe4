/*
 * Stand-in cameras, written for this project: the memory card of a stand-in camera, which is a
 * folder on disk (all its files, in sub-folders too, e.g. DCIM/100CANON/IMG_0001.JPG). Each file
 * is a PTP object with a handle given in the order the camera first sees it (the files there at
 * the start by name), on the card's one storage. A file whose owner may not write it is a
 * protected object. scan() tells which files came and went since the last look, as a camera
 * notices new shots, and which became protected, as the user rating a photo on the camera.
 */
package standin.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class CameraFolder {
    public static final int STORAGE_ID = 0x00010001;
    private static final int THUMB_SIZE = 160;

    public final File dir;
    private final Vendor vendor;
    private final Map<String, PtpObject> byPath = new LinkedHashMap<>();
    private final Map<Long, PtpObject> byHandle = new LinkedHashMap<>();
    private long nextHandle = 1;

    public CameraFolder(File dir, Vendor vendor) {
        this.dir = dir;
        this.vendor = vendor;
        scan();
    }

    /** One file on the card as a PTP object. */
    public final class PtpObject {
        public final long handle;
        public final File file;
        public final int format;
        private byte[] thumbnail;
        private int[] size;
        private boolean wasProtected;

        PtpObject(long handle, File file) {
            this.handle = handle;
            this.file = file;
            this.format = vendor.formatOf(file.getName());
            this.wasProtected = isProtected();
        }

        public boolean isProtected() {
            try {
                return !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
            } catch (IOException | UnsupportedOperationException e) {
                return !file.canWrite();
            }
        }

        boolean isVideo() {
            return format == vendor.videoFormat;
        }

        /** Width and height of a photo, or zeros where it can't be read. */
        synchronized int[] imageSize() {
            if (size == null) {
                size = new int[2];
                if (!isVideo()) {
                    try {
                        int[] raw = tiffTags(file, 256, 257);
                        BufferedImage image = raw[0] > 0 ? null : ImageIO.read(file);
                        size = image != null ? new int[]{image.getWidth(), image.getHeight()} : raw;
                    } catch (IOException ignored) {
                    }
                }
            }
            return size;
        }

        /** A JPEG 160 pixels on its longer side, or null where the camera has none. */
        synchronized byte[] thumbnail() {
            if (thumbnail == null) {
                try {
                    BufferedImage image = isVideo() ? firstFrame(file) : preview(file);
                    if (image == null) return null;
                    double scale = (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight());
                    int w = Math.max(1, (int) (image.getWidth() * scale));
                    int h = Math.max(1, (int) (image.getHeight() * scale));
                    BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    small.getGraphics().drawImage(image.getScaledInstance(w, h, java.awt.Image.SCALE_FAST), 0, 0, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(small, "jpg", out);
                    thumbnail = out.toByteArray();
                } catch (IOException e) {
                    return null;
                }
            }
            return thumbnail;
        }

        public byte[] read(long offset, int length) throws IOException {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                long available = Math.max(0, in.length() - offset);
                byte[] data = new byte[(int) Math.min(length, available)];
                in.seek(offset);
                in.readFully(data);
                return data;
            }
        }

        /** The ObjectInfo dataset (PTP 1.0, 5.5.2). */
        byte[] objectInfo() {
            byte[] thumb = thumbnail();
            int[] image = imageSize();
            String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT).format(new Date(file.lastModified()));
            return new Dataset()
                    .u32(STORAGE_ID).u16(format).u16(isProtected() ? 1 : 0).u32(file.length())
                    .u16(thumb == null ? 0 : 0x3808).u32(thumb == null ? 0 : thumb.length)
                    .u32(thumb == null ? 0 : THUMB_SIZE).u32(thumb == null ? 0 : THUMB_SIZE * 3 / 4)
                    .u32(image[0]).u32(image[1]).u32(image[0] > 0 ? 24 : 0)
                    .u32(0).u16(0).u32(0).u32(0)
                    .string(file.getName()).string(date).string(date).string("")
                    .bytes();
        }
    }

    /** Files added, removed and write-protected (rated) since the last scan. */
    public static final class Changes {
        public final List<PtpObject> added = new ArrayList<>();
        public final List<PtpObject> removed = new ArrayList<>();
        public final List<PtpObject> rated = new ArrayList<>();
    }

    public synchronized Changes scan() {
        Changes changes = new Changes();
        List<File> files = new ArrayList<>();
        list(dir, files);
        Map<String, PtpObject> seen = new LinkedHashMap<>();
        for (File file : files) {
            PtpObject object = byPath.get(file.getPath());
            if (object == null) {
                object = new PtpObject(nextHandle++, file);
                byHandle.put(object.handle, object);
                changes.added.add(object);
            } else if (object.wasProtected != object.isProtected()) {
                object.wasProtected = !object.wasProtected;
                if (object.wasProtected) changes.rated.add(object);
            }
            seen.put(file.getPath(), object);
        }
        for (PtpObject object : byPath.values()) {
            if (!seen.containsKey(object.file.getPath())) {
                byHandle.remove(object.handle);
                changes.removed.add(object);
            }
        }
        byPath.clear();
        byPath.putAll(seen);
        return changes;
    }

    private static void list(File folder, List<File> into) {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                list(file, into);
            } else {
                into.add(file);
            }
        }
    }

    public synchronized PtpObject get(long handle) {
        return byHandle.get(handle);
    }

    public synchronized PtpObject byName(String name) {
        for (PtpObject object : byHandle.values()) {
            if (object.file.getName().equals(name)) return object;
        }
        return null;
    }

    public synchronized List<PtpObject> objects() {
        return new ArrayList<>(byHandle.values());
    }

    /** The photo itself, or the JPEG preview a RAW (TIFF inside) carries. */
    private static BufferedImage preview(File file) throws IOException {
        int[] jpeg = tiffTags(file, 513, 514);
        if (jpeg[1] == 0) return ImageIO.read(file);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[jpeg[1]];
            in.seek(jpeg[0]);
            in.readFully(data);
            return ImageIO.read(new ByteArrayInputStream(data));
        }
    }

    /** The values of single SHORT or LONG TIFF tags, looked for in each IFD; zeros for a file that is no TIFF. */
    static int[] tiffTags(File file, int... tags) throws IOException {
        int[] values = new int[tags.length];
        byte[] data = Files.readAllBytes(file.toPath());
        if (data.length < 8 || data[0] != data[1] || (data[0] != 'I' && data[0] != 'M')) return values;
        ByteBuffer b = ByteBuffer.wrap(data).order(data[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        try {
            for (int ifd = b.getInt(4); ifd > 0; ifd = b.getInt(ifd + 2 + 12 * (b.getShort(ifd) & 0xFFFF))) {
                for (int i = 0, n = b.getShort(ifd) & 0xFFFF; i < n; i++) {
                    int entry = ifd + 2 + 12 * i;
                    int tag = b.getShort(entry) & 0xFFFF;
                    int value = b.getShort(entry + 2) == 3 ? b.getShort(entry + 8) & 0xFFFF : b.getInt(entry + 8);
                    for (int t = 0; t < tags.length; t++) {
                        if (tags[t] == tag && values[t] == 0) values[t] = value;
                    }
                }
            }
        } catch (IndexOutOfBoundsException truncated) {
            // what was read so far
        }
        return values;
    }

    private static BufferedImage firstFrame(File video) throws IOException {
        File frame = File.createTempFile("standin-frame-", ".jpg");
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.getPath(),
                    "-frames:v", "1", frame.getPath()).redirectErrorStream(true).start();
            String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new IOException("ffmpeg failed: " + log);
            return ImageIO.read(frame);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            frame.delete();
        }
    }
}
