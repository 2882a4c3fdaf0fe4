package com.ixvebex.android.godson.testing

import com.blankj.utilcode.util.PathUtils
import com.ixvebex.android.godson.core.infrastructure.Core
import com.ixvebex.android.godson.core.infrastructure.CoreEventQueue
import com.ixvebex.android.godson.core.infrastructure.CoreKt
import com.ixvebex.android.godson.core.infrastructure.GlobalEventDispatcher
import com.ixvebex.android.godson.core.infrastructure.ICore
import com.ixvebex.android.godson.core.services.GodsonCameraManager
import com.ixvebex.android.godson.core.services.GodsonFtpManager
import com.ixvebex.android.godson.core.services.GodsonIpManager
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import org.robolectric.RuntimeEnvironment
import standin.camera.PtpIpCamera
import standin.camera.SampleFiles
import standin.camera.UsbCardReader
import standin.camera.UsbPtpCamera
import standin.camera.UsbStandIn
import standin.camera.Vendor
import java.io.File
import java.util.concurrent.ScheduledExecutorService

/**
 * Attaches the stand-in cameras of stubs/camera to the app under Robolectric: USB PTP cameras and a
 * card reader that the UsbManager lists, and a PTP/IP camera on loopback. Call [freshCore] before the
 * app's screens start (in @Before), and [detachAll] after the test.
 */
object StandInCameras {
    private val ipCameras = mutableListOf<PtpIpCamera>()

    /**
     * A folder with the sample photos a camera of [vendor] holds for the run: IMG_0001.JPG,
     * IMG_0002.JPG, IMG_0003.<the vendor's RAW extension> and MVI_0004.MP4.
     */
    fun sampleFolder(vendor: Vendor = Vendor.CANON): File {
        val dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("camera-${System.nanoTime()}").toFile()
        SampleFiles.fill(dir, vendor)
        return dir
    }

    /** The folder named by godson.camera.dir, else a new [sampleFolder]. */
    fun defaultFolder(vendor: Vendor): File = System.getProperty(PtpIpCamera.DIR_PROPERTY)?.let(::File) ?: sampleFolder(vendor)

    /**
     * Plugs in a USB camera of the maker with [vendorId] (an unknown id gives a generic PTP camera)
     * serving [folder]. Without [permission] the app must ask for it; the user then allows it.
     */
    fun attachUsb(vendorId: Int, folder: File = defaultFolder(Vendor.ofUsbVendorId(vendorId)), permission: Boolean = false): UsbPtpCamera =
        UsbPtpCamera(Vendor.ofUsbVendorId(vendorId), folder).also { it.attach(permission) }

    /** Plugs in a USB card reader whose card is [folder] (it sets godson.cardreader.dir). */
    fun cardReader(folder: File, permission: Boolean = false): UsbCardReader =
        UsbCardReader(folder).also { it.attach(permission) }

    /** Starts a PTP/IP camera serving [folder] on a free loopback port, which it sets as godson.ptpip.port. */
    fun startPtpIp(folder: File = defaultFolder(Vendor.CANON)): Int {
        val camera = PtpIpCamera(folder, 0)
        ipCameras += camera
        System.setProperty(PtpIpCamera.PORT_PROPERTY, camera.port().toString())
        return camera.port()
    }

    /** Unplugs the USB stand-ins and stops the PTP/IP ones. */
    fun detachAll() {
        UsbStandIn.detachAll()
        ipCameras.forEach { it.close() }
        ipCameras.clear()
        System.clearProperty(UsbCardReader.CARD_DIR_PROPERTY)
    }

    /**
     * The camera core as a new process of the app has it: one Core for the current application, with
     * no camera, no FTP server and empty event queues. The core is a process-wide singleton that
     * GodSon.onCreate creates only once, while Robolectric gives each test a new application in the
     * same JVM; this stops the previous test's core (its camera, FTP server and event checker) and
     * puts a new one in its place. (It reaches into the core's private fields to stop the old one.)
     */
    fun freshCore() {
        val holder = CoreKt.getInstance()
        val old: ICore? = try {
            holder.core
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (old != null) {
            runCatching { old.stopCamera() }
            runCatching { old.stopFtpServer() }
            (Core::class.java.getDeclaredField("usbManager").apply { isAccessible = true }.get(old) as GodsonUsbManager).stop()
            val looper = Class.forName("com.ixvebex.android.godson.core.infrastructure.BaseCore").getDeclaredField("coreLooper")
            looper.isAccessible = true
            (looper.get(old) as ScheduledExecutorService).shutdownNow()
            // The stopped camera's listener thread delivers its last callbacks, which must not reach the new core.
            Thread.sleep(100)
        }
        for (manager in listOf(GodsonUsbManager::class.java, GodsonCameraManager::class.java, GodsonIpManager::class.java, GodsonFtpManager::class.java)) {
            val queue = manager.getDeclaredField("eventQueue")
            queue.isAccessible = true
            (queue.get(null) as CoreEventQueue).clearAll()
        }
        while (GlobalEventDispatcher.getNext() != null) Unit
        holder.core = Core(RuntimeEnvironment.getApplication())
        // FilePathUtil fixes the cache folder once per process, which here is the first test's; the
        // FTP server's home is this application's cache folder, which a phone's core has made already.
        File(PathUtils.getExternalAppCachePath(), "snaphoto").mkdirs()
    }
}
