/*
 * Queries an album's owner storage state through the view model's repository, the same call
 * getAlbumStorageInfoResult makes, and returns the response unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.godson.model.data.Storage

suspend fun getDeliverRequirementsStorageResult(viewModel: MainViewModel, albumId: Long): BaseResponse<Storage> {
    val response: BaseResponse<Storage> = viewModel.repository.queryOwnerStorageState(albumId)
    return response
}
