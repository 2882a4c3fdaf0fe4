/*
 * Binds each element to a data-binding row, forwards row taps to a CameraClick listener and hides
 * the divider on the last row. setOnItemClickListener must be called before any row is tapped,
 * since the listener has no default.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View
import android.widget.TextView

import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.godson.core_business.R

import io.dradevo.bindingadapterx.BR

/**
 * 相机Adapter
 */
class CameraAdapter<T>(var layout: Int):BaseAdapter<T>() {


    companion object{
        const val TAG = "CameraAdapter"
    }
    /**
     * Reading this lateinit before setOnItemClickListener has run throws
     * UninitializedPropertyAccessException, so a tap on an unwired adapter crashes.
     */
    private lateinit var onItemClickListener: CameraClick

    fun setOnItemClickListener(listener:CameraClick){
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.dataBinding.apply {
            setVariable(BR.item, data[position])
            executePendingBindings()
        }
        holder.itemView.setOnClickListener {
            onItemClickListener.cameraOnClicked(holder.itemView,data[position])

        }
        // With three items, only position 2 hides the divider. The else branch must restore
        // VISIBLE, because a recycled row may still carry GONE from an earlier last position.
        if (position == data.size - 1) {
            holder.itemView.findViewById<TextView>(R.id.dividing_line).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.dividing_line).visibility = View.VISIBLE
        }

    }

    /**
     * Every position reports the same view type, the layout id given to the constructor.
     */
    override fun getItemViewType(position: Int): Int {
        return layout
    }
}
