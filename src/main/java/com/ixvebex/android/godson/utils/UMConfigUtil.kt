/*
 * Wraps Umeng analytics setup. preInit registers the app key and channel early. The first
 * getInstance call runs the full init, with auto page collection and process events enabled. After
 * that, onUserChange attributes events to a signed-in user id.
 */
package com.ixvebex.android.godson.utils

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.GodSon
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class UMConfigUtil {
    constructor() {
        GL.i(TAG, "UMeng initializing")
        UMConfigure.setLogEnabled(true)
        UMConfigure.init(GodSon.getGodSonContext(), key, channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
    }


    fun onUserChange(userId: String) {
        MobclickAgent.onProfileSignIn(userId)
    }


    companion object {
        private var instance: UMConfigUtil? = null
        /**
         * Rechecks inside the class lock, so a thread that waited on the lock reuses the instance
         * another thread has just built instead of initialising the SDK again.
         */
        fun getInstance(): UMConfigUtil {
            return instance
                ?: synchronized(UMConfigUtil::class.java) {
                    instance ?: UMConfigUtil().also {
                        instance = it
                    }
                }
        }

        private val TAG = UMConfigUtil::class.java.simpleName

        private const val key = "YOUR_UMENG_APP_KEY"
        private const val channel = "UMeng"

        fun preInit(){
            GL.i(TAG, "UMeng pre-initializing")
            UMConfigure.preInit(GodSon.getGodSonContext(),key, channel)
        }
    }
}
