package com.ixvebex.android.common_support.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpUtilTest {
    @Test
    fun valuesSurviveANewInitialize() {
        val context = RuntimeEnvironment.getApplication()
        SpUtil.initialize(context)
        SpUtil.putString(SpUtil.KEY_IP_DESTINATION_SET_BY_USER, "127.0.0.1")
        SpUtil.initialize(context)
        assertEquals("127.0.0.1", SpUtil.getString(SpUtil.KEY_IP_DESTINATION_SET_BY_USER))
    }
}
