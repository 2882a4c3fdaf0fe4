/*
 * Supplies a data-binding adapter for the imgUrl attribute that loads an image into an ImageView
 * through Glide with rounded corners, choosing between a bundled default drawable and a bitmap
 * load of the given value.
 */
package com.ixvebex.android.godson.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

@BindingAdapter("imgUrl")
fun setImageUrl(view: ImageView, url: Any) {
    val defaultImgId = com.ixvebex.android.godson.core_business.R.drawable.default_img
    val radius = AppContextUtil.applicationContext.resources.getDimensionPixelSize(com.ixvebex.android.godson.core_business.R.dimen.md_padding)
    val radiusRequestOptions = RequestOptions.bitmapTransform(RoundedCorners(radius))
        .diskCacheStrategy(DiskCacheStrategy.NONE)
    // Only the exact empty string takes the default drawable, rounded by the md_padding dimension
    // with disk caching off; any other value, blank strings included, goes to the bitmap branch.
    if (url == "") {
        Glide.with(view.context)
            .load(defaultImgId)
            .apply(radiusRequestOptions)
            .into(view)
    } else {
        // Center-crops, rounds by a fixed 10 px and requests the view's current pixel size, then
        // delivers the bitmap through a custom target instead of into(view).
        Glide.with(view.context)
            .asBitmap()
            .load(url)
            .transform(
                CenterCrop(),
                RoundedCorners(10)
            )
            .override(view.width, view.height)
            .into(object : CustomViewTarget<ImageView, Bitmap>(view) {
                override fun onResourceReady(bm: Bitmap, transition:   Transition<in Bitmap>?) {
                    view.setImageBitmap(bm)
                }

                // A failed load leaves the view showing whatever it already had.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                // The bitmap is removed from the view when the request is cleared.
                override fun onResourceCleared(placeholder: Drawable?) {
                    view.setImageDrawable(placeholder)
                }

            }
            )
    }
}
