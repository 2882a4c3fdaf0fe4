/*
 * Click handler for an upload mode item that refreshes the mode list and closes the bottom sheet.
 * It then asks the activity to show a sync dialog or an upload all dialog for the item's relation,
 * depending on whether all listed images are synchronized.
 */
package com.ixvebex.android.godson.core_business.view

import android.view.View

import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemClick
import com.google.android.material.bottomsheet.BottomSheetDialog

class UploadModeItemClick(private val mainActivity: MainActivity,
                          private val modeBottomSheetDialog: BottomSheetDialog
) : SettingItemClick {
    override fun settingItemClick(v: View, item: SettingItem, position: Int) {
        // 刷新列表数据
        mainActivity.uploadTypeItemAdapter?.refreshData(mainActivity.uploadTypeList)
        // 底部弹窗消失
        modeBottomSheetDialog.cancel()

        // Neither dialog is shown when the item's relation is null.
        if (!mainActivity.viewModel.haveImagesInListAllBeenSynchronized()) {
            // 图片列表中还有未同步的图片

            item.relation?.let { mainActivity.showSyncDialog(it) }
        } else item.relation?.let { mainActivity.showUploadAllDialog(it) } // 图片列表已全部同步, 直接弹出全部上传确认 dialog

    }
}
