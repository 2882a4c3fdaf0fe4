/*
 * Shows SettingItem subtypes with one layout and keeps a single selection by id, set by taps or by
 * setSelectedPosition. The cached id starts null. Until it is set, getSelectedPosition falls back
 * to whichever item was already flagged in the list passed in.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.godson.core_business.BR
import com.ixvebex.android.godson.core_business.view.item.SettingItem

class DialogSettingModeAdapter<T : SettingItem>(var layout: Int, data: List<T>) :
    BaseAdapter<T>(data.toMutableList()) {
    private var onItemClickListener: SettingItemClick? = null
    private var selectedPosition: Int? = null

    fun setOnItemClickListener(listener: SettingItemClick) {
        this.onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.dataBinding.apply {
            setVariable(BR.item, data[position])
            executePendingBindings()
        }
        holder.itemView.setOnClickListener {
            setSelectedPosition(data[position].id)
            onItemClickListener?.settingItemClick(holder.itemView, data[position], position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

    /**
     * The argument is compared against each item's id. With ids 1, 2, 3, passing 2 flags only the
     * second item. An id matching none clears every flag, but it is still cached and returned by
     * getSelectedPosition.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        for (i in data.indices) {
            data[i].selected = position == data[i].id
        }
        notifyDataSetChanged()
    }

    /**
     * A cached id wins. Otherwise the first flagged item's id is returned: if ids 3 and 4 are both
     * flagged, the result is 3. With nothing flagged it reaches the final return, which yields
     * null.
     */
    fun getSelectedPosition(): Int? {
        if (selectedPosition != null) {
            return selectedPosition
        }
        for (i in data.indices) {
            if (data[i].selected) {
                return data[i].id
            }
        }
        return selectedPosition
    }

    companion object {
        const val TAG = "DialogSettingModeAdapter"
    }

}
