/*
 * Makes int pseudo handles from the millisecond clock with its first four digits dropped; for
 * example, 1234567890123 becomes 567890123. A shared last value keeps back-to-back calls apart.
 */
package com.ixvebex.android.godson.core.utils;

import java.util.Date;

public class HandleUtil {

    private static final String TAG = "HandleUtil";

    // Pseudo Handle
    private static int lastPseudoHandle = 0;
    private static Boolean lastPseudoHandleLock = false;

    /**
     * 生成一个伪handle
     * PS:
     * 当一个Ptp对象由端侧创建的时，需要触发Ptp相关事件让主控进行感知，
     * 此时，因为Ptp对象并没有刷新，我们并不知道Ptp对象的id是什么，所以
     * 我们生成一个伪Id，保证一次Ptp创建（多次刷新）对应Ptp事件的一个handle
     *
     * @return 伪Id
     */
    public static long fabricatePseudoHandle() {
        // 毫秒时间戳
        String dateString = String.valueOf(new Date().getTime());
        // 去掉前4位
        int pseudoHandle = Integer.parseInt(dateString.substring(4));
        // 防重化
        synchronized (lastPseudoHandleLock) {
            // Only a clash with the previous value is bumped by 1. The 10 ms sleep inside the lock
            // moves the clock on for the next caller.
            if (pseudoHandle == lastPseudoHandle) {
                pseudoHandle += 1;
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    CoreLog.w(TAG, "failed to sleep.....");
                }
            }
            lastPseudoHandle = pseudoHandle;
        }
        // 返回
        return pseudoHandle;
    }
}
