/*
 * Callback that CameraAdapter invokes with the tapped row view and its bound item.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View

interface CameraClick {
    fun cameraOnClicked( v: View,item: Any?)
}
