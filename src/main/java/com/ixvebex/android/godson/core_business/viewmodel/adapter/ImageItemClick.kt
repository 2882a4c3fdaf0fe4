/*
 * Callbacks from ImageListAdapter rows: the main operation button, the thumbnail with its
 * position, and the cached tag.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View

import com.ixvebex.android.godson.model.data.Image

interface ImageItemClick {
    fun onClicked(v: View, image: Image)
    fun onImageViewClicked(v: View, image: Image, position: Int)
    fun onIsCachedTagClicked(v: View)
}
