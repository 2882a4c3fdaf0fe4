package com.ixvebex.android.app_base.base

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 *  支持使用jetpack databinding
 */
open class BaseViewHolder(var dataBinding: ViewDataBinding) : RecyclerView.ViewHolder((dataBinding as ViewDataBinding).root)
