/*
 * Drives each maker's event-check command with hand-built bytes and records which camera callbacks
 * fire. The camera subclasses override the object callbacks to append lines to seen, and each test
 * compares that list, in order, with what the bytes should produce. Data-phase replies are wrapped
 * by container and passed with false. The interrupt test builds 16-byte event containers itself
 * and passes true. State such as the EOS IP storage flag and Sony's count of photos to read is
 * read off the command after receivedRead returns.
 */
package com.ixvebex.android.godson.core.ptp.commands

import android.app.Application
import com.ixvebex.android.godson.core.cameras.CompatibleCamera
import com.ixvebex.android.godson.core.cameras.EosCamera
import com.ixvebex.android.godson.core.cameras.FujiCamera
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.cameras.NikonCamera
import com.ixvebex.android.godson.core.cameras.PanasonicCamera
import com.ixvebex.android.godson.core.cameras.PentaxCamera
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.cameras.SonyCamera
import com.ixvebex.android.godson.core.ptp.commands.eos.EosCheckEventCommand
import com.ixvebex.android.godson.core.ptp.commands.eos.EosIpCheckEventCommand
import com.ixvebex.android.godson.core.ptp.commands.fuji.FujiEventCheckCommand
import com.ixvebex.android.godson.core.ptp.commands.nikon.NikonEventCheckCommand
import com.ixvebex.android.godson.core.ptp.commands.panasonic.PanasonicEventCheckCommand
import com.ixvebex.android.godson.core.ptp.commands.pentax.PentaxEventCheckCommand
import com.ixvebex.android.godson.core.ptp.commands.sony.SonyCheckEventCommand
import com.ixvebex.android.godson.core.ptp.usb.AtPtpUsbDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** How each maker's event check turns what the camera answers into added, removed and tagged objects. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VendorEventDecodersTest {
    /**
     * A listener whose every method returns null, so calls the cameras make into it leave nothing
     * for the test to see.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICamera.CameraListener::class.java)) { _, _, _ -> null } as ICamera.CameraListener
    private val usb = AtPtpUsbDevice(null, null)
    /**
     * Callback lines in arrival order; JUnit creates a new test instance for each test, so every
     * test starts with this list empty.
     */
    private val seen = mutableListOf<String>()

    /**
     * Allocates exactly size bytes; writing more throws BufferOverflowException, and writing less
     * leaves trailing zeros.
     */
    private fun bytes(size: Int, fill: ByteBuffer.() -> Unit): ByteArray = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(fill).array()

    /** A USB container of [type] (2 data, 4 event) around [payload]. */
    private fun container(type: Int, code: Int, payload: ByteArray): ByteBuffer =
        ByteBuffer.wrap(bytes(12 + payload.size) { putInt(12 + payload.size).putShort(type.toShort()).putShort(code.toShort()).putInt(5).put(payload) })
            .order(ByteOrder.LITTLE_ENDIAN)

    private fun PtpCamera.recorded() = this

    @Test
    fun eosGetEventRecords() {
        // Only the three object callbacks are overridden; anything else the decoder calls goes to
        // EosCamera's own code.
        val camera = object : EosCamera(usb, listener) {
            override fun onEventObjectAdded(storageId: Int, objectHandle: Long, format: Int) { seen += "added $storageId $objectHandle ${format.toString(16)}" }
            override fun onEventObjectRemoved(objectHandle: Long) { seen += "removed $objectHandle" }
            override fun onEventObjectRating(objectHandle: Long) { seen += "rated $objectHandle" }
        }
        // Five records, each beginning with its own byte length and type. Object added takes 28
        // bytes: handle, storage id, 16-bit format and ten padding bytes. Removed and 0xC188 take
        // 12 each and 0xC189 takes 16. An 8-byte record of type 0 ends the list, for 76 bytes in
        // all.
        val records = bytes(28 + 12 + 12 + 16 + 8) {
            putInt(28).putInt(0xC181).putInt(0x9000_0005.toInt()).putInt(0x00010001).putShort(0xB103.toShort()).put(ByteArray(10))
            putInt(12).putInt(0xC182).putInt(3)
            putInt(12).putInt(0xC188).putInt(2)
            putInt(16).putInt(0xC189).putLong(0)
            putInt(8).putInt(0)
        }
        EosCheckEventCommand(camera, null).receivedRead(container(2, 0x9116, records), false)
        // The added line shows the handle read before the storage id, and 0x9000_0005 kept
        // unsigned as 2415919109; 0xC189 yields no line.
        assertEquals(listOf("added 65537 ${0x9000_0005L} b103", "removed 3", "rated 2"), seen)

        seen.clear()
        // A record that claims 40 bytes inside a 16-byte payload yields no callback, and
        // receivedRead returns without throwing.
        EosCheckEventCommand(camera, null).receivedRead(container(2, 0x9116, bytes(16) { putInt(40).putInt(0xC181).putInt(9).putInt(0x00010001) }), false)
        assertEquals(emptyList<String>(), seen)

        // One 12-byte record (length, type, storage id) followed by the terminator; the function
        // reports the flag the command sets.
        fun ipSaysCardChanged(code: Int) = EosIpCheckEventCommand(camera, null).apply {
            receivedRead(container(2, 0x9116, bytes(20) { putInt(12).putInt(code).putInt(0x00010001).putInt(8).putInt(0) }), false)
        }.isStorageInfoChange
        // Only 0xC185 sets the storage-change flag; 0xC181 leaves it false.
        assertTrue(ipSaysCardChanged(0xC185))
        assertFalse(ipSaysCardChanged(0xC181))
    }

    @Test
    fun nikonAndSonyEventChecks() {
        // Nikon reports an added object by its handle alone, through
        // onEventObjectAddedWithReferenceOnly.
        val nikon = object : NikonCamera(usb, listener) {
            override fun onEventObjectAddedWithReferenceOnly(objectHandle: Long) { seen += "added $objectHandle" }
            override fun onEventObjectRemoved(objectHandle: Long) { seen += "removed $objectHandle" }
            override fun onEventObjectRating(objectHandle: Long) { seen += "rated $objectHandle" }
        }
        // A 16-bit event count of 4, then four 6-byte entries, each a 16-bit code and a 32-bit
        // parameter: 2 + 24 bytes. 0x4007 leads to the rating callback, and 0xC101 to none of the
        // recorded ones.
        val events = bytes(2 + 4 * 6) {
            putShort(4)
            putShort(0x4002).putInt(0xFFFF_0009.toInt())
            putShort(0x4003).putInt(4)
            putShort(0x4007).putInt(2)
            putShort(0xC101.toShort()).putInt(0)
        }
        NikonEventCheckCommand(nikon).receivedRead(container(2, 0x90C7, events), false)
        // 0xFFFF_0009 comes back as 4294901769, so the parameter is read unsigned.
        assertEquals(listOf("added ${0xFFFF_0009L}", "removed 4", "rated 2"), seen)

        val sony = SonyCamera(usb, listener)
        // The payload is an 8-byte property count of 2 followed by two 11-byte entries; the second
        // entry carries count and flag in adjacent bytes.
        fun shotsWaiting(count: Int, flag: Int) = SonyCheckEventCommand(sony, null).apply {
            receivedRead(container(2, 0x9209, bytes(8 + 11 + 11) {
                putLong(2)
                putShort(0x5007).putShort(4).put(1).put(1).putShort(280).putShort(280).put(0)
                putShort(0xD215.toShort()).putShort(4).put(1).put(count.toByte()).put(flag.toByte()).putShort(0).put(0).put(0)
            }), false)
        }.numberOfPhotosToRead
        // The count is reported only when the flag byte is 0x80; with flag 0, no photos are
        // waiting.
        assertEquals(2, shotsWaiting(2, 0x80))
        assertEquals(0, shotsWaiting(2, 0))
    }

    @Test
    fun interruptEventContainers() {
        // Each factory takes the listener, so every camera is built fresh inside the loop, and
        // each overrides onEventObjectAdded only.
        val cameras = listOf<(ICamera.CameraListener) -> PtpCamera>(
            { l -> object : FujiCamera(usb, l) { override fun onEventObjectAdded(s: Int, h: Long, f: Int) { seen += "Fuji $s $h ${f.toString(16)}" } } },
            { l -> object : PanasonicCamera(usb, l) { override fun onEventObjectAdded(s: Int, h: Long, f: Int) { seen += "Panasonic $s $h ${f.toString(16)}" } } },
            { l -> object : PentaxCamera(usb, l) { override fun onEventObjectAdded(s: Int, h: Long, f: Int) { seen += "Pentax $s $h ${f.toString(16)}" } } },
            { l -> object : CompatibleCamera(usb, l) { override fun onEventObjectAdded(s: Int, h: Long, f: Int) { seen += "Compatible $s $h ${f.toString(16)}" } } },
        )
        for (make in cameras) {
            // The storage id in the expected lines comes from this call, since the event
            // containers carry none.
            val camera = make(listener).apply { setActiveStorageId(0x00010001) }
            // A new command is made for every event, so no command state carries from one event to
            // the next.
            val check: () -> PtpCommand = when (camera) {
                is FujiCamera -> { { FujiEventCheckCommand(camera) } }
                is PanasonicCamera -> { { PanasonicEventCheckCommand(camera) } }
                is PentaxCamera -> { { PentaxEventCheckCommand(camera) } }
                else -> { { CompatibleEventCheckCommand(camera as CompatibleCamera) } }
            }
            // Container: length 16, type, code, transaction id -1, then the handle 0x8000_0007. No
            // format is sent, yet the expected lines show 3801.
            fun event(type: Int, code: Int) = check().receivedRead(ByteBuffer.wrap(bytes(16) {
                putInt(16).putShort(type.toShort()).putShort(code.toShort()).putInt(-1).putInt(0x8000_0007.toInt())
            }), true)
            // A type-4 container with 0x4002 is the only event here expected to add an object.
            event(4, 0x4002)
            // Object removed: no line is recorded, since these subclasses record only added
            // objects.
            event(4, 0x4003)
            // The same code inside a type-3 container is not handled as an event, so it adds no
            // line.
            event(3, 0x4002)
        }
        // Exactly one line per maker, in loop order, each with storage 65537 and handle
        // 2147483655.
        assertEquals(listOf("Fuji", "Panasonic", "Pentax", "Compatible").map { "$it 65537 ${0x8000_0007L} 3801" }, seen)
    }
}
