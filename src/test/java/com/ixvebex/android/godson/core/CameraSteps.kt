package com.ixvebex.android.godson.core

import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.event.ObjectListChangedEvent
import com.ixvebex.android.godson.core.event.StorageListChangedEvent
import com.ixvebex.android.godson.core.services.GodsonUsbManager.UsbConnectionStatus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals

/** Steps the app's screens take through CoreAPIV2, shared by the camera tests. */

/** A suspend call of CoreAPIV2, bounded so that a lost callback fails the test instead of hanging it. */
fun <T> call(block: suspend () -> T): T = runBlocking { withTimeout(30_000) { block() } }

fun usbStatus(): UsbConnectionStatus = CoreAPIV2.getUsbStatus().data["status"] as UsbConnectionStatus

/** As the main screen does: polls the USB status (which asks for permission) until granted, then starts the camera. */
fun startUsbCamera(tag: String): Map<String, Any?> {
    waitFor("USB permission") { usbStatus().takeIf { it == UsbConnectionStatus.PERMISSION_GRANTED || it == UsbConnectionStatus.OK } }
    assertEquals(FlashCoreError.SUCCESS.code, call { CoreAPIV2.startCamera(tag, CoreAPIV2.ConnectionType.USB) }.errorCode)
    return awaitActive()
}

fun awaitActive(): Map<String, Any?> =
    waitFor("an ACTIVE camera") { CoreAPIV2.getCameraStatus().data.takeIf { it["status"] == ICamera.CameraStateEnum.ACTIVE } }

/** Lists the storages and makes the first active; gives its id. */
fun activateFirstStorage(events: CoreEvents): Int {
    CoreAPIV2.refreshStorageList()
    val storage = events.await<StorageListChangedEvent>().storageList.first()
    assertEquals(FlashCoreError.SUCCESS.code, CoreAPIV2.setActiveStorage(storage.getMStorageId()).errorCode)
    return storage.getMStorageId()
}

/** Lists the objects of [type] and gives the list as getObjectList has it. */
@Suppress("UNCHECKED_CAST")
fun listObjects(events: CoreEvents, type: FlashFileTypeMode): List<Map<String, Any?>> {
    events.clear()
    assertEquals(FlashCoreError.SUCCESS.code, CoreAPIV2.refreshObjectList(type, CoreAPIV2.CacheMode.NORMAL).errorCode)
    events.await<ObjectListChangedEvent>()
    return CoreAPIV2.getObjectList().data["list"] as List<Map<String, Any?>>
}

val Map<String, Any?>.ref: Long get() = this["ref"] as Long
