/*
 * Connects to an EOS camera over PTP/IP by address, using StandInCameras.startPtpIp serving a
 * sample folder, and checks the identity it reports. It then lists and loads the JPEGs, fetches
 * one original and compares its bytes with the folder's file, and writes a new file into the
 * folder to see it reported as added. Last, it stops the camera and expects a start at another
 * address to fail, with that address's status then CONNECT_FAILED. The order matters: the status
 * query precedes the start, and the camera is stopped before the failing start.
 */
package com.ixvebex.android.godson.core

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.IpConnectivityChangeEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.services.GodsonIpManager.IpConnectionStatus
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.testing.StandInCameras
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.camera.SampleFiles
import standin.camera.Vendor
import java.io.File

/** Job 18: an EOS camera over PTP/IP at an address, through CoreAPIV2, against the PTP/IP stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class PtpIpCameraTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    private lateinit var events: CoreEvents

    @Before
    fun freshCore() {
        StandInCameras.freshCore()
        events = CoreEvents()
    }

    @After
    fun stop() {
        StandInCameras.detachAll()
    }

    @Test
    fun aCameraAtAnAddressIsConnectedListedFetchedAndReported() {
        val folder = StandInCameras.sampleFolder(Vendor.CANON)
        // The served folder is also the reference for comparing fetched bytes and the place where
        // a new file is written later.
        StandInCameras.startPtpIp(folder)

        // The status call returns OK directly and also raises an IpConnectivityChangeEvent, which
        // is awaited next.
        assertEquals(IpConnectionStatus.OK, CoreAPIV2.getIpStatus("127.0.0.1").data["status"])
        events.await<IpConnectivityChangeEvent> { it.newStatus == IpConnectionStatus.OK }
        assertEquals(FlashCoreError.SUCCESS.code, call { CoreAPIV2.startCamera("ip", CoreAPIV2.ConnectionType.IP, "127.0.0.1") }.errorCode)
        val status = awaitActive()
        // Even over IP, the reported vendor id is the vendor's USB id.
        assertEquals(Vendor.CANON.usbVendorId, status["vendorId"])
        assertEquals(Vendor.CANON.serialNumber(), status["deviceSerial"])

        activateFirstStorage(events)
        val listed = listObjects(events, FlashFileTypeMode.JPEG)
        call { CoreAPIV2.initialLoadAll() }
        val names = waitFor("level 1") {
            // Ends once the number of distinct filenames seen in level-1 events equals the number
            // of listed JPEGs.
            events.of<CameraObjectChangedEvent>().map { it.ptpObjectDTO.filename }.toSet().takeIf { it.size == listed.size }
        }
        assertEquals(setOf("IMG_0001.JPG", "IMG_0002.JPG"), names)
        val first = events.of<CameraObjectChangedEvent>().first { it.ptpObjectDTO.filename == "IMG_0001.JPG" }.ptpObjectDTO
        // Level 2 is fetched, with its result ignored, before level 3, in the same order the other
        // tests use.
        call { CoreAPIV2.getObjectLevel2(first.objectRef, first.key, first.objectFormat, ActionPriority.HIGH_PRIORITY) }
        val original = call { CoreAPIV2.getObjectLevel3(first.objectRef, FlashFileTypeMode.JPEG, ActionPriority.HIGH_PRIORITY) }
        assertEquals(FlashCoreError.SUCCESS.code, original.errorCode)
        assertArrayEquals(File(folder, "IMG_0001.JPG").readBytes(), File(original.data["originalPath"] as String).readBytes())

        // Events are cleared so the ObjectAddedEvent awaited next comes from the file written
        // below.
        events.clear()
        SampleFiles.jpeg(File(folder, "IMG_0009.JPG"), 9)
        val added = events.await<ObjectAddedEvent>()
        // Both the ref and the name must match, so the change event is the one for the new file.
        events.await<CameraObjectChangedEvent> { it.ptpObjectDTO.objectRef == added.objectRef && it.ptpObjectDTO.filename == "IMG_0009.JPG" }

        // The first camera is stopped before another start is tried.
        assertEquals(FlashCoreError.SUCCESS.code, call { CoreAPIV2.stopCamera() }.errorCode)
        // Nothing is served at the second address, so the start fails with
        // WIRELESS_NETWORK_NOT_CONNECTED.
        assertEquals(FlashCoreError.WIRELESS_NETWORK_NOT_CONNECTED.code, call { CoreAPIV2.startCamera("ip", CoreAPIV2.ConnectionType.IP, "127.0.0.2") }.errorCode)
        assertEquals(IpConnectionStatus.CONNECT_FAILED, CoreAPIV2.getIpStatus("127.0.0.2").data["status"])
    }
}
