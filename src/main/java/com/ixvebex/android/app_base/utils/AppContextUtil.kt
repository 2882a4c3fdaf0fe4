/*
 * Keeps the application Context in a companion lateinit property that must be assigned before
 * ToastUtils or any other reader uses it.
 */
package com.ixvebex.android.app_base.utils

import android.content.Context

class AppContextUtil {
    //在此处持有applicationContext
    companion object{
        //lateinit 必须是var来修饰,val不能修饰, val 是final
        @get:JvmName("applicationContext")
        lateinit var  applicationContext: Context

        fun getApplicationContext(): Context = applicationContext
    }

}
