/*
 * Reads device state: a battery level kept in shared companion fields and reused for ten seconds,
 * and the free and total bytes of the partition holding the data directory. The battery reader
 * checks the cache before and after taking a lock. It queries BatteryManager only when the cache
 * is stale or bypassed and a context is given.
 */
package com.ixvebex.android.common_support.util

import android.content.Context
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs

class AndroidUtil {
    companion object {
        private var cachedRemainBatteryCapacity = 0
        private val ERROR_BATTERY_CAPACITY = -1
        private var lastBatteryCapacityUpdateTime: Long = 0
        /**
         * Cache lifetime in milliseconds. The last update time starts at 0, so the first call
         * always misses the cache.
         */
        private val batteryCapacityCacheTTL: Long = 10000

        fun getCachedBatteryRemainCapacity(disableCache: Boolean = false, context: Context? = null): Int {
            if (!disableCache && System.currentTimeMillis() - lastBatteryCapacityUpdateTime < batteryCapacityCacheTTL) {
                return cachedRemainBatteryCapacity
            }
            synchronized(lastBatteryCapacityUpdateTime) {
                // Without a context no fresh value can be read. The cached value, which is 0
                // before any read, is returned as is, even when disableCache is true.
                context ?: return cachedRemainBatteryCapacity
                // Re-check the cache, it may have been refreshed while waiting for the lock
                if (!disableCache) {
                    if (System.currentTimeMillis() - lastBatteryCapacityUpdateTime < batteryCapacityCacheTTL) {
                        return cachedRemainBatteryCapacity
                    }
                }
                val batteryManager = (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)
                        ?: return ERROR_BATTERY_CAPACITY
                val batteryRemainCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                cachedRemainBatteryCapacity = batteryRemainCapacity
                lastBatteryCapacityUpdateTime = System.currentTimeMillis()
                return cachedRemainBatteryCapacity
            }
        }

        fun getAvailableInternalMemorySize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // Available blocks times block size gives bytes, e.g. 1000 blocks of 4096 bytes is
            // 4,096,000.
            return availableBlocks * blockSize
        }

        fun getTotalInternalMemorySize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            return totalBlocks * blockSize
        }
    }

}
