/*
 * Detects possible remote IPs, then passes each one to foundPossibleCameraIp and logs it, in list
 * order; an empty result does nothing.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.utils.HostIpDetectUtil

suspend fun MainViewModel.checkPossibleCameraIps() {
    val newPossibleCameraIpList = HostIpDetectUtil.detectPossibleRemoteIp()
    newPossibleCameraIpList.forEach {
        foundPossibleCameraIp(it)
        GL.i("MainViewModel", "found possible ip:$it")
    }
}
