/*
 * Starts the app's FTP server and uploads sample files with a commons-net FTPClient, checking the
 * events each upload raises and the bytes the server caches. The server's file type mode filters
 * uploads: a CR2 sent in JPEG mode is discarded with an event, then accepted once the mode is RAW,
 * and the video is accepted in VIDEO mode. The local send function clears events, uploads, then
 * waits for ObjectAddedEvent and for the FtpFileDidReceivedEvent and CameraObjectChangedEvent with
 * the same objectRef. Finally the cached list is checked in newest-first order. @After disconnects
 * the client and stops the server.
 */
package com.ixvebex.android.godson.core

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.event.AddedObjectWasDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.event.ftp.FtpFileDidReceivedEvent
import com.ixvebex.android.godson.core.event.ftp.FtpServerAddressUpdatedEvent
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.testing.StandInCameras
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.camera.Vendor
import java.io.File

/** Job 20: the app's FTP server receives what a camera sends it over FTP (commons-net's client on this machine). */
@RunWith(RobolectricTestRunner::class)
class FtpServerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    private lateinit var events: CoreEvents
    private val client = FTPClient()

    @Before
    fun freshCore() {
        StandInCameras.freshCore()
        events = CoreEvents()
    }

    @After
    fun stop() {
        if (client.isConnected) client.disconnect()
        CoreAPIV2.stopFtpServer()
    }

    @Test
    fun aJpegARawAndAVideoAreReceivedAndCached() {
        val photos = StandInCameras.sampleFolder(Vendor.CANON)
        // The cache tag and mode are set before the server starts, so the first upload is cached
        // under this tag and filtered as JPEG.
        CoreAPIV2.setFtpServerCacheTag("ftp-job20")
        CoreAPIV2.setFtpFileTypeMode(FlashFileTypeMode.JPEG)
        assertEquals(FlashCoreError.SUCCESS.code, CoreAPIV2.startFtpServer().errorCode)
        // Waits for the server to report its address before the client connects.
        events.await<FtpServerAddressUpdatedEvent>()

        client.connect("127.0.0.1", 1234)
        // A rejected login leaves the connection open, so the correct login is tried on the same
        // connection.
        assertFalse(client.login("at", "wrong"))
        assertTrue(client.login("at", "1234"))
        // Binary type keeps the bytes unchanged in transit; the byte comparison in send depends on
        // it.
        client.setFileType(FTP.BINARY_FILE_TYPE)
        client.enterLocalPassiveMode()
        // Events are cleared first, so each await sees only this upload; the events are tied
        // together through ObjectAddedEvent's objectRef.
        fun send(name: String): Long {
            events.clear()
            File(photos, name).inputStream().use { assertTrue(name, client.storeFile(name, it)) }
            val added = events.await<ObjectAddedEvent>()
            // Uploads over FTP carry a default serial, not a camera's own serial.
            assertEquals(name, "DEFAULT_FTP_CAMERA_SERIAL", added.deviceSerialNumber)
            events.await<FtpFileDidReceivedEvent> { it.objectRef == added.objectRef }
            val dto = events.await<CameraObjectChangedEvent> { it.ptpObjectDTO.objectRef == added.objectRef }.ptpObjectDTO
            assertEquals(name, dto.filename)
            // The cached original must equal the file sent, byte for byte.
            assertArrayEquals(name, File(photos, name).readBytes(), File(dto.originalPath).readBytes())
            return added.objectRef
        }

        send("IMG_0001.JPG")
        send("IMG_0002.JPG")
        // Cleared so that the discarded-format event below can only come from this CR2 upload.
        events.clear()
        File(photos, "IMG_0003.CR2").inputStream().use { client.storeFile("IMG_0003.CR2", it) }
        // In JPEG mode the raw file is discarded, and the event carries its format code.
        assertEquals(0xB103, events.await<AddedObjectWasDiscardedByFormatFilterEvent>().format)
        // The mode change applies to the next upload without restarting the server.
        CoreAPIV2.setFtpFileTypeMode(FlashFileTypeMode.RAW)
        send("IMG_0003.CR2")
        CoreAPIV2.setFtpFileTypeMode(FlashFileTypeMode.VIDEO)
        send("MVI_0004.MP4")

        @Suppress("UNCHECKED_CAST")
        val cached = CoreAPIV2.getFtpCacheObjects().data["list"] as List<Map<String, Any?>>
        // The cache list is newest first, the reverse of the upload order.
        assertEquals(listOf("MVI_0004.MP4", "IMG_0003.CR2", "IMG_0002.JPG", "IMG_0001.JPG"), cached.map { it["filename"] })
    }
}
