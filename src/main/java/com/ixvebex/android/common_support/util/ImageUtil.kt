/*
 * Saves the bitmap shown by an ImageView as a JPEG in the shared image collection. It inserts a
 * MediaStore row, opens its URI for writing, compresses the pixels into it and broadcasts the new
 * picture. It returns false when there is no drawable, no row was created or an IOException
 * occurs.
 */
package com.ixvebex.android.common_support.util

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.widget.ImageView
import java.io.IOException

class ImageUtil {
    companion object {
        val CAMERA_CHANNEL = "com.android.camera.NEW_PICTURE"

        fun saveJPG(view: ImageView): Boolean {
            try {
                val drawable = view.drawable ?: return false
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                val imageUri = view.context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        ?: return false
                val outputStream = view.context.contentResolver.openOutputStream(imageUri)
                // The drawable must be a BitmapDrawable. Quality 100 is the highest JPEG setting,
                // and exceptions other than IOException propagate.
                try {
                    (drawable as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream?.flush()
                } finally {
                    outputStream?.close()
                }
                view.context.sendBroadcast(Intent(CAMERA_CHANNEL, imageUri))
            } catch (e: IOException) {
                return false
            }
            return true
        }
    }
}
