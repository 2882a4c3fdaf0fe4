package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View

import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItem

interface CategorySelectorItemClickListener {
    /**
     * position is the adapter index captured when the row was bound.
     */
    fun onClick(v: View?, item: CategorySelectorItem?, position: Int)
}
