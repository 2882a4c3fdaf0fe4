/*
 * Resizes, rotates, recompresses and inspects photos. Very large files are first decoded with a
 * sample size chosen from their dimensions. The decoded bitmap is then either scaled onto a
 * canvas, rotated and written as JPEG through libjpeg-turbo, or handed to HeifWriter. Other entry
 * points pass paths, bitmaps or byte arrays to Tiny for synchronous or callback-based compression,
 * and most writers report through Tiny's FileResult or FileCallback by filling success, outfile
 * and throwable. Helpers also read image bounds, map EXIF orientation to degrees, copy EXIF tags,
 * and test whether a decoded image's bottom rows hold more than one colour.
 */
package com.ixvebex.android.godson.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;
import androidx.heifwriter.HeifWriter;

import com.blankj.utilcode.util.FileUtils;
import com.zxy.libjpegturbo.JpegTurboCompressor;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.callback.FileWithBitmapCallback;
import com.zxy.tiny.common.FileResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /**
     * JPEG quality used by the resizeTo overloads that take no quality argument.
     */
    public static final int DEFAULT_QUALITY = 90;
    /**
     * Target width and height for thumbnails when keepSize is false; Tiny receives 160 for both.
     */
    public static final int DEFAULT_THUMBNAIL_SIZE = 160;
    public static final int DEFAULT_THUMBNAIL_QUALITY = 80;
    /**
     * Number of bottom pixel rows scanned by the single-argument checkImageIntegrity.
     */
    private static final int INTEGRITY_TEST_LINES = 3;

    /**
     * Decodes a file in two passes. The first reads only its dimensions, and the second decodes
     * pixels at the sample size from calculateDownSampleFactor, so huge photos never allocate
     * full-resolution memory. Returns whatever BitmapFactory returns, which is null if the file
     * can't be decoded; callers pass that on without checking.
     */
    private static Bitmap loadBitmapAndDoDownSampleForExtremelyLargePhoto(String sourceFilePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels; the returned
        // bitmap is null and is ignored.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFilePath, opts);

        int factor = calculateDownSampleFactor(opts.outWidth, opts.outHeight);

        // Must be reset, or the second decode would again return only bounds.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = factor;

        return BitmapFactory.decodeFile(sourceFilePath, opts);
    }

    /**
     * Picks an inSampleSize from the longer and shorter edges so the decoded image stays
     * manageable. Below 7000px on the long edge only a short edge of 5000px or more triggers
     * halving.
     */
    private static int calculateDownSampleFactor(int outWidth, int outHeight) {
        int longer = 0;
        int shorter = 0;

        if (outWidth > outHeight) {
            longer = outWidth;
            shorter = outHeight;
        } else {
            longer = outHeight;
            shorter = outWidth;
        }

        // Example: 6000x4000 gives longer 6000 and shorter 4000, so factor 1; 6000x5500 has
        // shorter 5500, so factor 2.
        if (longer < 7_000) {
            if (shorter < 5_000) {
                return 1;
            } else {
                return 2;
            }
        } else if (longer < 12_000) {
            // Example: 10000x8000 falls here and is decoded at half size, 5000x4000.
            return 2;
        } else if (longer < 18_000) {
            // Example: 16000x9000 is decoded at a quarter, 4000x2250.
            return 4;
        } else {
            CoreLog.w(TAG, "Extremely Large!! " + outWidth + "px  x  " + outHeight + "px");
            // Beyond 18000px the factor grows linearly: 20000x10000 gives 20000 / 4000 = 5, and
            // BitmapFactory rounds such a value down to a power of two, here 4.
            return (int) (longer / 4_000D);
        }
    }

    /**
     * Synchronous Tiny compression of a file into targetFilePath; width, height and quality are
     * passed to Tiny unchanged and the call blocks until the FileResult is ready.
     */
    public static FileResult resizeByTiny(String sourceFilePath, int width, int height, int quality, String targetFilePath) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.width = width;
        options.height = height;
        options.quality = quality;
        options.outfile = targetFilePath;

        return Tiny.getInstance()
                .source(sourceFilePath)
                .asFile()
                .withOptions(options)
                .compressSync();
    }

    /**
     * Path-based entry that down-samples the file first and hands the decoded bitmap over with
     * auto-recycle set, so the temporary bitmap is freed inside the bitmap overload.
     */
    public static FileResult resizeByLibJPEGTurboToV2(final String sourceFilePath, int rotateDegree, int outputWidth, int outputHeight, int quality, String targetFilePath) {
        long timeNow = System.currentTimeMillis();
        Bitmap downSample = loadBitmapAndDoDownSampleForExtremelyLargePhoto(sourceFilePath);
        long downSampleTimeEnd = System.currentTimeMillis();
        CoreLog.v(TAG, "downSample time spent:" + (downSampleTimeEnd - timeNow) / 1000D + "s");
        return resizeByLibJPEGTurboToV2(downSample, rotateDegree, outputWidth, outputHeight, quality, targetFilePath, true);
    }

    /**
     * Scales sourceBitmap to fill the requested size, rotates it, and writes a JPEG through
     * libjpeg-turbo. Success is decided only by whether targetFilePath exists afterwards. A null
     * source yields a failed result without touching the file. An unsupported degree returns
     * failure before drawing, and the finally block still recycles the source when
     * autoRecycleSourceBitmap is set.
     */
    public static FileResult resizeByLibJPEGTurboToV2(Bitmap sourceBitmap, int rotateDegree, int outputWidth, int outputHeight, int quality, String targetFilePath, boolean autoRecycleSourceBitmap) {
        Bitmap outputBitmap = null;
        Bitmap tempBitmap = null;
        long timeNow = System.currentTimeMillis();
        FileResult result = null;
        if (null == sourceBitmap) {
            return createFileResult(false, null, new RuntimeException("null source bitmap is illegal"));
        }
        try {
            // For 90 and 270 the canvas is created with swapped edges so that, after rotation, the
            // written image has the caller's outputWidth by outputHeight.
            switch (rotateDegree) {
                case 90:
                case 270: {
                    // Example: rotate 90 with output 1200x1600 draws onto a 1600x1200 canvas;
                    // rotating that yields 1200x1600. The block then falls through into the 0/180
                    // case to allocate the bitmap.
                    int temp = outputWidth;
                    outputWidth = outputHeight;
                    outputHeight = temp;
                }
                case 0:
                case 180:
                    outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                    break;
                default:
                    CoreLog.w(TAG, "Invalid rotate degree : [" + rotateDegree + "]");
                    return createFileResult(false, null, new Exception("Invalid rotate degree"));
            }

            long timeBitmapCreated = System.currentTimeMillis();
            CoreLog.v(TAG, "create bitmap time spent:" + (timeBitmapCreated - timeNow) / 1000D + "s");

            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint();
            // The draw filter forces anti-aliasing and bitmap filtering on for every draw on this
            // canvas, matching the paint flags set below.
            PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.setDrawFilter(filter);
            // A null source rect uses the whole source, and the destination rect is the full
            // canvas, so the image is stretched to fit without keeping its aspect ratio.
            canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, outputWidth, outputHeight), paint);

            long timeBitmapDrawn = System.currentTimeMillis();
            CoreLog.v(TAG, "draw bitmap time spent:" + (timeBitmapDrawn - timeBitmapCreated) / 1000D + "s");

            tempBitmap = rotateBitmap(outputBitmap, rotateDegree);

            long timeBitmapRotated = System.currentTimeMillis();
            CoreLog.v(TAG, "rotate bitmap time spent:" + (timeBitmapRotated - timeBitmapDrawn) / 1000D + "s");

            // compressWithLibJpg writes the file and recycles tempBitmap itself; its return value
            // is not used here.
            compressWithLibJpg(tempBitmap, quality, targetFilePath);

            long timeCompressed = System.currentTimeMillis();
            CoreLog.v(TAG, "compress bitmap with lib jpg time spent:" + (timeCompressed - timeBitmapRotated) / 1000D + "s");

            // A null target path or a missing file after compression counts as failure, since the
            // compressor's success isn't otherwise reported.
            if (targetFilePath != null && FileUtils.isFileExists(targetFilePath)) {
                result = createFileResult(true, targetFilePath, null);
            } else {
                result = createFileResult(false, targetFilePath, new Exception("Failed to resize, failed to create and write target file."));
            }
        } catch (Exception e) {
            // On an exception the result carries no outfile, unlike the missing-file branch above,
            // which keeps the target path.
            result = createFileResult(false, null, new Exception("Failed to resize", e));
        } finally {
            // Cleanup runs on every path after the null check, including the invalid-degree
            // return, so the source is freed only when the caller asked for it.
            if (autoRecycleSourceBitmap) {
                sourceBitmap.recycle();
            }
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }

            if (outputBitmap != null) {
                outputBitmap.recycle();
            }
        }

        return result;
    }

    /**
     * Path-based HEIF entry: down-samples the file first and lets resizeBitmapToHeif recycle that
     * temporary bitmap.
     */
    public static FileResult resizeToHeif(String sourcePath, int degree, int width, int height, int quality, String targetFile) {
        long timeNow = System.currentTimeMillis();
        Bitmap downSample = loadBitmapAndDoDownSampleForExtremelyLargePhoto(sourcePath);
        long downSampleTimeEnd = System.currentTimeMillis();
        CoreLog.v(TAG, "downSample time spent:" + (downSampleTimeEnd - timeNow) / 1000D + "s");
        return resizeBitmapToHeif(downSample, degree, width, height, quality, targetFile, true);
    }

    /**
     * Bitmap-based HEIF entry; the caller keeps ownership of sourceBitmap because auto-recycle is
     * false.
     */
    public static FileResult resizeToHeif(Bitmap sourceBitmap, int degree, int width, int height, int quality, String targetFile) {
        return resizeBitmapToHeif(sourceBitmap, degree, width, height, quality, targetFile, false);
    }

    /**
     * Encodes one bitmap as a HEIF file through HeifWriter in bitmap input mode. Rotation is
     * stored as metadata through setRotation rather than applied to the pixels. width and height
     * go to the builder as given.
     */
    private static FileResult resizeBitmapToHeif(Bitmap sourceBitmap, int degree, int width, int height, int quality, String targetFile, boolean autoRecycleSourceBitmap) {
        HeifWriter.Builder builder = new HeifWriter.Builder(targetFile, width, height, HeifWriter.INPUT_MODE_BITMAP);
        builder.setQuality(quality);
        builder.setRotation(degree);

        // The writer is closed by try-with-resources whether or not encoding succeeds.
        try (HeifWriter heifWriter = builder.build()) {
            heifWriter.start();
            heifWriter.addBitmap(sourceBitmap);
            // stop waits up to 10000 ms for encoding to finish; a timeout or any earlier exception
            // lands in the catch and gives a failed result with a null outfile.
            heifWriter.stop(10 * 1000); // 10 seconds
        } catch (Exception e) {
            CoreLog.e(TAG, "Failed to generate Heif path:" + targetFile + ".", e);
            return createFileResult(false, null, e);
        } finally {
            if (autoRecycleSourceBitmap && sourceBitmap != null) {
                sourceBitmap.recycle();
            }
        }

        // Reached only when start, addBitmap and stop all completed without throwing.
        return createFileResult(true, targetFile, null);
    }

    /**
     * Writes the bitmap as a JPEG at resultFilePath and recycles it, so the bitmap is unusable
     * afterwards. Returns the path, or null for a null bitmap after logging.
     */
    private static String compressWithLibJpg(Bitmap bitmap, int quality, String resultFilePath) {
        if (bitmap == null) {
            CoreLog.e(TAG, "Invalid parameter bitmap:null", new Exception("Invalid parameter bitmap:null"));
            return null;
        }

        JpegTurboCompressor.compress(bitmap, resultFilePath, quality);
        bitmap.recycle();
        return resultFilePath;

    }

    /**
     * Async resize at DEFAULT_QUALITY; the callback type selects which Tiny compress overload
     * delivers the result.
     */
    public static void resizeTo(final String sourceFilePath, int width, int height, final String targetFilePath, final FileWithBitmapCallback fileCallback) {
        resizeTo(sourceFilePath, width, height, DEFAULT_QUALITY, targetFilePath, fileCallback);
    }

    public static void resizeTo(String sourceFilePath, int width, int height, final String targetFilePath, final FileCallback fileCallback) {
        resizeTo(sourceFilePath, width, height, DEFAULT_QUALITY, targetFilePath, fileCallback);
    }

    /**
     * Builds Tiny file options from the arguments and starts an asynchronous compression; the
     * result arrives through fileCallback, not a return value.
     */
    public static void resizeTo(final String sourceFilePath, int width, int height, int quality, final String targetFilePath, final FileWithBitmapCallback fileCallback) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.width = width;
        options.height = height;
        options.quality = quality;
        options.outfile = targetFilePath;

        Tiny.getInstance()
                .source(sourceFilePath)
                .asFile()
                .withOptions(options)
                .compress(fileCallback);
    }

    public static void resizeTo(final String sourceFilePath, int width, int height, int quality, final String targetFilePath, final FileCallback fileCallback) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.width = width;
        options.height = height;
        options.quality = quality;
        options.outfile = targetFilePath;

        Tiny.getInstance()
                .source(sourceFilePath)
                .asFile()
                .withOptions(options)
                .compress(fileCallback);
    }

    /**
     * Blocking Tiny compression of a file with caller-given size and quality, returning Tiny's
     * FileResult.
     */
    public static FileResult resizeToThumbnailSync(String sourceFilePath, int width, int height, int quality, String targetFilePath) {
        Tiny.FileCompressOptions thumbnailOption = new Tiny.FileCompressOptions();
        thumbnailOption.width = width;
        thumbnailOption.height = height;
        thumbnailOption.quality = quality;
        thumbnailOption.outfile = targetFilePath;

        return Tiny.getInstance()
                .source(sourceFilePath)
                .asFile()
                .withOptions(thumbnailOption)
                .compressSync();
    }

    /**
     * Delegates directly to the quality-taking async resizeTo with the same arguments.
     */
    public static void resizeToThumbnail(final String sourceFilePath, int width, int height, int quality,
                                         final String targetFilePath, final FileCallback fileCallback) {
        resizeTo(sourceFilePath, width, height, quality, targetFilePath, fileCallback);
    }

    /**
     * Rotates source by the degree mapped from an EXIF orientation and returns the rotated bitmap.
     * Returns null for a null source.
     */
    public static Bitmap rotateBitmapByOrientation(int orientation, Bitmap source) {
        if (source == null) {
            return null;
        }

        Bitmap result = rotateBitmap(source, orientationToRotateDegree(orientation));
        // rotateBitmap returns the source itself for an unsupported degree; recycling only a
        // distinct result keeps the returned bitmap alive.
        if (!result.equals(source)) {
            source.recycle();
        }

        return result;
    }

    /**
     * Maps EXIF orientation values to a clockwise degree. Transpose maps to 90, flip-vertical to
     * 180 and transverse to 270, but the mirroring itself isn't applied. Any other value, such as
     * normal, flip-horizontal or undefined, gives 0.
     */
    public static int orientationToRotateDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }

        return 0;
    }

    /**
     * Returns a new bitmap rotated by 0, 90, 180 or 270 degrees. For any other degree it logs a
     * warning and returns source itself, so callers must allow result and source to be the same
     * object.
     */
    private static Bitmap rotateBitmap(Bitmap source, int rotateDegree) {
        if (rotateDegree != 0
                && rotateDegree != 90
                && rotateDegree != 180
                && rotateDegree != 270) {
            RuntimeException exception = new RuntimeException("Invalid rotate degree : [" + rotateDegree + "]");
            CoreLog.w(TAG, "Invalid rotate degree : [" + rotateDegree + "]", exception);

            return source;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree);
        // The matrix rotates around the origin and createBitmap sizes the result to the rotated
        // bounds, so 90 and 270 swap width and height; filtering is off because right-angle
        // rotation needs no interpolation.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Builds a Tiny FileResult by hand so that early failures report in the same shape as Tiny's
     * own results.
     */
    private static FileResult createFileResult(boolean success, String outfile, Throwable throwable) {
        FileResult result = new FileResult();
        result.success = success;
        result.outfile = outfile;
        result.throwable = throwable;
        return result;
    }

    /**
     * Decodes JPEG/PNG bytes, rotates, and synchronously writes a thumbnail at
     * DEFAULT_THUMBNAIL_QUALITY, either at 160x160 or at the rotated bitmap's own size when
     * keepSize is true. Both bitmaps are recycled before returning. A null imageData throws from
     * decodeByteArray rather than giving a failed result.
     */
    public static FileResult resizeAndCompressToThumbnailSync(final byte[] imageData, final String thumbnailPath,
                                                              int rotateDegree, boolean keepSize) {
        Bitmap sourceBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        Bitmap rotatedBitmap = null;
        FileResult result = null;
        if (sourceBitmap == null) {
            result = createFileResult(false, null, new Exception("Could not load source bitmap."));
            return result;
        }
        try {
            rotatedBitmap = rotateBitmap(sourceBitmap, rotateDegree);
            if (rotatedBitmap == null) {
                result = createFileResult(false, null, new Exception("Exception throw during rotate."));
                return result;
            }
            // Degree 0 is passed on to compressAndWriteToFileSync, so rotation happens only once,
            // here.
            if (!keepSize) {
                result = compressAndWriteToFileSync(rotatedBitmap, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE,
                        DEFAULT_THUMBNAIL_QUALITY, thumbnailPath);
            } else {
                result = compressAndWriteToFileSync(rotatedBitmap, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
                        DEFAULT_THUMBNAIL_QUALITY, thumbnailPath);
            }
        } finally {
            // Safe to recycle now because compressSync has already finished with the bitmap.
            sourceBitmap.recycle();
            if (rotatedBitmap != null) {
                rotatedBitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Async twin of resizeAndCompressToThumbnailSync. The bitmaps must stay alive until Tiny
     * finishes, so recycling moves into a wrapping callback once compression has been started.
     * Early failures are reported through the callback before returning.
     */
    public static void resizeAndCompressToThumbnail(final byte[] imageData, final String thumbnailPath,
                                                    int rotateDegree, boolean keepSize, FileCallback callback) {
        Bitmap sourceBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        Bitmap rotatedBitmap = null;
        if (sourceBitmap == null) {
            callback.callback(false, null, new Exception("Could not load source bitmap."));
            return;
        }
        // Tracks whether the recycling callback now owns the bitmaps; if anything throws before
        // that, finally frees them here instead.
        boolean handedOff = false;
        try {
            rotatedBitmap = rotateBitmap(sourceBitmap, rotateDegree);
            if (rotatedBitmap == null) {
                callback.callback(false, null, new Exception("Exception throw during rotate."));
                return;
            }
            final Bitmap compressedBitmap = rotatedBitmap;
            // Recycles both bitmaps before forwarding the result, so the caller's callback never
            // sees them alive.
            FileCallback recyclingCallback = new FileCallback() {
                @Override
                public void callback(boolean isSuccess, String outfile, Throwable t) {
                    sourceBitmap.recycle();
                    compressedBitmap.recycle();
                    callback.callback(isSuccess, outfile, t);
                }
            };
            if (!keepSize) {
                compressAndWriteToFile(rotatedBitmap, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE,
                        DEFAULT_THUMBNAIL_QUALITY, thumbnailPath, recyclingCallback);
            } else {
                compressAndWriteToFile(rotatedBitmap, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
                        DEFAULT_THUMBNAIL_QUALITY, thumbnailPath, recyclingCallback);
            }
            handedOff = true;
        } finally {
            if (!handedOff) {
                sourceBitmap.recycle();
                if (rotatedBitmap != null) {
                    rotatedBitmap.recycle();
                }
            }
        }
    }

    /**
     * Synchronous compression of a bitmap with no rotation (degree 0).
     */
    public static FileResult compressAndWriteToFileSync(Bitmap data, int width, int height, int quality, String outputFilePath) {
        return compressAndWriteToFileSync(data, 0, width, height, quality, outputFilePath);
    }

    public static FileResult compressAndWriteToFileSync(Bitmap data, int degree, int width, int height, int quality, String outputFilePath) {
        return doCompressAnySupportedDataAndWriteToFileSync(data, degree, width, height, quality, outputFilePath);
    }

    /**
     * Optionally rotates the bitmap, then compresses it synchronously with Tiny to outfile. A null
     * bitmap yields a failed result with a RuntimeException. A main-thread call is only logged,
     * not refused. The bitmap produced by rotation is not recycled here.
     */
    private static FileResult doCompressAnySupportedDataAndWriteToFileSync(Bitmap data, int degree, int width, int height, int quality, String outfile) {
        FileResult result;
        if (data == null) {
            result = new FileResult();
            result.success = false;
            result.outfile = null;
            result.throwable = new RuntimeException("Null data parameter.");
            return result;
        }
        if (ThreadUtil.isRunningOnMainThread()) {
            CoreLog.e(TAG, "Resize operation runing on UI thread!!!", new Exception("Long operation running on UI thread."));
        }

        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.width = width;
        options.height = height;
        options.quality = quality;
        options.outfile = outfile;

        // Non-zero degrees replace data with the rotated copy, and that copy is what Tiny
        // compresses.
        if (degree != 0) {
            data = rotateBitmap(data, degree);
        }

        return Tiny.getInstance()
                .source(data)
                .asFile()
                .withOptions(options)
                .compressSync();
    }

    /**
     * Asynchronous compression of a bitmap; the outcome is reported only through callback.
     */
    public static void compressAndWriteToFile(Bitmap data, int width, int height, int quality, String outputFilePath, FileCallback callback) {
        doCompressAnySupportedDataAndWriteToFile(data, width, height, quality, outputFilePath, callback);
    }


    /**
     * Accepts a Bitmap or byte[] as Object and dispatches to the matching Tiny source overload. A
     * null argument or any other type is reported to callback as a failure instead of throwing.
     */
    private static void doCompressAnySupportedDataAndWriteToFile(Object data, int width, int height, int quality, String outputFilePath, FileCallback callback) {
        if (data == null) {
            callback.callback(false, null, new RuntimeException("Null data parameter."));
            return;
        }
        if (ThreadUtil.isRunningOnMainThread()) {
            CoreLog.e(TAG, "Resize operation runing on UI thread!!!", new Exception("Long operation running on UI thread."));
        }

        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.width = width;
        options.height = height;
        options.quality = quality;
        options.outfile = outputFilePath;

        if (data instanceof Bitmap) {
            Tiny.getInstance()
                    .source((Bitmap) data)
                    .asFile()
                    .withOptions(options)
                    .compress(callback);
        } else if (data instanceof byte[]) {
            Tiny.getInstance()
                    .source((byte[]) data)
                    .asFile()
                    .withOptions(options)
                    .compress(callback);
        } else {
            callback.callback(false, null, new RuntimeException("Unknown type of data:" + data.getClass().getSimpleName()));
        }
    }

    /**
     * Reads only the image header to get its pixel size. Returns null when decoding fails or
     * either edge is not positive, for example for a missing or non-image file.
     */
    public static ImageSize getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        if (options.outWidth > 0 && options.outHeight > 0) {
            return new ImageSize(options.outWidth, options.outHeight);
        }

        return null;
    }

    /**
     * Copies EXIF attributes from source to target by reflecting over ExifInterface's public
     * constants. Each field whose name starts with TAG names an attribute, and any value present
     * in source is written into target. Failures on single tags are logged and skipped. An
     * IOException opening either file or saving aborts the whole copy, with only a log.
     */
    public static void copyImageExif(String source, String target) {
        try {
            ExifInterface oldExif = new ExifInterface(source);
            ExifInterface newExif = new ExifInterface(target);

            Field[] fields = ExifInterface.class.getFields();
            for (Field item : fields) {
                String tag = item.getName();
                // XMP fields and any field containing ORIENTATION are skipped, so the target keeps
                // its own orientation value.
                if (!TextUtils.isEmpty(tag) && tag.startsWith("TAG") && !tag.contains("XMP") && !tag.contains("ORIENTATION")) {
                    try {
                        // 取得TAG的内容, 具体请参考ExifInterface的TAG字段
                        String value = (String) item.get(ExifInterface.class);
                        if (value == null) {
                            continue;
                        }

                        String attribute = oldExif.getAttribute(value);

                        // 写入新文件
                        if (attribute != null) {
                            newExif.setAttribute(value, attribute);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CoreLog.e(TAG, "copyImageExif failed: 写入失败, TAG--> " + tag, e);
                    }
                }
            }

            // Nothing is written to target until this call, so a failure here loses every copied
            // tag.
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            CoreLog.e(TAG, "copyImageExif failed, source:" + source + " target:" + target, e);
        }
    }

    /**
     * @param shouldReplaceIfExist When file already exists, should overwrite or not
     */
    public static String writeByteArrayToFile(byte[] data, String outputFilePath, boolean shouldReplaceIfExist) {
        // Writes data to outputFilePath and returns the path. If the file exists and replacement
        // is off, it returns the path without writing. It returns null when writing fails.
        File file = new File(outputFilePath);

        if (FileUtils.isFileExists(outputFilePath)) {
            if (shouldReplaceIfExist) {
                FileUtils.delete(outputFilePath);
            } else {
                return outputFilePath;
            }
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        ) {
            // The buffered stream is flushed explicitly and then closed by try-with-resources
            // along with the file stream.
            bufferedOutputStream.write(data, 0, data.length);
            bufferedOutputStream.flush();
            CoreLog.v(TAG, "Success in writing thumbnail data(byte array) to file.");
        } catch (IOException e) {
            CoreLog.e(TAG, "Failed to write thumbnail data(byte array) to file.", e);
            return null;
        }

        return outputFilePath;
    }

    /**
     * Scales originWidth by originHeight so neither edge exceeds targetLongerEdge, keeping the
     * ratio with integer division, then swaps the edges for 90 or 270. Despite the names, longer
     * and shorter start as width and height, so both checks below are needed.
     */
    public static ImageSize getResizedSize(int rotateDegree, int originWidth, int originHeight, int targetLongerEdge) {
        int longer = originWidth;
        int shorter = originHeight;
        int longerTar = 0;
        int shorterTar = 0;

        if (longer > targetLongerEdge) {
            // Example: 4000x3000 with target 1600 gives shorter 3000*1600/4000 = 1200 and longer
            // 1600; rotate 90 then returns 1200x1600.
            shorter = shorter * targetLongerEdge / longer;
            longer = targetLongerEdge;
        }

        // Example: 3000x4000 first becomes 1600x2133, then this step gives 1600*1600/2133 = 1200
        // and 1600, so the result is 1200x1600.
        if (shorter > targetLongerEdge) {
            longer = longer * targetLongerEdge / shorter;
            shorter = targetLongerEdge;
        }

        longerTar = longer;
        shorterTar = shorter;

        switch (rotateDegree) {
            case 90:
            case 270: {
                return new ImageSize(shorterTar, longerTar);
            }
            case 0:
            case 180:
            // Any degree other than 90 or 270 keeps width first.
            default:
                return new ImageSize(longerTar, shorterTar);
        }
    }

    /**
     * Decodes the whole file and runs the pixel test on it. Returns false when decoding fails,
     * logging whether the file is missing or merely undecodable. The decoded bitmap is not
     * recycled here.
     */
    public static boolean checkImageIntegrity(String imagePath) {
        long start = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            if (!new File(imagePath).exists()) {
                CoreLog.e(TAG, "checkImageIntegrity() : file not found. path:" + imagePath);
            } else {
                CoreLog.e(TAG, "checkImageIntegrity() : failed to decode file into bitmap. path:" + imagePath);
            }

            return false;
        } else {
            boolean result = checkImageIntegrity(bitmap);
            CoreLog.v(TAG, "checkImageIntegrity() spent: " + (System.currentTimeMillis() - start) / 1000D);
            return result;
        }
    }

    /**
     * Check whether essential pixels exists
     */
    public static boolean checkImageIntegrity(Bitmap bitmap) {
        return checkImageIntegrity(bitmap, INTEGRITY_TEST_LINES);
    }

    /**
     * @param testLIne check testLIne lines at the bottom of the bitmap
     */
    public static boolean checkImageIntegrity(Bitmap bitmap, int testLIne) {
        if (bitmap == null) {
            return false;
        }

        try {
            int length = bitmap.getByteCount();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            boolean isJpegBad = false;
            CoreLog.d(TAG, "checkImageIntegrity() : bitmap length:" + length + "width:" + width + " height:" + height);

            if (length <= 0 || width <= 0 || height <= 0) {
                CoreLog.d(TAG, "checkImageIntegrity() : invalid bitmap");

                return false;
            }

            // Despite the variable name, true here means the bottom rows vary, which this method
            // reports as an intact image.
            isJpegBad = testJpegBitmap(bitmap, testLIne);

            CoreLog.i(TAG, "checkImageIntegrity() result:" + isJpegBad);

            return isJpegBad;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans row by row from startLine to the bottom and compares every pixel with the first one
     * seen, returning true at the first difference. Example: a 3-row scan of a bitmap 100 high
     * covers rows 97 to 99. A zero or negative TEST_LINES scans nothing and returns false.
     */
    private static boolean testJpegBitmap(Bitmap bitmap, int TEST_LINES) {
        int startLine = bitmap.getHeight() - TEST_LINES;
        Integer compareColor = null;

        for (int y = startLine; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                if (compareColor == null) {
                    compareColor = color;
                } else {
                    if (compareColor != color) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Immutable width and height pair returned by getImageSize and getResizedSize.
     */
    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
