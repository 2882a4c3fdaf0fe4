/*
 * MainActivity extension that sorts the view model's images into per-status lists, refreshes the
 * current tab, and writes the total image count into the first tab's number view.
 */
package com.ixvebex.android.godson.core_business.view

import android.widget.TextView

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.model.enums.ImageStatusGroup

import java.util.ConcurrentModificationException

internal fun MainActivity.refreshImageStatusLists() {
    try {
        // Lists are cleared first so a repeated call does not add the same image twice.
        clearAllStatusGroupLists()
        // Requires imageList to hold a value; an image whose group falls to else goes into no list
        // but still counts toward the first tab total.
        viewModel.imageList.value!!.forEach { img ->
            when (img.status.group) {
                ImageStatusGroup.LOADING,
                ImageStatusGroup.NOT_UPLOAD -> {
                    noList.add(img)
                }
                ImageStatusGroup.UPLOADING -> {
                    uploadingList.add(img)
                }
                ImageStatusGroup.UPLOADED -> {
                    uploadedList.add(img)
                }
                ImageStatusGroup.LOAD_ERROR,
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR -> {
                    failList.add(img)
                }
                else -> {
                    // PASS
                }
            }
        }
        setCurrentTab(currentTab, 1)
        binding.uploadTabLayout.getTabAt(0)?.customView?.findViewById<TextView>(R.id.tab_num)
            ?.text = viewModel.imageList.value!!.size.toString()
    } catch (e: ConcurrentModificationException) {
        // If the list changes during iteration, the error is only logged, and the tab refresh is
        // skipped for this call.
        GL.e("MainActivity", "refreshList.ConcurrentModificationException ", e)
    }
}
