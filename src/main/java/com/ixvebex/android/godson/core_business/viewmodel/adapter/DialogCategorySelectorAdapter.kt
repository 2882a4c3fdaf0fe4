package com.ixvebex.android.godson.core_business.viewmodel.adapter

import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.godson.core_business.BR
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItem

/**
 * category selector adapter
 */
class DialogCategorySelectorAdapter(var layout: Int, data: List<CategorySelectorItem>) :
    BaseAdapter<CategorySelectorItem>(data) {
    private var listener: CategorySelectorItemClickListener? = null
    private var selectedPosition: Long? = null

    fun setOnItemClickListener(listener: CategorySelectorItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.dataBinding.apply {
            setVariable(BR.item, getData()[position])
            executePendingBindings()
        }
        holder.itemView.setOnClickListener {
            // Selection is updated before the listener runs, so the listener already sees the new
            // isSelected flags.
            setSelectedPosition(getData()[position].id)
            listener?.onClick(holder.itemView, getData()[position], position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

    /**
     * Takes an item id, not an index. Every item with that id is marked, so duplicate ids are all
     * selected. An unknown id clears them all.
     */
    private fun setSelectedPosition(position: Long) {
        selectedPosition = position
        for (i in data.indices) {
            data[i].isSelected = position == data[i].id
        }
        // Rebinds every row so the changed flags are drawn.
        notifyDataSetChanged()
    }

}
