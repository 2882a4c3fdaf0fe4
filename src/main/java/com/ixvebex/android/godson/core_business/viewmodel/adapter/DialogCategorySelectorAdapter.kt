/*
 * Shows category items with one layout, working on a mutable copy of the given list. A tap flags
 * that item selected by id, clears the flag on every other item and redraws the whole list. Only
 * then is the optional listener told, so it sees the updated flags.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.godson.core_business.BR
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItem

/**
 * category selector adapter
 */
class DialogCategorySelectorAdapter(var layout: Int, data: List<CategorySelectorItem>) :
    BaseAdapter<CategorySelectorItem>(data.toMutableList()) {
    private var listener: CategorySelectorItemClickListener? = null
    /**
     * Stores the id of the last tapped item, not a list index.
     */
    private var selectedPosition: Long? = null

    fun setOnItemClickListener(listener: CategorySelectorItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.dataBinding.apply {
            setVariable(BR.item, data[position])
            executePendingBindings()
        }
        holder.itemView.setOnClickListener {
            setSelectedPosition(data[position].id)
            listener?.onClick(holder.itemView, data[position], position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

    /**
     * Selection goes by id, not index. With ids 5, 7, 9, tapping the item with id 7 flags only it.
     * Items sharing an id would all be flagged.
     */
    private fun setSelectedPosition(position: Long) {
        selectedPosition = position
        for (i in data.indices) {
            data[i].selected = position == data[i].id
        }
        notifyDataSetChanged()
    }

}
