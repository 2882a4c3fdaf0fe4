/*
 * Stores AppLocalCategory rows through LitePal, looks them up by category id, and creates a row
 * with the next appLocalIndex when none exists. The companion object holds the shared state: a
 * lock around find-or-create, an in-memory id-to-name map that replaces categoryName on each
 * returned object, and the set of ids fetched since resetUsedCounter, whose size getUsedCount
 * reports.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.Category
import org.litepal.LitePal

class AppLocalCategoryManager {

    companion object {
        private val TAG = AppLocalCategoryManager::class.java.simpleName
        private val lock = Object()

        /**
         * Filled only by updateAllCategoryName and applied only to returned objects; nothing in
         * this class saves these names back to the database.
         */
        private val categoryNameMap = mutableMapOf<Long, String>()
        private var categoryUsedSet = mutableSetOf<Long>()

        /**
         * A method to clean all local category.
         */
        fun clearAll() = LitePal.deleteAll(AppLocalCategory::class.java)

        /**
         * Reset used counter.
         */
        fun resetUsedCounter() {
            categoryUsedSet.clear()
        }

        /**
         * Get used count
         */
        fun getUsedCount() = categoryUsedSet.size

        fun getAppLocalCategoryOrCreate(albumId: Long, albumName: String, categoryId: Long) :
                AppLocalCategory {

            // The find and the create run under one lock, so two callers asking for the same new
            // categoryId do not both insert a row. createNewAppLocalCategory takes the same lock
            // again, which a JVM monitor allows.
            val data = synchronized(lock) {
                LitePal.where("categoryId=?", categoryId.toString())
                    .findLast(AppLocalCategory::class.java) ?: createNewAppLocalCategory(albumId, albumName, categoryId)
            }

            categoryUsedSet.add(categoryId)

            categoryNameMap[data.categoryId]?.run {
                data.categoryName = this
            }

            return data
        }

        fun getExistAppLocalCategory(categoryId: Long) :
                AppLocalCategory? {

            val result =
                LitePal.where("categoryId=?", categoryId.toString())
                    .findLast(AppLocalCategory::class.java) ?: return null

            categoryUsedSet.add(categoryId)

            categoryNameMap[categoryId]?.run {
                result.categoryName = this
            }


            return result
        }

        /**
         * Entries whose idN does not parse as a Long are skipped. When two entries have the same
         * id, the later one wins.
         */
        fun updateAllCategoryName(allCategoryInfo: List<Category>) {
            allCategoryInfo.forEach { categoryInfo ->
                val categoryId = categoryInfo.idN.toLongOrNull() ?: return@forEach

                GL.d(TAG, "AppLocalCategory: Update:${categoryInfo.idN} ${categoryNameMap[categoryId]} -> ${categoryInfo.name}")
                categoryNameMap[categoryId] = categoryInfo.name
            }
        }

        fun getLastAddedAppLocalCategory() = LitePal.findLast(AppLocalCategory::class.java)

        private fun createNewAppLocalCategory(albumId: Long,
                                              albumName: String,
                                              categoryId: Long) : AppLocalCategory =
            synchronized(lock) {
                val newAppCategoryIndex = getNextIndex(albumId)

                val newCategory = AppLocalCategory(albumId,
                    albumName , categoryId, newAppCategoryIndex)

                val success = newCategory.save()

                GL.i(TAG, "CAT: Create:$newCategory success:$success")

                newCategory
            }

        /**
         * Example: if album 7 has rows with indexes 1, 2 and 5, the next index is 6. In local sync
         * mode the maximum is taken over every album's rows instead.
         */
        private fun getNextIndex(albumId: Long): Int =
            (if (CorePreferences.localSyncMode) {
                LitePal.max<Int>(AppLocalCategory::class.java, "appLocalIndex")
            } else {
                LitePal.where("albumId=?", albumId.toString())
                    .max<Int>(AppLocalCategory::class.java, "appLocalIndex")
            }) + 1
    }
}
