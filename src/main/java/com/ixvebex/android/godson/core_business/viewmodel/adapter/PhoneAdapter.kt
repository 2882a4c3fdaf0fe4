/*
 * Binds PopularPhone rows through data binding and, for rows with a positive score, fills a heat
 * strip with flame icons built in code. onBindViewHolder sets the item variable, then shows or
 * hides heat_layout and calls initHeat, which turns the score into icons made by
 * createFireImageView.
 */
package com.ixvebex.android.godson.core_business.viewmodel.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixvebex.android.app_base.base.BaseAdapter
import com.ixvebex.android.app_base.base.BaseViewHolder
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.model.data.PopularPhone
import io.dradevo.bindingadapterx.BR

class PhoneAdapter <T>(var layout: Int): BaseAdapter<T>() {


    companion object {
        const val TAG = "PhoneAdapter"
        /**
         * Points shown by one full flame; a remainder below this value becomes one half flame.
         */
        const val maxSingleFire: Int = 20
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val dataBinding = holder.dataBinding
        dataBinding.setVariable(BR.item, data[position])
        dataBinding.executePendingBindings()
        // Every item must be a PopularPhone, otherwise this cast throws.
        val phoneInfo: PopularPhone = data[position] as PopularPhone
        if (phoneInfo.score.toInt()>0){
            initHeat(holder,phoneInfo)
            holder.itemView.findViewById<LinearLayout>(R.id.heat_layout).visibility=View.VISIBLE
        }else{
            // Hiding is needed in this branch because a recycled row may still show the strip from
            // an earlier item.
            holder.itemView.findViewById<LinearLayout>(R.id.heat_layout).visibility=View.GONE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

    private fun initHeat(holder: BaseViewHolder, phoneInfo: PopularPhone) {
        val layout = holder.itemView.findViewById<LinearLayout>(R.id.heat)
        // Recycled rows keep their old icons, so they are cleared before the new ones are added.
        if(layout.childCount!=0){
            layout.removeAllViews()
        }
        var score = phoneInfo.score.toInt()
        // Each pass uses up maxSingleFire points. Score 45 adds a full flame, another full flame,
        // then a half flame for the last 5, inserted at index 0 so it leads the row. Score 40
        // gives two full flames and no half.
        while (score > 0) {
            if (score < maxSingleFire) {
                layout.addView(createFireImageView(R.drawable.half_heat),0)
            } else {
                layout.addView(createFireImageView(R.drawable.high_heat))
            }
            score-= maxSingleFire
        }
    }

    private fun createFireImageView(fire:Int): ImageView {
        val fireImageView = ImageView(AppContextUtil.applicationContext)
        fireImageView.setImageResource(fire)
        val p = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Fixed sizes from dimens replace the WRAP_CONTENT values passed above.
        p.width = AppContextUtil.applicationContext.resources.getDimensionPixelSize(R.dimen.fire_width)
        p.height = AppContextUtil.applicationContext.resources.getDimensionPixelSize(R.dimen.fire_height)
        fireImageView.layoutParams = p
        return fireImageView
    }

}
