/*
 * Pages a list of Image records into PhotoViews for a ViewPager. A page shows the original when
 * its path is known; otherwise it shows a thumbnail while a per-page Timer polls for the original.
 * instantiateItem creates and adds each page and may start getBigImage, which stores its Timer in
 * bigImageTimers under the page view so destroyItem can cancel it. Raw ARW files always show their
 * thumbnail instead of the original.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.ixvebex.android.godson.core.utils.ImageUtil
import com.ixvebex.android.godson.model.data.Image
import com.github.chrisbanes.photoview.PhotoView
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class PhotoViewAdapter(var context: Context, var imglist: List<Image>) : PagerAdapter() {

    companion object {
        val TAG = "PhotoViewAdapter"
    }

    private val imageQualityWidth = 100

    /**
     * Holds one polling Timer per live page; entries are added in getBigImage and removed in
     * destroyItem.
     */
    private val bigImageTimers = HashMap<View, Timer>()

    /**
     * Only swaps the list; pages are rebuilt once the caller notifies the adapter, since
     * getItemPosition reports every page as changed.
     */
    fun updataImageList(imglist: List<Image>) {
        this.imglist = imglist
    }

    override fun getCount(): Int {
        return imglist.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the PhotoView itself as the page key, so an identity check is
        // enough.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var photoView: PhotoView = PhotoView(context)
        photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        var image = imglist.get(position)
        photoView.setPadding(6, 6, 6, 6)
        if (image.originalPath != "") {
            // The extension is the text after the last dot, uppercased; a name with no dot yields
            // the whole name.
            val type = image.filename.split(".").let {
                it[it.size - 1].uppercase(Locale.ROOT)
            }
            //判断图片格式
            if (type != "ARW") {
                Handler(Looper.getMainLooper()).post {
                    photoView.isEnabled = true
                    ImageLoader.display(context, photoView, image.originalPath)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    photoView.isEnabled = true
                    ImageLoader.display(context, photoView, image.thumbnailPath)
                }
            }
        } else {
            var thumbnailWidth = image.thumbnailWidth
            var thumbnailHeight = image.thumbnailHeight
            // Missing thumbnail dimensions are derived from the full image size through
            // ImageUtil.getResizedSize, with 360 as the last argument.
            if (thumbnailWidth == null || thumbnailHeight == null) {
                ImageUtil.getResizedSize(0, image.width, image.height, 360).also {
                    thumbnailWidth = it.width
                    thumbnailHeight = it.height
                }
            }
            ImageLoader.thumbnailDisplay(context, photoView, imglist.get(position).thumbnailPath, thumbnailWidth!!, thumbnailHeight!!)
            // The thumbnail is shown first; getBigImage then waits for originalPath to be filled
            // in.
            getBigImage(image, photoView, position)
        }
        container.addView(photoView)
        return photoView
    }

    /**
     * Retries every 500 ms on one Timer per page until originalPath is non-empty, then loads
     * the original on the main thread; ARW files are never loaded here.
     */
    fun getBigImage(image: Image, photoView: PhotoView, position: Int) {
        val timer = Timer()
        // Keyed by the page view so destroyItem can find and cancel this timer when the page goes
        // away.
        bigImageTimers[photoView] = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (image.originalPath != "") {
                    // Cancelling first stops later ticks, so the uuid below gets its extension
                    // appended only once.
                    timer.cancel()
                    val type = image.filename.split(".").let {
                        it[it.size - 1].uppercase(Locale.ROOT)
                    }
                    //判断图片格式
                    if (type != "ARW") {
                        // For example, uuid abc with filename photo.jpg becomes abc.JPG.
                        image.uuid = "${image.uuid}.${type}"
                        Handler(Looper.getMainLooper()).post {
                            // Uses this page's own image, so a list replaced through
                            // updataImageList does not change what is loaded here.
                            ImageLoader.display(context, photoView, image.originalPath)
                        }
                    }
                }
            }
        }, 500, 500)
    }

    private fun getCompressionPixel(rotate: String?, picWidth: Int, picHeight: Int, imageQualityWidth: Int): Pixel {
        var picWidth = picWidth
        var picHeight = picHeight
        var imageQualityWidth = imageQualityWidth

    // Scale down to fit within imageQualityWidth, swapping sides for rotated images
    if (picWidth > imageQualityWidth) {
        picHeight = picHeight * imageQualityWidth / picWidth
        picWidth = imageQualityWidth
    }
    if (picHeight > imageQualityWidth) {
        picWidth = picWidth * imageQualityWidth / picHeight
        picHeight = imageQualityWidth
    }
    if ("270" == rotate || "90" == rotate) {
        return Pixel(picHeight, picWidth)
    }
    return Pixel(picWidth, picHeight)
}

inner class Pixel(var width: Int, var height: Int)

override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    /**
     * Cancelling the page's timer stops polling for an image whose view is no longer shown; pages
     * that never started a timer return null here.
     */
    container.removeView(obj as View)
    bigImageTimers.remove(obj)?.cancel()
}

override fun getItemPosition(`object`: Any): Int {
    // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged, so a
    // list set through updataImageList is shown.
    return POSITION_NONE
}

}
