/*
 * Reports whether the caller runs on the Android main thread by comparing the current thread's
 * Looper with the main Looper, logging the thread name either way.
 */
package com.ixvebex.android.godson.core.utils;

import android.os.Looper;

public class ThreadUtil {
    private static final String TAG = "ThreadUtil";



    public static boolean isRunningOnMainThread(){
        boolean isMain = Looper.myLooper() == Looper.getMainLooper();
        if(isMain){
            CoreLog.v(TAG, "Running in Main thread:"+ Thread.currentThread().getName());
        }else{
            CoreLog.v(TAG, "Running in Non-Main thread:"+Thread.currentThread().getName());
        }
        return isMain;
    }
}
