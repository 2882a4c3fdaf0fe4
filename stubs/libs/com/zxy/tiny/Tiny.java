/*
 * Stand-in for the Tiny image compression library, written for this project. It works with
 * android.graphics: the source (a file path, a Bitmap or encoded bytes) is decoded, scaled down to
 * fit within options.width x options.height keeping its aspect ratio (a side of 0 or less is left
 * free; nothing is scaled up) and written as JPEG at options.quality to options.outfile.
 * compressSync() works on the calling thread; compress(callback) works on one worker thread and
 * calls back on that thread.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.callback.FileWithBitmapCallback;
import com.zxy.tiny.common.FileResult;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private static final int DEFAULT_QUALITY = 76;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tiny-compress");
        thread.setDaemon(true);
        return thread;
    });

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public Source source(String filePath) {
        return new Source(filePath);
    }

    public Source source(Bitmap bitmap) {
        return new Source(bitmap);
    }

    public Source source(byte[] data) {
        return new Source(data);
    }

    public static class FileCompressOptions {
        public int width;
        public int height;
        public int quality = DEFAULT_QUALITY;
        public String outfile;
    }

    public static class Source {
        private final Object data;

        Source(Object data) {
            this.data = data;
        }

        public FileCompressor asFile() {
            return new FileCompressor(data);
        }
    }

    public static class FileCompressor {
        private final Object source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressor(Object source) {
            this.source = source;
        }

        public FileCompressor withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public FileResult compressSync() {
            FileResult result = new FileResult();
            try {
                Bitmap written = compressToFile();
                if (written != source) {
                    written.recycle();
                }
                result.success = true;
                result.outfile = options.outfile;
            } catch (Exception e) {
                result.throwable = e;
            }
            return result;
        }

        /**
         * Both compress methods call back on the single worker thread in this stub, unlike Tiny,
         * which delivers its callbacks on the main thread, so a callback here that touches views
         * must post to the main thread itself.
         */
        public void compress(FileCallback callback) {
            WORKER.execute(() -> {
                FileResult result = compressSync();
                callback.callback(result.success, result.outfile, result.throwable);
            });
        }

        public void compress(FileWithBitmapCallback callback) {
            WORKER.execute(() -> {
                try {
                    Bitmap written = compressToFile();
                    callback.callback(true, written, options.outfile, null);
                } catch (Exception e) {
                    callback.callback(false, null, null, e);
                }
            });
        }

        private Bitmap compressToFile() throws IOException {
            if (options.outfile == null) {
                throw new IOException("No output file given.");
            }
            Bitmap bitmap = source instanceof Bitmap ? (Bitmap) source : decode();
            int[] size = fit(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            if (scaled != bitmap && bitmap != source) {
                bitmap.recycle();
            }
            int quality = options.quality > 0 && options.quality <= 100 ? options.quality : DEFAULT_QUALITY;
            try (FileOutputStream out = new FileOutputStream(options.outfile)) {
                if (!scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    throw new IOException("Failed to encode JPEG to " + options.outfile);
                }
            }
            return scaled;
        }

        /** Decodes the path or bytes, sampled down by powers of two while staying above the output size. */
        private Bitmap decode() throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                throw new IOException("Could not decode source image.");
            }
            int[] size = fit(opts.outWidth, opts.outHeight);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= size[0] && opts.outHeight / (sample * 2) >= size[1]) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap = decode(opts);
            if (bitmap == null) {
                throw new IOException("Could not decode source image.");
            }
            return bitmap;
        }

        private Bitmap decode(BitmapFactory.Options opts) {
            if (source instanceof String) {
                return BitmapFactory.decodeFile((String) source, opts);
            }
            byte[] data = (byte[]) source;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }

        /** Output size for a width x height source; a side within a pixel of its bound takes the bound. */
        private int[] fit(int width, int height) {
            double scaleW = options.width > 0 ? (double) options.width / width : 1;
            double scaleH = options.height > 0 ? (double) options.height / height : 1;
            double scale = Math.min(1, Math.min(scaleW, scaleH));
            return new int[]{side(width * scale, options.width), side(height * scale, options.height)};
        }

        private static int side(double scaled, int bound) {
            if (bound > 0 && scaled > bound - 1) {
                return bound;
            }
            return Math.max(1, (int) Math.round(scaled));
        }
    }
}
