/*
 * A bottom sheet where the user picks one category from a list and confirms it. A caller first
 * calls popup(), which shows a loading state with no selection, then calls either
 * showCategoryList() with the data or showErrorMessage(). setDisplayState() makes exactly one of
 * the list, the loading image and the error text visible. currentItem holds the pick, set by an
 * adapter click or by the preselected category. The confirm button is enabled only while
 * currentItem is non-null. Confirming sends the chosen id, the name and the adapter's row count to
 * the listener, then dismisses.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.view.components.FontTextView
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItem
import com.ixvebex.android.godson.core_business.viewmodel.adapter.CategorySelectorItemClickListener
import com.ixvebex.android.godson.core_business.viewmodel.adapter.DialogCategorySelectorAdapter
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.Category
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog

class CategorySettingDialog(
    context: Context,
    listener: OnCategorySettingConfirmListener
) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    interface OnCategorySettingConfirmListener {
        fun onCategorySettingConfirmed(categoryId: Long, categoryName: String, totalCategory: Int)
    }

    private var categoryListView: RecyclerView
    private var loadingView: ImageView
    private var errorTextView: TextView
    private var confirmButton: Button
    private var closeButton: FontTextView
    private val adapter: DialogCategorySelectorAdapter

    /**
     * popup() clears the selected row. showCategoryList() does not clear it and only overwrites it
     * when a row matches the current id.
     */
    private var currentItem: CategorySelectorItem? = null

    init {
        val initView = LayoutInflater.from(context).inflate(R.layout.dialog_category_selector, null)
        setContentView(initView)
        // Measures the inflated view with a spec of 0 for width and height, which is
        // MeasureSpec.UNSPECIFIED with no size.
        initView.measure(0, 0)

        categoryListView = initView.findViewById(R.id.rv_dialog_category_selector_list)
        loadingView = initView.findViewById(R.id.iv_dialog_category_selector_loading)
        Glide.with(context).load(R.drawable.loading).into(loadingView)
        errorTextView = initView.findViewById(R.id.tv_dialog_category_selector_error)
        confirmButton = initView.findViewById(R.id.btn_dialog_category_selector_confirm)
        closeButton = initView.findViewById(R.id.cftv_dialog_category_selector_close)

        // A one-column grid lays out the rows as a single vertical list.
        categoryListView.layoutManager = GridLayoutManager(context, 1)
        adapter = DialogCategorySelectorAdapter(R.layout.layout_dialog_category_selector_item, mutableListOf())
        categoryListView.adapter = adapter
        adapter.setOnItemClickListener(object: CategorySelectorItemClickListener {
            override fun onClick(view: View?, item: CategorySelectorItem?, position: Int) {
                currentItem = item
                updateConfirmButton()
            }
        })


        confirmButton.setOnClickListener {
            // Without a pick the button is normally disabled. This guard re-syncs its state and
            // returns without telling the listener.
            if (currentItem == null) {
                updateConfirmButton()
                return@setOnClickListener
            }
            // totalCategory is the adapter's current data size.
            listener.onCategorySettingConfirmed(currentItem!!.id, currentItem!!.name, adapter.data.size)
            dismiss()
        }

        closeButton.setOnClickListener {
            dismiss()
        }
    }

    fun showCategoryList(categoryList: List<Category>, appLocalCategoryMap: Map<Long, AppLocalCategory>, currentCategoryId: Long) {
        val newData = mutableListOf<CategorySelectorItem>()
        for (category in categoryList) {
            // Each row needs a numeric id. idN "12" becomes 12, while "abc" gives null and that
            // category is skipped.
            val categoryId = category.idN.toLongOrNull() ?: continue
            val appLocalCategory = appLocalCategoryMap[categoryId]
            // The row starts selected when its id equals currentCategoryId. appLocalIndex is null
            // when the map has no entry for that id.
            val item = CategorySelectorItem(categoryId, category.name, categoryId == currentCategoryId, appLocalCategory?.appLocalIndex)
            newData.add(item)
            if (item.selected) {
                currentItem = item
            }
        }
        adapter.refreshData(newData)
        // This runs after the loop, so a preselected row enables confirm at once.
        updateConfirmButton()
        setDisplayState(CategorySettingState.SHOW_LIST)
    }

    fun showErrorMessage() {
        setDisplayState(CategorySettingState.ERROR)
    }

    /**
     * Resets the selection and the view state before showing, so a reused dialog starts empty
     * until showCategoryList() is called.
     */
    fun popup() {
        setDisplayState(CategorySettingState.LOADING)
        currentItem = null
        updateConfirmButton()

        // A peekHeight of the full screen height opens the sheet at its tallest. maxHeight then
        // caps it at the screen height minus ScreenSizeUtils.dip2px(context, 160f): if that call
        // returns 480 on a 2400-pixel screen, the cap is 1920.
        val realHeight = ScreenSizeUtils.getScreenHeight(context)
        behavior.peekHeight = realHeight
        behavior.maxHeight = realHeight - ScreenSizeUtils.dip2px(context, 160f)

        show()
    }

    private fun updateConfirmButton() {
        confirmButton.let {
            it.isEnabled = isInputValid()
        }
    }

    private fun isInputValid(): Boolean {
        return currentItem != null
    }

    /**
     * Each state sets all three views, so exactly one of them is visible.
     */
    private fun setDisplayState(state: CategorySettingState) {
        when (state) {
            CategorySettingState.LOADING -> {
                categoryListView.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                errorTextView.visibility = View.GONE
            }

            CategorySettingState.SHOW_LIST -> {
                categoryListView.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                errorTextView.visibility = View.GONE
            }

            CategorySettingState.ERROR -> {
                categoryListView.visibility = View.GONE
                loadingView.visibility = View.GONE
                errorTextView.visibility = View.VISIBLE
            }
        }
    }

    enum class CategorySettingState {
        LOADING, SHOW_LIST, ERROR
    }
}
