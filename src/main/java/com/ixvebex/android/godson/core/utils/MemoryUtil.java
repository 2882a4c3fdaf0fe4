/*
 * Estimates how much more heap the app can still use: maximum heap, minus heap already reserved,
 * plus the free part of that reserve. 10 * 1024 * 1024 = 10485760 bytes.
 */
package com.ixvebex.android.godson.core.utils;

public class MemoryUtil {

    public static final long SAFE_SPACE_GATE = 10 * 1024 * 1024;// 10MB安全红线

    /**
     * 获取可用内存.
     *
     * @return 可用内存
     */
    public static long getAvailableMemory() {
        // 获得RunTime
        Runtime runtime = Runtime.getRuntime();
        // 判断是否正常
        if (runtime != null) {
            // 最大内存 - 已分配内存 + 已分配内存中的空闲部分
            return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        }
        // 有异常返回0
        return 0;
    }
}
