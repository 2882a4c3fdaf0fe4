/*
 * Logs its creation and then finishes on its first resume, so it shows nothing that lasts. The log
 * tag comes from the companion constant.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Activity
import android.os.Bundle
import com.ixvebex.android.common_support.service.GL

class CoreActivity: Activity() {

    companion object {
        private const val TAG = "CoreActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GL.v(TAG, " created...")
    }

    override fun onResume() {
        super.onResume()
        GL.v(TAG, " resume...")
        finish()
    }
}
