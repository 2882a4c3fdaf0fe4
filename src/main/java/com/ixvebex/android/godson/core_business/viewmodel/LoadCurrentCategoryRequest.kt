/*
 * Fetches one category by album id and category id through the repository's getClassify call and
 * returns the response unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.godson.model.data.Category

suspend fun loadCurrentCategoryRequest(viewModel: MainViewModel, albumId: Long, categoryId: Long): BaseResponse<Category> {
    val response: BaseResponse<Category> = viewModel.repository.getClassify(albumId, categoryId)
    return response
}
