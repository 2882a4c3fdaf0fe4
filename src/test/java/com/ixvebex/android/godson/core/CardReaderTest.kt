/*
 * Drives a USB card reader through the same CoreAPIV2 steps the app uses for a camera: start,
 * activate the first storage, list by type, load to level 1, then fetch levels 2 and 3. The card
 * folder from sampleFolder is both what the reader serves and the reference for byte comparisons.
 * A fixed serial identifies the reader, and a reference that is not on the card is refused.
 */
package com.ixvebex.android.godson.core

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.StorageListChangedEvent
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
import standin.camera.Vendor
import java.io.File

/** Job 19: a USB card reader, through CoreAPIV2, with the libaums stand-in reading the card folder. */
@RunWith(RobolectricTestRunner::class)
class CardReaderTest {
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
        // freshCore comes first so that the new CoreEvents subscribes to the reset core.
        StandInCameras.freshCore()
        events = CoreEvents()
    }

    @After
    fun unplug() {
        StandInCameras.detachAll()
    }

    @Test
    fun theCardIsListedByTypeAndReadToLevel3() {
        val card = StandInCameras.sampleFolder(Vendor.CANON)
        // The reader serves the folder itself, so any file later written to card can be compared
        // byte for byte with what is fetched.
        StandInCameras.cardReader(card)
        val status = startUsbCamera("card")
        // The status map has no per-device serial for a card reader, so a fixed default is
        // expected.
        assertEquals("CARD_READER_DEFAULT_SN", status["deviceSerial"])

        activateFirstStorage(events)
        // single() also checks that activating the storage raised exactly one
        // StorageListChangedEvent since this test's CoreEvents was made.
        assertEquals(1, events.of<StorageListChangedEvent>().single().storageList.size)
        // Counts follow the sample folder: no video, one raw and, below, two JPEGs.
        assertEquals(0, listObjects(events, FlashFileTypeMode.VIDEO).size)
        assertEquals(1, listObjects(events, FlashFileTypeMode.RAW).size)
        val jpegs = listObjects(events, FlashFileTypeMode.JPEG)
        call { CoreAPIV2.initialLoadAll() }
        val loaded = waitFor("level 1") {
            // associateBy keeps one entry per filename, so the wait ends once each listed JPEG has
            // had at least one level-1 event.
            events.of<CameraObjectChangedEvent>().map { it.ptpObjectDTO }.associateBy { it.filename }.takeIf { it.size == jpegs.size }
        }
        assertEquals(setOf("IMG_0001.JPG", "IMG_0002.JPG"), loaded.keys)

        for ((name, dto) in loaded) {
            // Level 2 is fetched before level 3 for each file, and its thumbnail must be a
            // non-empty file.
            val thumbnail = call { CoreAPIV2.getObjectLevel2(dto.objectRef, dto.key, dto.objectFormat, ActionPriority.HIGH_PRIORITY) }
            assertEquals(name, FlashCoreError.SUCCESS.code, thumbnail.errorCode)
            assertTrue(name, File(thumbnail.data["thumbnailPath"] as String).length() > 0)
            val original = call { CoreAPIV2.getObjectLevel3(dto.objectRef, FlashFileTypeMode.JPEG, ActionPriority.HIGH_PRIORITY) }
            assertEquals(name, FlashCoreError.SUCCESS.code, original.errorCode)
            // The cached original must equal the card's file byte for byte.
            assertArrayEquals(name, File(card, name).readBytes(), File(original.data["originalPath"] as String).readBytes())
        }
        // A reference the listing never produced is refused with NO_SUCH_OBJECT.
        assertEquals(FlashCoreError.NO_SUCH_OBJECT.code, call { CoreAPIV2.getObjectLevel3(999_999L, FlashFileTypeMode.JPEG, ActionPriority.HIGH_PRIORITY) }.errorCode)
    }
}
