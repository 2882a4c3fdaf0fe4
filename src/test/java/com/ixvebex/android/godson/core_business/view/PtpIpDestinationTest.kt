/*
 * Robolectric test of the PTP/IP camera address dialog on the main screen. The user's typed
 * address is validated, stored in SpUtil and used by the view model. It is kept across a reopen of
 * the screen. Choosing detection clears the stored address, and the view model stops using it.
 */
package com.ixvebex.android.godson.core_business.view

import android.widget.EditText
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.MainScreen.click
import com.ixvebex.android.godson.testing.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 31: the PTP/IP camera's address, typed by the user or detected. */
@RunWith(RobolectricTestRunner::class)
class PtpIpDestinationTest {
    companion object {
        /**
         * Reading Harness.server makes the shared fake server exist before the test runs.
         */
        @BeforeClass @JvmStatic fun server() { Harness.server }
    }

    @After fun tearDown() = Harness.finishAll()

    @Test
    fun aTypedAddressIsCheckedKeptAndUsedUntilDetectionIsChosen() {
        MainScreen.login()
        val screen = MainScreen.open(880001, 101, TransportProtocolMode.PTPWirelessMode)
        // In PTP wireless mode the camera status button opens the dialog that asks for the
        // camera's address.
        screen.binding.cameraStatusBtn.click()
        Harness.idle()
        assertTrue(MainScreen.dialogTexts().toString(), "Camera IP address" in MainScreen.dialogTexts())
        MainScreen.clickText("Enter")
        val input = MainScreen.inWindows<EditText>(R.id.edit_ip_input)
        // Three octets fail validation: a toast quotes the input and the dialog stays open for
        // another try.
        input.setText("192.168.1")
        MainScreen.clickText("OK")
        assertTrue(Harness.toasts().toString(), Harness.toasts().any { "\"192.168.1\" is not a valid IP address" in it })
        assertTrue(MainScreen.latestDialog().isShowing)
        input.setText("127.0.0.1")
        MainScreen.clickText("OK")
        assertTrue(!MainScreen.latestDialog().isShowing)
        // The accepted address is stored under this key, which is what lets it survive the reopen
        // below.
        assertEquals("127.0.0.1", SpUtil.getString("ip_destination_set_by_user"))
        // The view model's destination follows the typed address asynchronously.
        MainScreen.waitUntil("the checker on the typed address") { screen.viewModel.destinationIp == "127.0.0.1" }
        // Finishing all activities forces the next open to start from stored state only.
        Harness.finishAll()

        // Back on the screen the address is still the user's, until detection is chosen.
        val again = MainScreen.open(880001, 101, TransportProtocolMode.PTPWirelessMode)
        MainScreen.waitUntil("the kept address in use") { again.viewModel.destinationIp == "127.0.0.1" }
        again.binding.cameraStatusBtn.click()
        Harness.idle()
        // The dialog's field is prefilled with the kept address.
        assertEquals("127.0.0.1", MainScreen.inWindows<EditText>(R.id.edit_ip_input).text.toString())
        MainScreen.clickText("Detect")
        MainScreen.clickText("OK")
        // Choosing Detect and confirming removes the stored key, so getString returns null.
        assertEquals(null, SpUtil.getString("ip_destination_set_by_user"))
        MainScreen.waitUntil("the typed address dropped") { again.viewModel.destinationIp != "127.0.0.1" }
    }
}
