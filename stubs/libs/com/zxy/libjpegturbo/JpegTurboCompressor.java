// Stand-in for libjpeg-turbo's JpegTurboCompressor, written for this project: encodes with
// android.graphics (Bitmap.compress as JPEG) instead of the native library.
package com.zxy.libjpegturbo;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class JpegTurboCompressor {
    public static boolean compress(Bitmap bitmap, String outfile, int quality) {
        try (FileOutputStream out = new FileOutputStream(outfile)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
