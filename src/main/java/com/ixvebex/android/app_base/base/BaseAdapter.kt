/*
 * RecyclerView adapter base that holds a replaceable list and inflates each row through data
 * binding, wrapping the binding in BaseViewHolder; subclasses do the item binding.
 */
package com.ixvebex.android.app_base.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 *  recycleview 适配器基类
 */
abstract class BaseAdapter<T>(data: MutableList<T> = ArrayList()) : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val TAG = "BaseAdapter"
    }

    var data: MutableList<T> = data

    /**
     * 返回数据列表
     */
    val listData: List<T>
        get() = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The view type is used as the layout resource to inflate, so getItemViewType must return
        // a layout id.
        return BaseViewHolder(DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context), viewType, parent, false))
    }

    override fun getItemCount(): Int {
        return this.data.size
    }

    fun refreshData(newData: MutableList<T>) {
        // The given list is held as is, not copied, and the whole list is redrawn.
        this.data = newData
        notifyDataSetChanged()
    }

    fun clearData() {
        this.data = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
