/*
 * A text view that draws with the iconfont.ttf font loaded from the app's assets. The shorter
 * constructors chain to the three-argument one, so every construction path runs init and loads the
 * font.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class FontTextView : AppCompatTextView {
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?,defStyle: Int) : super(context, attrs,defStyle){
        init(context)
    }

    private fun init(context: Context) {
        typeface = Typeface.createFromAsset(context.assets, "iconfont.ttf")
    }


}
