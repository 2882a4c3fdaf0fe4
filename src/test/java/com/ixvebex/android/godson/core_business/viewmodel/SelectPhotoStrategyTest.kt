/*
 * Checks each batch selection strategy in MainViewModel against images built in memory, one image
 * per case. Each filter gets an image and a set of statuses and answers true when the batch takes
 * that image. The results are compared as lists of booleans in the order the images are listed.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.IMAGE_DISPLAY
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.IMAGE_NOT_UPLOADED
import com.ixvebex.android.godson.model.enums.ImageStatusEnum.IMAGE_UPLOAD_CANCELLED
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The batch strategies select (true) the photos that "upload all / protected / today" and "re-upload" take. */
@RunWith(RobolectricTestRunner::class)
class SelectPhotoStrategyTest {
    /**
     * Both never-sent and cancelled images count as not uploaded.
     */
    private val notUploaded = setOf(IMAGE_NOT_UPLOADED, IMAGE_UPLOAD_CANCELLED)

    /**
     * A null capturedDaysAgo leaves captureDate null; any other value sets it to now minus that
     * many days.
     */
    private fun image(status: ImageStatusEnum, capturedDaysAgo: Int? = 0, protected: Boolean = false) =
        Image.constructNewInstance("DEFAULT_SN", 1, 1).apply {
            localStatus = status
            protectedStatus = if (protected) 1 else 0
            captureDate = capturedDaysAgo?.let { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -it) }.timeInMillis }
        }

    @Test
    fun eachStrategySelectsItsPhotos() {
        val select = MainViewModel.SelectNotUploadStrategy::filter
        assertEquals(listOf(true, true, false), listOf(IMAGE_NOT_UPLOADED, IMAGE_UPLOAD_CANCELLED, IMAGE_DISPLAY).map { select(image(it), notUploaded) })
        assertEquals(true, MainViewModel.SelectUploadedStrategy.filter(image(IMAGE_DISPLAY), setOf(IMAGE_DISPLAY)))

        val protected = MainViewModel.SelectProtectedStrategy
        // Protected needs both protectedStatus 1 and a status in the set, so a protected image
        // already displayed is not taken.
        assertEquals(listOf(true, false, false), listOf(
            image(IMAGE_NOT_UPLOADED, protected = true), image(IMAGE_NOT_UPLOADED), image(IMAGE_DISPLAY, protected = true)
        ).map { protected.filter(it, notUploaded) })

        val today = MainViewModel.SelectTodayStrategy
        // Only an image taken today and not uploaded is taken; yesterday, no capture date, or
        // already displayed all give false.
        assertEquals(listOf(true, false, false, false), listOf(
            image(IMAGE_NOT_UPLOADED), image(IMAGE_NOT_UPLOADED, capturedDaysAgo = 1), image(IMAGE_NOT_UPLOADED, capturedDaysAgo = null), image(IMAGE_DISPLAY)
        ).map { today.filter(it, notUploaded) })
    }
}
