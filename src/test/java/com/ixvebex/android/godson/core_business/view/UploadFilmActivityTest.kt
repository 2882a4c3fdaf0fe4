package com.ixvebex.android.godson.core_business.view

import android.app.Activity
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.widget.TextView
import com.ixvebex.android.godson.core.utils.PtpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.testing.Harness
import com.ixvebex.android.godson.view.FlutterPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import javax.imageio.ImageIO

/** Deliver mode (job 26) from the Flutter route, with a card reader holding the photos. */
@RunWith(RobolectricTestRunner::class)
class UploadFilmActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Harness.server
        }
    }

    private val cards = mutableListOf<File>()

    @After
    fun finish() {
        Harness.finishAll()
        // The camera core lives on in this JVM: let it publish the stopped reader's last events
        // (every 100 ms) before the next test's screen starts listening.
        Harness.idle(500)
        System.clearProperty("godson.cardreader.dir")
        cards.forEach { it.deleteRecursively() }
    }

    @Test
    fun deliversTheOriginalsTheAlbumAsksForAndShowsTheTotals() {
        val state = Harness.server.state()
        val card = card("IMG_0101.JPG", "IMG_0102.JPG", "IMG_0103.JPG")
        // The album asks for the first two; the third is on the card but not asked for.
        val asked = card.take(2).map { file ->
            state.addPhoto(880001, 101, keyOf(file), "DEFAULT_SN", file.name, 7).also { state.setPhotoRetouched(it.id, true) }
        }
        val screen = openDeliver(880001, 101, deliverType = 2)

        assertTrue(Harness.idleUntil(30_000) { text(screen, R.id.upload_film_state) == "Back" && asked.all { state.photo(it.id).given } })
        asked.forEach { photo ->
            val original = state.objects().get(state.photo(photo.id).givenObjectKey)
            assertTrue(original.data.contentEquals(card.first { it.name == photo.filename }.readBytes()))
        }
        val retouched = state.photos(880001).filter { it.retouched }
        assertEquals("Delivered 2 of 2, 0 failed", text(screen, R.id.deliver_number))
        assertEquals("100%", text(screen, R.id.upload_percentage))
        assertEquals("${retouched.size}", text(screen, R.id.deliver_total))
        assertEquals("${retouched.count { !it.given }}", text(screen, R.id.undelivered_total))
    }

    @Test
    fun aDeletedAlbumStopsDeliveryWithAWayBack() {
        card("IMG_0201.JPG")
        val screen = openDeliver(880004, 401, deliverType = 0)
        assertTrue(Harness.idleUntil(20_000) { text(screen, R.id.upload_film_state) == "相册不存在或已被删除，无法交片" })
        assertEquals("Back", text(screen, R.id.btn_cancel))
        assertEquals("0%", text(screen, R.id.upload_percentage))
    }

    @Test
    fun anOwnerShortOfSpaceIsWarnedAndTheRequirementsAreStillRead() {
        card("IMG_0301.JPG")
        val screen = openDeliver(880003, 301, deliverType = 1)
        // Nothing displayed in that album is asked for, so the delivery ends at once, after the warning.
        assertTrue(Harness.idleUntil(20_000) { text(screen, R.id.upload_film_state) == "Delivery complete" })
        assertTrue(Harness.toasts().contains("云存储空间不足，可能无法完成交片"))
    }

    /** Photos on a card in a card reader plugged into the phone, as the libaums stand-in reads them. */
    private fun card(vararg names: String): List<File> {
        val root = Files.createTempDirectory("card").toFile().also { cards += it }
        val folder = File(root, "DCIM/100CANON").apply { mkdirs() }
        val photos = names.mapIndexed { i, name ->
            File(folder, name).also { ImageIO.write(BufferedImage(32 + i, 24, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        }
        System.setProperty("godson.cardreader.dir", root.path)
        val bulk = UsbInterface(0, 0, "Mass storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80).apply {
            setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)))
        }
        val config = UsbConfiguration(1, "Card reader", 0, 0).apply { setInterfaces(arrayOf(bulk)) }
        val reader = UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Acme", "Card Reader", "1.0",
            arrayOf(config), "0001", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = "0001"
            })
        val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usb).addOrUpdateUsbDevice(reader, true)
        return photos
    }

    /** The image key the camera core gives a card file at level 1: size, creation time and name. */
    private fun keyOf(file: File): String {
        val created = Files.readAttributes(file.toPath(), BasicFileAttributes::class.java).creationTime().toMillis()
        return PtpUtil.generateKey(null, file.length(), created.toString(), file.name)
    }

    /** Logs in as user 10001 and opens deliver mode from a Flutter page as GodSon's delegate does. */
    private fun openDeliver(albumId: Long, sepId: Long, deliverType: Int): Activity {
        UserSessionManager.login("tok10001", 10001, "Lin Studio", "13800000001", "Hangzhou", 2, "")
        Harness.start(FlutterPageActivity::class.java)
        Harness.open("UploadFilmActivity", mapOf("albumId" to "$albumId", "sepId" to "$sepId", "tpMode" to 1, "deliverType" to deliverType))
        return Harness.startedActivities().single { it is UploadFilmActivity }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
