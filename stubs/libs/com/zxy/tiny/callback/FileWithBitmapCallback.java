// Stand-in for Tiny's FileWithBitmapCallback, written for this project: also hands back the bitmap
// that was written.
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface FileWithBitmapCallback {
    void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t);
}
