/*
 * When a category is confirmed in the setting dialog, reports a CHANGE_CATEGORY event through
 * LogConfig and then asks the view model to update the category with the chosen id, name and
 * total.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core_business.view.dialog.CategorySettingDialog
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

class CategorySettingConfirmListener(private val mainActivity: MainActivity) :
    CategorySettingDialog.OnCategorySettingConfirmListener {
    override fun onCategorySettingConfirmed(categoryId: Long, categoryName: String, totalCategory: Int) {
        LogConfig.reportLater(UMengEventEnum.CHANGE_CATEGORY)
        mainActivity.viewModel.updateCategory(categoryId, categoryName, totalCategory)
    }
}
