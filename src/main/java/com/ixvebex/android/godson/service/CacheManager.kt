/*
 * Wraps the core library's clear-all-cache call in a lazily created singleton, logging the
 * response and reducing it to a success flag; any exception thrown during the call is logged and
 * reported as false.
 */
package com.ixvebex.android.godson.service

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import kotlin.LazyThreadSafetyMode

class CacheManager private constructor() {

    companion object {
        private const val TAG = "CacheManager"

        // 单例模式实现
        val instance: CacheManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CacheManager()
        }
    }

    /**
     * 清空本地缓存。
     *
     * @return Boolean 返回是否清空成功。true表示清空成功，false表示清空失败。
     */
    fun clearStorage(): Boolean {
        // Only a response whose errorCode equals the core SUCCESS code counts as cleared; any
        // other code, or a thrown exception, yields false.
        return try {
            // 使用 CoreAPIV2 清空全部缓存
            val response = CoreAPIV2.clearAllCache()
            GL.i(TAG, "clearAllCache -> errorCode: ${response.errorCode}, data: ${response.data}, message: ${response.message}")

            // 根据清空结果决定是否成功
            if (response.errorCode == FlashCoreError.SUCCESS.code) true else false
        } catch (e: Exception) {
            // 捕获异常并打印日志，返回 false 表示清空失败
            GL.e(TAG, "Failed to clear storage.", e)
            false
        }
    }
}
