/*
 * Checks that app and core log lines reach the day's log file and that the server's upload command
 * sends that file to storage. Lines are written after the album opens, the upload is triggered,
 * and the stored object is compared with the local file.
 */
package com.ixvebex.android.common_support.util

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.WebSocketClientTest
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GodsonLogWriterTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Harness.server
        }
    }

    @After
    fun end() = Harness.finishAll()

    @Test
    fun appAndCoreLogGoToTheDaysFileWhichTheServerCanFetch() {
        WebSocketClientTest.openAlbum()
        GL.i("GodsonLogWriterTest", "app line")
        GL.d("GodsonLogWriterTest", "debug line below the level")
        CoreLog.i("CoreTag", "core line")
        val server = Harness.server
        assertTrue(Harness.until { server.clients(WebSocketClientTest.ALBUM) == 1 })

        server.sendUploadLog(WebSocketClientTest.ALBUM)
        // The stored object's key is built from user 10001 and the local file's name.
        val key = "upload/10001/log/10001/" + WebSocketClientTest.todaysLog().name
        assertTrue(Harness.until(10000) { server.state().objects().get(key)?.let { String(it.data).contains("I/GodsonLogWriterTest: app line") } == true })
        val uploaded = String(server.state().objects().get(key).data)
        assertTrue(uploaded.contains("I/CoreTag: core line"))
        assertFalse(uploaded.contains("debug line below the level"))
        // Lines may be appended after the upload, so the file need only start with the uploaded
        // text.
        assertTrue(WebSocketClientTest.todaysLog().readText().startsWith(uploaded))
        assertTrue(Harness.until { "数据上传成功" in Harness.toasts() })
    }
}
