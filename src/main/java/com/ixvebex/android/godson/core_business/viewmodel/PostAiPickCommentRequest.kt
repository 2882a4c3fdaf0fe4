/*
 * Suspend callable that sends the given string as an AI evaluation through the view model's
 * repository and returns the resulting BaseResponse.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.model.data.BaseResponse

class PostAiPickCommentRequest(private val viewModel: MainViewModel, private val str: String) {
    suspend operator fun invoke(): BaseResponse<String> {
        return viewModel.repository.sendAiEvaluation(str)
    }
}
