/*
 * Stand-in cameras, written for this project: the sample photos a stand-in camera's folder holds
 * for a run, made at run time: a JPEG (javax.imageio, with a comment segment naming it), a small
 * TIFF-based RAW (uncompressed RGB strips, as CR2/NEF/ARW files are TIFF inside; its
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

    /** A 320x240 JPEG; variant changes its colours, so two variants are two different photos. */
    public static File jpeg(File file, int variant) {
        return write(file, MADE.computeIfAbsent("jpeg" + variant, k -> makeJpeg(320, 240, variant)));
    }

    public static File raw(File file) {
        return write(file, MADE.computeIfAbsent("raw", k -> makeTiff(96, 64)));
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

    /** A baseline little-endian TIFF: one strip of 8-bit RGB, with Make, Model and ImageDescription. */
    static byte[] makeTiff(int width, int height) {
        byte[] description = "Sample RAW (TIFF) made by the camera stand-in for a test run\0".getBytes(StandardCharsets.US_ASCII);
        byte[] make = "Stand-in\0".getBytes(StandardCharsets.US_ASCII);
        int entries = 12;
        int ifdSize = 2 + entries * 12 + 4;
        int bitsOffset = 8 + ifdSize;
        int descOffset = bitsOffset + 6;
        int makeOffset = descOffset + description.length;
        int stripOffset = makeOffset + make.length;
        int stripSize = width * height * 3;
        ByteBuffer b = ByteBuffer.allocate(stripOffset + stripSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        b.putShort((short) entries);
        entry(b, 254, 4, 1, 0);                          // NewSubfileType
        entry(b, 256, 4, 1, width);                      // ImageWidth
        entry(b, 257, 4, 1, height);                     // ImageLength
        entry(b, 258, 3, 3, bitsOffset);                 // BitsPerSample 8,8,8
        entry(b, 259, 3, 1, 1);                          // Compression: none
        entry(b, 262, 3, 1, 2);                          // PhotometricInterpretation: RGB
        entry(b, 270, 2, description.length, descOffset); // ImageDescription
        entry(b, 271, 2, make.length, makeOffset);       // Make
        entry(b, 273, 4, 1, stripOffset);                // StripOffsets
        entry(b, 277, 3, 1, 3);                          // SamplesPerPixel
        entry(b, 278, 4, 1, height);                     // RowsPerStrip
        entry(b, 279, 4, 1, stripSize);                  // StripByteCounts
        b.putInt(0);
        b.putShort((short) 8).putShort((short) 8).putShort((short) 8);
        b.put(description).put(make);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                b.put((byte) (x * 255 / width)).put((byte) (y * 255 / height)).put((byte) 0x60);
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
