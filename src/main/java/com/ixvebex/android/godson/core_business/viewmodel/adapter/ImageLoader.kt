/*
 * Static Glide helpers: a fixed-size center-cropped thumbnail from a URL, an uncached bitmap load
 * from a URL, a cross-faded display of an in-memory Bitmap, and a crop to a bitmap's top half.
 * Every load shows default_img on error and targets the given ImageView.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.ixvebex.android.godson.core_business.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class ImageLoader {
    companion object {
        fun thumbnailDisplay(
            context: Context,
            imageView: ImageView,
            url: String,
            width: Int,
            height: Int
        ) {
            // override decodes at width by height, then centerCrop fills that box. For 200 by 200,
            // a 400 by 300 image is scaled and trimmed to its central square.
            Glide.with(context)
                .load(url)
                .override(width, height)
                .centerCrop()
                .error(R.drawable.default_img)
                .into(imageView);
        }

        /**
         * With both the memory cache and the disk cache off, each call fetches the URL again. The
         * fade-in lasts 50 ms.
         */
        fun display(context: Context, imageView: ImageView, url: String) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .transition(BitmapTransitionOptions.withCrossFade(50))
                .skipMemoryCache(true)
                //不缓存到SDCARD中
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.default_img)
                .into(imageView)
        }


        fun displayBitmap(context: Context, imageView: ImageView, url: Bitmap) {
            // With cross-fade enabled, the previous drawable fades out while the new one fades in,
            // instead of the new one being drawn over it.
            val factory = DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build()
            Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .error(R.drawable.default_img)
                .into(imageView)
        }

        fun cutBitmap(bm: Bitmap): Bitmap {
// 需要截取的长和宽
            val outWidth = bm.width
            // Integer division keeps the top half and the full width. A 640 by 1001 bitmap gives
            // 640 by 500, starting at the top-left corner.
            val outHeight = bm.height / 2

            return Bitmap.createBitmap(bm, 0, 0, outWidth, outHeight)
        }
    }
}
