/*
 * Loads every category of the album the view model currently holds in albumInfo, using that
 * album's idN as the repository key.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Category

suspend fun loadAllCategoriesInCurrentAlbumRequest(viewModel: MainViewModel): BaseResponse<List<Category>> {
    val currentAlbum: Album? = viewModel.albumInfo.value
    // Throws a NullPointerException if albumInfo holds no album, so callers must set it first.
    val response: BaseResponse<List<Category>> = viewModel.repository.getAllCategories(currentAlbum!!.idN)
    return response
}
