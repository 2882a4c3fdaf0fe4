/*
 * Fetches album info for the given album id through the view model's repository and returns the
 * response unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.godson.model.data.Album

suspend fun getAlbumInfoRequest(viewModel: MainViewModel, albumId: Long): BaseResponse<Album> {
    val response: BaseResponse<Album> = viewModel.repository.getAlbumInfo(albumId)
    return response
}
