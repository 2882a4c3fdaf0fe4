/*
 * Binds Image items together with the shared MainViewModel into rows whose layout follows the
 * current column count. Three per-row taps go to an optional ImageItemClick. The column count
 * starts at one column. setGridLayoutManageSpanCount only changes what getItemViewType reports, so
 * rows already bound keep their layout until they are rebound.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.godson.core_business.BR
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.model.data.Image

/**
 * 图片列表适配器
 */
class ImageListAdapter(val viewModel: MainViewModel) : BaseAdapter<Image>() {
    private var onImageItemClickListener: ImageItemClick? = null
    /**
     * Holds a column count, not an enum, and is mapped back through ColumnStyleEnum on every
     * getItemViewType call.
     */
    private var spanCount: Int = ColumnStyleEnum.ONE_COLUMN.column

    fun setOnItemClickListener(listener: ImageItemClick) {
        this.onImageItemClickListener = listener
    }

    fun setGridLayoutManageSpanCount(spanCount: Int){
        this.spanCount = spanCount
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        holder.dataBinding.apply {
            setVariable(BR.item, data[position])
            setVariable(BR.vm, viewModel)
            executePendingBindings()
        }

        holder.itemView.apply {
            // The safe calls let a layout omit any of the three views; a missing view simply gets
            // no listener.
            findViewById<Button>(R.id.btn_image_list_item_main_operation)?.setOnClickListener {
                // getOrNull makes a tap on a row whose position is past the current end of data do
                // nothing instead of throwing.
                data.getOrNull(position)?.let {
                    onImageItemClickListener?.onClicked(this, it)
                }
            }

            findViewById<ImageView>(R.id.riv_image_list_item_thumbnail)?.setOnClickListener {
                data.getOrNull(position)?.let {
                    // Passes the position captured at bind time along with the item.
                    onImageItemClickListener?.onImageViewClicked(this, it, position)
                }
            }

            // This callback carries no item, only the row view, so the listener cannot tell which
            // image's tag was tapped.
            findViewById<TextView>(R.id.tv_image_list_item_is_cached)?.setOnClickListener {
                onImageItemClickListener?.onIsCachedTagClicked(this)
            }

        }

    }

    /**
     * The view type is a layout resource id, one per ColumnStyleEnum constant. The when has no
     * else branch, so it compiles only while it covers every constant; adding a column style
     * requires a layout here.
     */
    override fun getItemViewType(position: Int): Int {

        return when (ColumnStyleEnum.getEnumByValue(spanCount)) {
            ColumnStyleEnum.ONE_COLUMN -> R.layout.upload_image_list_one_column_item
            ColumnStyleEnum.TWO_COLUMNS -> R.layout.upload_image_list_two_columns_item
            ColumnStyleEnum.THREE_COLUMNS -> R.layout.upload_image_list_three_columns_item
        }
    }

    companion object {
        private val TAG = ImageListAdapter::class.java.simpleName
    }
}
