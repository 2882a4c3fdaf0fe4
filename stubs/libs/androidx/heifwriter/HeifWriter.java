/*
 * Stand-in for androidx.heifwriter.HeifWriter, written for this project. There is no HEIF encoder
 * here: stop() writes the added bitmap, scaled to the builder's width x height, as JPEG data at the
 * builder's quality to the output path, and records the rotation as the EXIF orientation (HEIF keeps
 * it as metadata too). The app uses it only when the useHeif preference is on.
 */
package androidx.heifwriter;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public final class HeifWriter implements AutoCloseable {
    public static final int INPUT_MODE_BITMAP = 2;

    private final Builder builder;
    private Bitmap bitmap;

    private HeifWriter(Builder builder) {
        this.builder = builder;
    }

    public void start() {
    }

    public void addBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void stop(long timeoutMs) throws IOException {
        if (bitmap == null) {
            throw new IOException("No bitmap was added.");
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, builder.width, builder.height, true);
        try (FileOutputStream out = new FileOutputStream(builder.path)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, builder.quality, out)) {
                throw new IOException("Failed to encode " + builder.path);
            }
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
        int orientation;
        switch (builder.rotation) {
            case 90: orientation = ExifInterface.ORIENTATION_ROTATE_90; break;
            case 180: orientation = ExifInterface.ORIENTATION_ROTATE_180; break;
            case 270: orientation = ExifInterface.ORIENTATION_ROTATE_270; break;
            default: return;
        }
        ExifInterface exif = new ExifInterface(builder.path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    @Override
    public void close() {
        bitmap = null;
    }

    public static final class Builder {
        private final String path;
        private final int width;
        private final int height;
        private int quality = 100;
        private int rotation;

        public Builder(String path, int width, int height, int inputMode) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public HeifWriter build() {
            return new HeifWriter(this);
        }
    }
}
