/*
 * Receives the result of loading all categories and hands it to the activity's category setting
 * dialog on the UI thread, showing the list on success and an error message otherwise.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.enums.AppErrorCode

class CategoryListCallback(private val mainActivity: MainActivity) : MainViewModel.LoadAllCategoriesCallback {
    override fun callback(error: AppErrorCode, categoryList: List<Category>) {
        // The local category map is computed before switching threads, so it runs on whichever
        // thread delivers this callback.
        val appLocalCategoryMap = mainActivity.viewModel.getAppLocalCategoryList(categoryList)
        mainActivity.runOnUiThread {
            if (error == AppErrorCode.BUSINESS_SUCCESS) {
                // Nothing is shown if the dialog reference is null; the cast requires albumInfo to
                // currently hold an Album.
                mainActivity.categorySettingDialog?.showCategoryList(categoryList, appLocalCategoryMap, (mainActivity.viewModel.albumInfo.value as Album).sepId)
            } else {
                mainActivity.categorySettingDialog?.showErrorMessage()
            }
        }
    }
}
