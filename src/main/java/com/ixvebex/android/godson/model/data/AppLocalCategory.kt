/*
 * Persists a category's app-local position within an album through LitePal.
 */
package com.ixvebex.android.godson.model.data

import org.litepal.crud.LitePalSupport

class AppLocalCategory(
    val albumId: Long,
    val albumName: String,
    val categoryId: Long,
    var appLocalIndex: Int,
) :
    LitePalSupport() {
    companion object {
        /**
         * Column names for LitePal queries; they must match the property names.
         */
        const val COLUMN_ALBUM_ID = "albumId"
        const val COLUMN_ALBUM_NAME = "albumName"
        const val COLUMN_CATEGORY_ID = "categoryId"
        const val COLUMN_APP_LOCAL_INDEX = "appLocalIndex"
    }
    
    /**
     * No-argument constructor that delegates zero and empty defaults.
     */
    constructor() : this(0, "", 0, 0)

    /**
     * The default label comes from categoryId, so categoryId 12 gives "分类:12".
     */
    var categoryName: String = "分类:$categoryId"

    override fun toString(): String {
        return "AppLocalCategory(albumId=$albumId, albumName='$albumName', categoryId=$categoryId, appLocalIndex=$appLocalIndex, categoryName='$categoryName')"
    }
}
