/*
 * Stand-in cameras, written for this project: the sample photos a stand-in camera's folder holds
 * for a run, made at run time: a JPEG (javax.imageio, with a comment segment naming it), a small
 * TIFF-based RAW (sensor data and a JPEG preview, as CR2/NEF/ARW files are TIFF inside; its
 * ImageDescription names it) and a short MP4 (the ffmpeg program). Each kind is made once per JVM
 * and copied.
 */
package standin.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class SampleFiles {
    private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();

    private SampleFiles() {
    }

    /**
     * Writes IMG_0001.JPG, IMG_0002.JPG, a RAW with the vendor's extension (IMG_0003.CR2 for Canon)
     * and MVI_0004.MP4 into folder, and returns them in that order.
     */
    public static List<File> fill(File folder, Vendor vendor) {
        List<File> files = new ArrayList<>();
        files.add(jpeg(new File(folder, "IMG_0001.JPG"), 1));
        files.add(jpeg(new File(folder, "IMG_0002.JPG"), 2));
        files.add(raw(new File(folder, "IMG_0003." + vendor.rawExtension)));
        files.add(video(new File(folder, "MVI_0004.MP4")));
        return files;
    }

    /**
     * The folder a stand-in run on its own serves: the one the system property named by property
     * gives (-Dgodson.camera.dir, -Dgodson.cardreader.dir), else a new temporary one, which the
     * property then names; sample photos of the vendor are made there when it holds none.
     */
    public static File runFolder(String property, Vendor vendor) throws IOException {
        String dirName = System.getProperty(property);
        File dir = dirName != null ? new File(dirName) : Files.createTempDirectory("camera").toFile();
        System.setProperty(property, dir.getAbsolutePath());
        File[] present = dir.listFiles();
        if (present == null || present.length == 0) fill(dir, vendor);
        return dir;
    }

    /** A 320x240 JPEG; variant changes its colours, so two variants are two different photos. */
    public static File jpeg(File file, int variant) {
        return write(file, MADE.computeIfAbsent("jpeg" + variant, k -> makeJpeg(320, 240, variant)));
    }

    public static File raw(File file) {
        return write(file, MADE.computeIfAbsent("raw", k -> makeRaw(96, 64)));
    }

    /** Half a second of noise at 320x240, about 600 KB: more than one 500 KiB part. */
    public static File video(File file) {
        return write(file, MADE.computeIfAbsent("mp4", k -> makeMp4()));
    }

    static byte[] makeJpeg(int width, int height, int variant) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = x * 255 / width;
                int g = y * 255 / height;
                int b = (variant * 97 + (x ^ y)) & 0xFF;
                image.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] jpeg = out.toByteArray();
        // A COM segment right after SOI names the file.
        byte[] text = ("Sample photo " + variant + " made by the camera stand-in for a test run")
                .getBytes(StandardCharsets.US_ASCII);
        ByteBuffer result = ByteBuffer.allocate(jpeg.length + 4 + text.length);
        result.put(jpeg, 0, 2).put((byte) 0xFF).put((byte) 0xFE).putShort((short) (text.length + 2)).put(text);
        result.put(jpeg, 2, jpeg.length - 2);
        return result.array();
    }

    /**
     * A RAW as cameras write them, TIFF inside: IFD0 holds the sensor's data (16-bit samples of an
     * RGGB colour filter array, uncompressed), with Make and an ImageDescription naming the file;
     * IFD1 holds a 160x120 JPEG preview (JPEGInterchangeFormat), as EXIF's thumbnail IFD does.
     * Image decoders take it for what it is, not a picture they can show.
     */
    static byte[] makeRaw(int width, int height) {
        byte[] description = "Sample RAW made by the camera stand-in for a test run\0".getBytes(StandardCharsets.US_ASCII);
        byte[] make = "Stand-in\0".getBytes(StandardCharsets.US_ASCII);
        byte[] preview = makeJpeg(160, 120, 3);
        int rawEntries = 14;
        int previewEntries = 4;
        int ifd1 = 8 + 2 + rawEntries * 12 + 4;
        int descOffset = ifd1 + 2 + previewEntries * 12 + 4;
        int makeOffset = descOffset + description.length;
        int previewOffset = makeOffset + make.length;
        int stripOffset = previewOffset + preview.length;
        int stripSize = width * height * 2;
        ByteBuffer b = ByteBuffer.allocate(stripOffset + stripSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        b.putShort((short) rawEntries);
        entry(b, 254, 4, 1, 0);                           // NewSubfileType: the main image
        entry(b, 256, 4, 1, width);                       // ImageWidth
        entry(b, 257, 4, 1, height);                      // ImageLength
        entry(b, 258, 3, 1, 16);                          // BitsPerSample
        entry(b, 259, 3, 1, 1);                           // Compression: none
        entry(b, 262, 3, 1, 32803);                       // PhotometricInterpretation: CFA
        entry(b, 270, 2, description.length, descOffset); // ImageDescription
        entry(b, 271, 2, make.length, makeOffset);        // Make
        entry(b, 273, 4, 1, stripOffset);                 // StripOffsets
        entry(b, 277, 3, 1, 1);                           // SamplesPerPixel
        entry(b, 278, 4, 1, height);                      // RowsPerStrip
        entry(b, 279, 4, 1, stripSize);                   // StripByteCounts
        b.putShort((short) 33421).putShort((short) 3).putInt(2).putShort((short) 2).putShort((short) 2); // CFARepeatPatternDim
        b.putShort((short) 33422).putShort((short) 1).putInt(4).put(new byte[]{0, 1, 1, 2});             // CFAPattern: RGGB
        b.putInt(ifd1);
        b.putShort((short) previewEntries);
        entry(b, 254, 4, 1, 1);                           // NewSubfileType: reduced image
        entry(b, 259, 3, 1, 6);                           // Compression: JPEG
        entry(b, 513, 4, 1, previewOffset);               // JPEGInterchangeFormat
        entry(b, 514, 4, 1, preview.length);              // JPEGInterchangeFormatLength
        b.putInt(0);
        b.put(description).put(make).put(preview);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                b.putShort((short) ((x * 4095 / width + y * 4095 / height) / 2));
            }
        }
        return b.array();
    }

    private static void entry(ByteBuffer b, int tag, int type, int count, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3 && count == 1) {
            b.putShort((short) value).putShort((short) 0);
        } else {
            b.putInt(value);
        }
    }

    static byte[] makeMp4() {
        try {
            File out = File.createTempFile("standin-", ".mp4");
            try {
                Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                        "-i", "nullsrc=s=320x240:r=25:d=0.5,geq=lum='random(1)*255':cb=128:cr=128",
                        "-c:v", "mpeg4", "-q:v", "8", "-pix_fmt", "yuv420p",
                        "-metadata", "comment=Sample video made by the camera stand-in for a test run",
                        "-movflags", "+faststart", out.getPath())
                        .redirectErrorStream(true).start();
                String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (process.waitFor() != 0) {
                    throw new IOException("ffmpeg failed: " + log);
                }
                return Files.readAllBytes(out.toPath());
            } finally {
                out.delete();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Written under a hidden name and then renamed, so a camera looking at the folder never sees half a file. */
    private static File write(File file, byte[] data) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            Files.createDirectories(parent.toPath());
            File part = new File(parent, "." + file.getName() + ".part");
            Files.write(part.toPath(), data);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
