/*
 * Asks the view model's repository for the owner storage state keyed by the album id and returns
 * that response as it is.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.godson.model.data.Storage

suspend fun getAlbumStorageInfoResult(viewModel: MainViewModel, albumId: Long): BaseResponse<Storage> {

    val response: BaseResponse<Storage> = viewModel.repository.queryOwnerStorageState(albumId)
    return response
}
