package com.ixvebex.android.common_support.util

import android.content.Context

/**
 * Written from its one caller, GodSon.onCreate: nothing in the app encrypts or decrypts through
 * it, so initialize has nothing to prepare.
 */
object EncryptUtil {
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context) {
    }
}
