/*
 * Binds SettingItem rows through data binding, forwards row clicks to the listener given by
 * setOnItemClickListener, and hides the divider under the last row.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View
import android.widget.TextView
import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.godson.core_business.BR
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.view.item.SettingItem

class SettingItemAdapter<T>(var layout: Int) : BaseAdapter<T>() {

    companion object {
        const val TAG = "SettingItemAdapter"
    }

    /**
     * Must be set before any row is clicked; otherwise the click handler throws because the
     * lateinit property is uninitialized.
     */
    private lateinit var onItemClickListener: SettingItemClick

    fun setOnItemClickListener(listener: SettingItemClick) {
        this.onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val dataBinding = holder.dataBinding
        dataBinding.setVariable(BR.item, data.get(position))
        dataBinding.executePendingBindings()
        holder.itemView.setOnClickListener {
            // position is captured at bind time, and the item is cast to SettingItem.
            onItemClickListener.settingItemClick(holder.itemView, data.get(position) as SettingItem, position)
        }
        // INVISIBLE keeps the divider's space; the else branch restores the divider on rows
        // recycled from the last position.
        if (position == data.size - 1) {
            holder.itemView.findViewById<TextView>(R.id.setting_item_line).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.setting_item_line).visibility = View.VISIBLE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

}
