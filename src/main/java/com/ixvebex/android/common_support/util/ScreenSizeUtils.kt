/*
 * Reads screen size in pixels and converts between px and dp with the density of the context's
 * resources.
 */
package com.ixvebex.android.common_support.util

import android.content.Context

class ScreenSizeUtils {
    companion object {
        fun getScreenHeight(context: Context): Int {
            return context.resources.displayMetrics.heightPixels
        }

        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /***
         * 将px值转换为dip或dp值，保证尺寸大小不变，
         * 此处的dip是dp；
         * (DisplayMetrics类中属性density)
         */
        fun px2dip(context: Context, pxValue: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest value for non-negative input,
            // e.g. 100 px at density 2.75 is 36.36, giving 36.
            val scale = context.resources.displayMetrics.density
            return (pxValue / scale + 0.5f).toInt()
        }

        /***
         * 将dip或dp值转换为px值，保证尺寸大小不变，
         * 此处的dip是dp；
         * (DisplayMetrics类中属性density)
         */
        fun dip2px(context: Context, dipValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // For example, 10 dp at density 2.75 is 27.5, which rounds up to 28.
            return (dipValue * scale + 0.5f).toInt()
        }
    }
}
