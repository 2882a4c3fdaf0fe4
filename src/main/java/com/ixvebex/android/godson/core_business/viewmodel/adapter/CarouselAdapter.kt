/*
 * Pages a list of bitmaps in a ViewPager, creating one center-cropped image view per page and
 * loading its bitmap through ImageLoader.displayBitmap. Each page's key object is the view itself,
 * which isViewFromObject compares by equality. Because getItemPosition always answers
 * POSITION_NONE, a data-set change makes the pager rebuild every page instead of keeping stale
 * ones.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * 轮搜图片适配器
 **/
class CarouselAdapter(var context: Context, private var imglist:List<Bitmap>) : PagerAdapter() {

    /**
     * Swaps only the reference and does not notify, so the caller must call notifyDataSetChanged
     * afterwards for the pager to pick up the new count and pages.
     */
    fun updataImageList(imglist:List<Bitmap>){
        this.imglist = imglist
    }

    override fun getCount(): Int {
        return imglist.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = AppCompatImageView(context)
        val bitmap = imglist[position]
        view.setPadding(0, 0, 0, 0)
        view.scaleType = ImageView.ScaleType.CENTER_CROP

        // The post queues the Glide load on the main looper. It runs after the current message,
        // and so after addView below.
        Handler(Looper.getMainLooper()).post {
            ImageLoader.displayBitmap(context,view,bitmap)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    companion object {
        val TAG = "PhotoViewAdapter"
    }

}
