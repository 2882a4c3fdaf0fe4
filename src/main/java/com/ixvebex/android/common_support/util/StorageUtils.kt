/*
 * Reports the share of primary external storage that is still available, logging both sizes
 * through GL.d along the way.
 */
package com.ixvebex.android.common_support.util

import android.os.Environment
import android.os.StatFs

import com.ixvebex.android.common_support.service.GL

class StorageUtils {

    companion object {
        private val TAG: String = StorageUtils::class.java.simpleName

        /**
         * 返回的是剩余存储空间的占比
         */
        fun queryStorage(): Double {
            val path = Environment.getExternalStorageDirectory().path
            val stat = StatFs(path)
            val total = stat.totalBytes
            val availableSize = stat.availableBytes

            GL.d(TAG, "total = ${DisplayUtil.byteLengthToAutoDisplayString(total, 2)}")
            GL.d(TAG, "availableSize = ${DisplayUtil.byteLengthToAutoDisplayString(availableSize, 2)}")

            // Gives a fraction in 0..1, for example 16 GB free of 64 GB gives 0.25; a total of
            // zero yields NaN or Infinity from Double division.
            val returnValue = availableSize.toDouble() / total.toDouble()

            GL.d(TAG, "$availableSize / $total //// $returnValue")

            return returnValue
        }
    }
}
