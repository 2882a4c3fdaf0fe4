/*
 * Suspends to query USB status through the coroutine wrapper, then posts
 * NotConnectInstructionsEvent on the default EventBus when the reported status is not connected
 * and no device has connected before.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core_business.event.NotConnectInstructionsEvent
import org.greenrobot.eventbus.EventBus

suspend fun MainViewModel.checkNoUsbConnection() {
    val usbStatus = callCoreAPIFunctionWithCoroutine("getUsbStatus") {
        CoreAPIV2.getUsbStatus()
    }

    // Show the connection instructions only while no device has ever been connected
    if (!hasEverConnectAnyDevice) {
        // The status is looked up by the "status" key in the result's data and compared by
        // equality with the enum value.
        if (usbStatus.data.get("status") == GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT) {
            EventBus.getDefault().post(NotConnectInstructionsEvent())
        }
    }
}
