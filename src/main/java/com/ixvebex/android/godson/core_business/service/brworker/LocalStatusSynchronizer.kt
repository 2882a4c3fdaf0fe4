/*
 * Reads, writes and clears each image's local upload status in a LitePal table of
 * LocalDbImageRecord rows, keyed by imageKey.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.godson.model.data.LocalDbImageRecord
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import org.litepal.LitePal

class LocalStatusSynchronizer {
    companion object {
        fun loadStatusFromLocalDB(imageKey: String): LocalDbImageRecord? {
            // findLast returns the newest matching row, or null if there is none. If one key has
            // several rows, the latest save is the one read.
            return LitePal.where("imageKey=?", imageKey).findLast(LocalDbImageRecord::class.java)
        }

        fun saveLocalImageStatusToLocalDB(imageKey: String,
                                          ixvebexId: String,
                                          status: ImageStatusEnum,
                                          uploadedCategoryId: Long,
                                          uploadedWidth: Int,
                                          uploadedHeight: Int,
                                          uploadedSize: Long
        ): Boolean {
            // Saving a new object inserts a row rather than updating an existing one. Returns
            // whether the insert succeeded.
            return LocalDbImageRecord(
                imageKey,
                status.value,
                ixvebexId,
                uploadedCategoryId,
                uploadedWidth,
                uploadedHeight,
                uploadedSize
            ).save()
        }

        fun deleteAllLocalStatus(): Int {
            // Returns the number of rows deleted.
            return LitePal.deleteAll(LocalDbImageRecord::class.java)
        }
    }
}
