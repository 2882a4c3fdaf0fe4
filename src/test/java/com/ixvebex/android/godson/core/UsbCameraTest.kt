/*
 * Runs USB PTP cameras from StandInCameras, one per Vendor where a test loops, through CoreAPIV2:
 * discovery and permission, identity, storages, listing by type with reuse of the cache,
 * thumbnails, originals fetched whole and by parts with their CRC-64, events for added, removed,
 * tagged and protected objects, and capture. Tests that loop over vendors reset the core and make
 * a new CoreEvents on each pass, then detach the camera, so that no events or cache carry over
 * between vendors. connect and loadLevel1 bring a camera to an active storage and to level 1. The
 * crc64 function gives the reference checksum that fetched originals must carry. @After turns off
 * the two CorePreferences flags that one test sets.
 */
package com.ixvebex.android.godson.core

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.event.ActiveStorageSetEvent
import com.ixvebex.android.godson.core.event.AddedObjectWasDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.ICoreEvent
import com.ixvebex.android.godson.core.event.NewCameraInfoAcquiredEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.event.ObjectRemovedEvent
import com.ixvebex.android.godson.core.event.ObjectTaggedEvent
import com.ixvebex.android.godson.core.event.ProtectedObjectFoundEvent
import com.ixvebex.android.godson.core.event.UsbConnectivityChangeEvent
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager.ObjectDataSource
import com.ixvebex.android.godson.core.services.GodsonUsbManager.UsbConnectionStatus
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.testing.StandInCameras
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.camera.SampleFiles
import standin.camera.UsbPtpCamera
import standin.camera.Vendor
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import javax.imageio.ImageIO

