/*
 * Builds PTP datasets byte by byte with a small little-endian writer, hands them to the core's
 * dataset readers and checks the fields those readers return. Device info, storage info and object
 * info are written in their field order and read back. Property descriptions cover an enumeration
 * form, a range form and a signed data type. The storage checks also show which text becomes the
 * storage's name when the label or the description is empty.
 */
package com.ixvebex.android.godson.core.dtos

import android.app.Application
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The PTP datasets a camera sends (PTP 1.0, 5.5), as the core reads them: little-endian, unsigned, strings and arrays. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PtpDatasetsTest {
    /**
     * Writer for PTP-style data: each method appends to out and returns the same writer, so calls
     * chain in field order.
     */
    private class Dataset {
        val out = ByteArrayOutputStream()
        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits, so u8(0x1FF) writes 0xFF and a
         * negative value writes its two's-complement low byte.
         */
        fun u8(v: Int) = apply { out.write(v) }
        /**
         * Low byte first: u16(0xB982) writes 0x82 and then 0xB9.
         */
        fun u16(v: Int) = u8(v).u8(v shr 8)
        fun u32(v: Long) = u16(v.toInt()).u16((v shr 16).toInt())
        fun u64(v: Long) = u32(v).u32(v ushr 32)
        /**
         * A PTP string is a count byte that includes the terminator, then UTF-16 code units, then
         * a zero unit, so "SD" takes 1 + 4 + 2 = 7 bytes; an empty string is the single byte 0.
         */
        fun string(s: String) = if (s.isEmpty()) u8(0) else apply { u8(s.length + 1); s.forEach { u16(it.code) }; u16(0) }
        /**
         * A PTP array is a 32-bit element count followed by each element in 16 bits; u16s() writes
         * only a zero count.
         */
        fun u16s(vararg v: Int) = apply { u32(v.size.toLong()); v.forEach { u16(it) } }
        fun buffer(): ByteBuffer = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
    }

    @Test
    fun deviceStorageAndObjectInfoAreReadFieldByField() {
        // Device info in order: standard version, vendor extension id, its version and
        // description, and functional mode. Then come the operation, event, property,
        // capture-format and image-format arrays, followed by manufacturer, model, device version
        // and serial number.
        val device = PtpDeviceInfoDTO(Dataset().u16(100).u32(0x11).u16(100).string("Sony PTP Extensions").u16(0)
            .u16s(0x1001, 0x9209).u16s(0x4002).u16s(0xD215, 0x5007).u16s().u16s(0x3801, 0xB982)
            .string("Sony Corporation").string("ILCE-7").string("1.00").string("0123456789").buffer())
        assertEquals("Sony PTP Extensions", device.vendorExtensionDesc)
        assertArrayEquals(intArrayOf(0x1001, 0x9209), device.operationsSupported)
        assertArrayEquals(intArrayOf(0xD215, 0x5007), device.devicePropertiesSupported)
        assertEquals("ILCE-7", device.model)
        assertEquals("0123456789", device.serialNumber)

        // Storage info: storage type, file system type, access capability, max capacity and free
        // space in 64 bits, free objects, then description and volume label; the id and the name
        // passed outside the buffer go with it.
        fun storage(description: String, label: String) = SimpleStorageInfoDTO(PtpStorageInfoDTO(0x00020001, "存储卡0", Dataset()
            .u16(4).u16(2).u16(0).u64(0x2_0000_0000L).u64(0x1_8000_0000L).u32(0xFFFFFFFFL).string(description).string(label).buffer()), "卡0")
        val card = storage("SD", "EOS_DIGITAL")
        assertEquals(0x00020001, card.getMStorageId())
        assertEquals(0x2_0000_0000L, card.getMMaxCapacity())
        assertEquals(0x1_8000_0000L, card.getMFreeSpaceInBytes())
        assertEquals("EOS_DIGITAL", card.getMStorageName())
        // The name falls back from the label to the description, and then to the name given
        // alongside the dataset.
        assertEquals("SD", storage("SD", "").getMStorageName())
        assertEquals("卡0", storage("", "").getMStorageName())

        // The compressed size 0xF000_0000 is beyond Int range, so reading it as a signed 32-bit
        // value would turn it negative. The other fields are written in order through the
        // association and sequence fields, and the four strings follow them.
        val buffer = Dataset().u32(0x00010001).u16(0xB982).u16(1).u32(0xF000_0000L).u16(0x3808).u32(5000)
            .u32(160).u32(120).u32(3840).u32(2160).u32(24).u32(0).u16(0).u32(0).u32(0)
            .string("MVI_0004.MP4").string("20261217T101010").string("20261217T101011").string("").buffer()
        // Taken before construction, because reading moves the buffer's position.
        val length = buffer.remaining()
        val info = PtpObjectInfoDTO(7L, buffer, length)
        assertEquals(0xB982, info.objectFormat)
        assertEquals(0xF000_0000L, info.objectCompressedSize)
        assertEquals(1, info.protectionStatus)
        assertEquals("MVI_0004.MP4", info.filename)
        assertEquals("20261217T101010", info.captureDate)
        assertTrue(info.key.startsWith("7-"))
        // The reader consumed every byte, including the empty trailing string.
        assertEquals(0, buffer.remaining())
    }

    @Test
    fun propertyDescriptionsGiveTheirValues() {
        // Data type 2 (unsigned 8-bit), get/set 1, default 0, current 1, then form 2 (enumeration)
        // with two values.
        val enumeration = PtpDevicePropDescDTO(Dataset().u16(0xD1F0).u16(2).u8(1).u8(0).u8(1).u8(2).u16(2).u8(0).u8(1).buffer(), 0)
        assertEquals(1, enumeration.currentValue)
        assertArrayEquals(intArrayOf(0, 1), enumeration.description)
        // Data type 4 (unsigned 16-bit); the range form 1 from 100 to 400 in steps of 100 is
        // expanded into four values.
        val range = PtpDevicePropDescDTO(Dataset().u16(0x500F).u16(4).u8(1).u16(100).u16(200).u8(1).u16(100).u16(400).u16(100).buffer(), 0)
        assertArrayEquals(intArrayOf(100, 200, 300, 400), range.description)
        // Data type 3 (signed 16-bit): u16(-1) writes 0xFFFF, which reads back as -1 only because
        // the type is signed; the range -3..3 with step 1 gives seven values.
        val signed = PtpDevicePropDescDTO(Dataset().u16(0x5010).u16(3).u8(1).u16(0).u16(-1).u8(1).u16(-3).u16(3).u16(1).buffer(), 0)
        assertEquals(-1, signed.currentValue)
        assertArrayEquals(intArrayOf(-3, -2, -1, 0, 1, 2, 3), signed.description)
    }
}