/** Jobs 10 to 17: a USB PTP camera of each maker, through CoreAPIV2, against the USB stand-in cameras. */
@RunWith(RobolectricTestRunner::class)
class UsbCameraTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    /**
     * Reassigned on each pass of the vendor loops, right after freshCore, so it observes the
     * current core.
     */
    private lateinit var events: CoreEvents

    @Before
    fun freshCore() {
        StandInCameras.freshCore()
        events = CoreEvents()
    }

    @After
    fun unplug() {
        StandInCameras.detachAll()
        // Both flags are turned on only by the originals test; turning them off here keeps them
        // from reaching later tests.
        CorePreferences.checkCRC64 = false
        CorePreferences.getObjectByPart = false
    }

    /** Plugs in a camera of [vendor], lets the app connect to it and lists its JPEGs and loads them to level 1. */
    private fun connect(vendor: Vendor, folder: File = StandInCameras.sampleFolder(vendor)): UsbPtpCamera {
        // The attached UsbPtpCamera is returned so tests can change files in its folder or rate an
        // object on it.
        val camera = StandInCameras.attachUsb(vendor.usbVendorId, folder)
        startUsbCamera("usb-$vendor")
        activateFirstStorage(events)
        return camera
    }

    private fun loadLevel1(type: FlashFileTypeMode): List<Map<String, Any?>> {
        // listObjects clears the events first, so only level-1 events raised after this listing
        // count toward the wait.
        val refs = listObjects(events, type).map { it.ref }
        call { CoreAPIV2.initialLoadAll() }
        // containsAll lets the wait end once every listed ref has a level-1 event, even if other
        // refs appear too.
        waitFor("level 1 of $refs") { events.of<CameraObjectChangedEvent>().map { it.ptpObjectDTO.objectRef }.toSet().takeIf { it.containsAll(refs) } }
        @Suppress("UNCHECKED_CAST")
        return CoreAPIV2.getObjectList().data["list"] as List<Map<String, Any?>>
    }

    /**
     * single fails the test unless exactly one item has that filename.
     */
    private fun List<Map<String, Any?>>.named(name: String) = single { it["filename"] == name }

    @Test
    fun eachMakerIsFoundAskedForPermissionOpenedAndIdentified() {
        for (vendor in Vendor.values()) {
            StandInCameras.freshCore()
            events = CoreEvents()
            StandInCameras.attachUsb(vendor.usbVendorId)
            // Right after attaching, the first status poll reports that permission is being
            // requested.
            assertEquals(vendor.name, UsbConnectionStatus.REQUESTING_PERMISSION, usbStatus())

            val status = startUsbCamera("usb-$vendor")
            assertEquals(vendor.name, vendor.usbVendorId, status["vendorId"])
            assertEquals(vendor.name, vendor.model, status["productName"])
            assertEquals(vendor.name, vendor.manufacturer, status["vendorName"])
            assertEquals(vendor.name, vendor.serialNumber(), status["deviceSerial"])
            // The camera info event carries the same model as the status map and is named
            // NEW_CAMERA_INFO_ACQUIRED.
            val info = events.await<NewCameraInfoAcquiredEvent>()
            assertEquals(vendor.name, vendor.model, info.model)
            assertEquals(vendor.name, ICoreEvent.EventName.NEW_CAMERA_INFO_ACQUIRED, info.name)

            assertEquals(FlashCoreError.SUCCESS.code, call { CoreAPIV2.stopCamera() }.errorCode)
            // After stopping, no camera exists, so asking for its status fails with
            // CAMERA_NOT_CREATED.
            assertEquals(FlashCoreError.CAMERA_NOT_CREATED.code, CoreAPIV2.getCameraStatus().errorCode)
            StandInCameras.detachAll()
        }

        StandInCameras.freshCore()
        events = CoreEvents()
        // With no device attached, starting over USB fails with USB_NOT_CONNECTED.
        assertEquals(FlashCoreError.USB_NOT_CONNECTED.code, call { CoreAPIV2.startCamera("usb", CoreAPIV2.ConnectionType.USB) }.errorCode)
        // userAllows = false makes the attached camera refuse the permission request.
        StandInCameras.attachUsb(Vendor.CANON.usbVendorId).userAllows = false
        // The result is ignored; the poll is what asks for permission, which the camera then
        // refuses.
        usbStatus()
        events.await<UsbConnectivityChangeEvent> { it.newStatus == UsbConnectionStatus.PERMISSION_REJECTED }
        // After the refusal, starting fails the same way as with no device at all.
        assertEquals(FlashCoreError.USB_NOT_CONNECTED.code, call { CoreAPIV2.startCamera("usb", CoreAPIV2.ConnectionType.USB) }.errorCode)
    }

    @Test
    fun storagesAreListedAndOneIsMadeActive() {
        StandInCameras.attachUsb(Vendor.CANON.usbVendorId)
        startUsbCamera("usb-storages")
        // Listing objects before any storage is active fails with NO_ACTIVE_STORAGE.
        assertEquals(FlashCoreError.NO_ACTIVE_STORAGE.code, CoreAPIV2.refreshObjectList(FlashFileTypeMode.JPEG, CoreAPIV2.CacheMode.NORMAL).errorCode)

        val storageId = activateFirstStorage(events)
        @Suppress("UNCHECKED_CAST")
        val storages = CoreAPIV2.refreshStorageList().data["list"] as List<Map<String, Any?>>
        assertEquals(listOf("Canon card"), storages.map { it["name"] })
        assertEquals(storageId, events.await<ActiveStorageSetEvent>().currentStorage.getMStorageId())
        // storageId + 1 is not one of this camera's storages, since only one storage is listed.
        assertEquals(FlashCoreError.NO_SUCH_STORAGE.code, CoreAPIV2.setActiveStorage(storageId + 1).errorCode)
    }

    @Test
    fun objectsOfEachTypeAreListedAndLoadedThenComeFromTheCache() {
        for (vendor in listOf(Vendor.CANON, Vendor.NIKON)) {
            StandInCameras.freshCore()
            events = CoreEvents()
            connect(vendor)
            // Each type is listed and loaded on its own, so each list holds only that type's files
            // from the sample folder.
            assertEquals(vendor.name, listOf("MVI_0004.MP4"), loadLevel1(FlashFileTypeMode.VIDEO).map { it["filename"] })
            assertEquals(vendor.name, listOf("IMG_0003.${vendor.rawExtension}"), loadLevel1(FlashFileTypeMode.RAW).map { it["filename"] })
            val jpegs = loadLevel1(FlashFileTypeMode.JPEG)
            assertEquals(vendor.name, setOf("IMG_0001.JPG", "IMG_0002.JPG"), jpegs.map { it["filename"] }.toSet())
            assertEquals(vendor.name, listOf(320, 320), jpegs.map { it["width"] })
            // The first load has at least one object read from the camera, as opposed to the
            // cache.
            assertTrue(vendor.name, events.of<CameraObjectChangedEvent>().any { it.dataSource == ObjectDataSource.CAMERA })

            events.clear()
            loadLevel1(FlashFileTypeMode.JPEG)
            // A second load of the same JPEGs must come from the cache alone, which is why the
            // events were cleared first.
            assertEquals(vendor.name, setOf(ObjectDataSource.CACHE), events.of<CameraObjectChangedEvent>().map { it.dataSource }.toSet())
            StandInCameras.detachAll()
        }
    }

    @Test
    fun thumbnailsAreFetched() {
        connect(Vendor.CANON)
        for (type in listOf(FlashFileTypeMode.JPEG, FlashFileTypeMode.RAW)) {
            for (item in loadLevel1(type)) {
                val result = call { CoreAPIV2.getObjectLevel2(item.ref, item["key"] as String, item["objectFormat"] as Int, ActionPriority.HIGH_PRIORITY) }
                assertEquals(FlashCoreError.SUCCESS.code, result.errorCode)
                val thumbnail = ImageIO.read(File(result.data["thumbnailPath"] as String))
                // Thumbnails are scaled so that the longer side is 160 pixels, for both JPEG and
                // RAW.
                assertEquals("${item["filename"]}", 160, maxOf(thumbnail.width, thumbnail.height))
            }
        }
        // A reference the listing never produced is refused with NO_SUCH_OBJECT; the key and
        // format passed with it are not what is being tested.
        assertEquals(FlashCoreError.NO_SUCH_OBJECT.code, call { CoreAPIV2.getObjectLevel2(999_999L, "none", 0x3801, ActionPriority.HIGH_PRIORITY) }.errorCode)
    }

    @Test
    fun originalsAreFetchedWholeAndByPartsWithTheirCrc64() {
        val folder = StandInCameras.sampleFolder(Vendor.CANON)
        val whole = File(folder, "IMG_0001.JPG").readBytes()
        // IMG_0005.JPG is IMG_0001.JPG with its last 100 bytes cut off, so it is an incomplete
        // JPEG.
        File(folder, "IMG_0005.JPG").writeBytes(whole.copyOf(whole.size - 100))
        val camera = connect(Vendor.CANON, folder)
        // With this flag on, each level-3 result is expected to carry crc64Code.
        CorePreferences.checkCRC64 = true
        fun fetch(item: Map<String, Any?>, type: FlashFileTypeMode) {
            call { CoreAPIV2.getObjectLevel2(item.ref, item["key"] as String, item["objectFormat"] as Int, ActionPriority.HIGH_PRIORITY) }
            val result = call { CoreAPIV2.getObjectLevel3(item.ref, type, ActionPriority.HIGH_PRIORITY) }
            assertEquals("${item["filename"]} ${result.data}", FlashCoreError.SUCCESS.code, result.errorCode)
            assertTrue("${item["filename"]} ${result.data}", result.data["originalPath"] != null)
            // The expected bytes are read from the folder the camera serves, then compared with
            // the cached original and its CRC.
            val source = File(camera.folder.dir, item["filename"] as String).readBytes()
            assertArrayEquals("${item["filename"]}", source, File(result.data["originalPath"] as String).readBytes())
            assertEquals("${item["filename"]}", crc64(source), result.data["crc64Code"])
        }
        fetch(loadLevel1(FlashFileTypeMode.JPEG).named("IMG_0001.JPG"), FlashFileTypeMode.JPEG)
        val cut = loadLevel1(FlashFileTypeMode.JPEG).named("IMG_0005.JPG")
        // The cut-short file must be refused with INCOMPLETE_JPEG_FILE instead of being cached.
        assertEquals(FlashCoreError.INCOMPLETE_JPEG_FILE.code, call { CoreAPIV2.getObjectLevel3(cut.ref, FlashFileTypeMode.JPEG, ActionPriority.HIGH_PRIORITY) }.errorCode)
        fetch(loadLevel1(FlashFileTypeMode.RAW).single(), FlashFileTypeMode.RAW)
        fetch(loadLevel1(FlashFileTypeMode.VIDEO).single(), FlashFileTypeMode.VIDEO)
        // From here, originals are fetched by parts; the same bytes and CRC are expected as for a
        // whole fetch.
        CorePreferences.getObjectByPart = true
        fetch(loadLevel1(FlashFileTypeMode.JPEG).named("IMG_0002.JPG"), FlashFileTypeMode.JPEG)

        assertEquals(FlashCoreError.NO_SUCH_OBJECT.code, call { CoreAPIV2.getObjectLevel3(999_999L, FlashFileTypeMode.JPEG, ActionPriority.HIGH_PRIORITY) }.errorCode)
    }

    @Test
    fun addedRemovedAndTaggedObjectsAreReported() {
        for (vendor in Vendor.values()) {
            StandInCameras.freshCore()
            events = CoreEvents()
            val camera = connect(vendor)
            val listed = loadLevel1(FlashFileTypeMode.JPEG)
            events.clear()
            // The new JPEG goes into the DCIM subfolder of the camera's folder, and an
            // ObjectAddedEvent is expected for it.
            SampleFiles.jpeg(File(camera.folder.dir, "DCIM/IMG_0009.JPG"), 9)
            val added = events.await<ObjectAddedEvent>()
            assertEquals(vendor.name, 0x3801, added.format)
            events.await<CameraObjectChangedEvent> { it.ptpObjectDTO.objectRef == added.objectRef && it.ptpObjectDTO.filename == "IMG_0009.JPG" }
            // Only the Canon and Nikon passes go on to check raw filtering, tagging and removal.
            if (vendor == Vendor.CANON || vendor == Vendor.NIKON) {
                SampleFiles.raw(File(camera.folder.dir, "DCIM/IMG_0010.${vendor.rawExtension}"))
                // The JPEG-only listing discards the new raw file, and the event carries that
                // vendor's raw format code.
                assertEquals(vendor.name, vendor.rawFormat, events.await<AddedObjectWasDiscardedByFormatFilterEvent>().format)
                camera.rate("IMG_0002.JPG")
                // Rating IMG_0002.JPG raises an ObjectTaggedEvent whose handle is that object's
                // listed ref.
                assertEquals(vendor.name, listed.named("IMG_0002.JPG").ref, events.await<ObjectTaggedEvent>().handle)
                File(camera.folder.dir, "IMG_0001.JPG").delete()
                assertEquals(vendor.name, "IMG_0001.JPG", events.await<ObjectRemovedEvent>().filename)
            }
            StandInCameras.detachAll()
        }
    }

    @Test
    fun protectedObjectsAreFound() {
        for (vendor in listOf(Vendor.CANON, Vendor.PANASONIC, Vendor.PENTAX, Vendor.GENERIC)) {
            StandInCameras.freshCore()
            events = CoreEvents()
            val folder = StandInCameras.sampleFolder(vendor)
            // A read-only file on the camera's folder is what the camera reports as protected.
            Files.setPosixFilePermissions(File(folder, "IMG_0002.JPG").toPath(), PosixFilePermissions.fromString("r--r--r--"))
            connect(vendor, folder)
            val listed = loadLevel1(FlashFileTypeMode.JPEG)
            // The batch id 77 passed here must come back in the event.
            call { CoreAPIV2.checkProtectionStatus(listed.map { it.ref }, 77L) }
            val found = events.await<ProtectedObjectFoundEvent>()
            assertEquals(vendor.name, 77L, found.uploadBatchId)
            assertEquals(vendor.name, listed.named("IMG_0002.JPG").ref, found.objectHandle)
            // The pause leaves time for any further protection events, so the count below checks
            // that only the read-only file was reported.
            Thread.sleep(300)
            assertEquals(vendor.name, 1, events.of<ProtectedObjectFoundEvent>().size)
            StandInCameras.detachAll()
        }
    }

    @Test
    fun captureAddsAPhoto() {
        for (vendor in listOf(Vendor.CANON, Vendor.NIKON)) {
            StandInCameras.freshCore()
            events = CoreEvents()
            connect(vendor)
            listObjects(events, FlashFileTypeMode.JPEG)
            // Capturing needs the JPEG list to exist first; the new photo then arrives as an added
            // object named CAP_0001.JPG.
            assertEquals(vendor.name, FlashCoreError.SUCCESS.code, CoreAPIV2.triggerCapture().errorCode)
            val added = events.await<ObjectAddedEvent>()
            events.await<CameraObjectChangedEvent> { it.ptpObjectDTO.objectRef == added.objectRef && it.ptpObjectDTO.filename == "CAP_0001.JPG" }
            StandInCameras.detachAll()
        }
    }
}

/** CRC-64/XZ (ECMA-182, reflected), the check value object storage keeps for a file. */
fun crc64(data: ByteArray): Long {
    var crc = -1L
    for (byte in data) {
        // Only the byte's low 8 bits are mixed in, because toLong would sign-extend a negative
        // byte.
        crc = crc xor (byte.toLong() and 0xFF)
        // Reflected bitwise form: each of the 8 steps shifts right and xors in the constant when
        // the bit shifted out was 1.
        repeat(8) { crc = if (crc and 1L != 0L) (crc ushr 1) xor -0x3693a86a2878f0beL else crc ushr 1 }
    }
    return crc.inv()
}
