/*
 * Shows a full-screen dialog with a black background that pages through images copied from the
 * activity's MainViewModel. It opens at the view model's preview index and shows details and a
 * main action button for the image on screen. initViews reads the view model, fills imageList,
 * wires the pager and listeners, then calls updateCurrentItem, which redraws the detail panel from
 * imageList at the pager's current position. The view model observer, the page listener and the
 * button all look up the current image by pager position in imageList, so that list has to keep
 * the same order as the pages. Selecting a page also asks the view model for that image's details
 * by key.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.viewmodel.ImageItemData
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.PhotoViewAdapter
import com.ixvebex.android.godson.model.data.Image

class DialogFragmentPhotoview : DialogFragment(){
    private lateinit var viewPager: ViewPagerFix
    /**
     * Filled by addAll in initViews. The observer replaces entries in place and never inserts or
     * removes any, so positions keep matching the adapter's pages.
     */
    private val imageList: MutableList<Image> = mutableListOf<Image>()
    private var myViewPagerAdapter: PhotoViewAdapter? = null
    /**
     * Taken from the hosting activity's ViewModelProvider, so it is the same instance anything
     * else gets there. It stays null when there is no activity, and then the pager opens empty at
     * page 0.
     */
    private var viewModel: MainViewModel? = null
    private lateinit var contentView: View
    private var filenameTextView: TextView? = null
    private var ixvebexIdTextView: TextView? = null
    private var sizeTextView: TextView? = null
    private var widthAndHeightTextView: TextView? = null
    private var isProtectedTextView: TextView? = null
    private var isRawTextView: TextView? = null
    private var isCachedTextView: TextView? = null
    private var statusTextView: TextView? = null
    private var mainOperationButton: Button? = null

    private var categoryGroup: Group? = null
    private var categoryIconView: ColorfulFontTextView? = null
    private var categoryTextView: TextView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before initViews, which finds every view through contentView.
        contentView = inflater.inflate(R.layout.dialog_fragment_photoview, container, false)

        viewModel = activity?.let { ViewModelProvider(it).get(MainViewModel::class.java) }

        initViews()

        // requestFeature is accepted only before the dialog's content is set, which DialogFragment
        // does after onCreateView returns, so the window is configured here.
        dialog?.window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.black,null)))


        return contentView
    }

    override fun onStart() {
        // Runs after super.onStart, by which point DialogFragment has shown the dialog;
        // MATCH_PARENT both ways makes the viewer fill the screen.
        super.onStart()
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    private fun initViews(){
        // Throws ClassCastException if the layout's photoViewDialog view is not a ViewPagerFix.
        viewPager = contentView.findViewById<View>(R.id.photoViewDialog) as ViewPagerFix

        filenameTextView = contentView.findViewById(R.id.tv_image_viewer_filename)


        ixvebexIdTextView = contentView.findViewById(R.id.tv_image_viewer_ixvebex_id)

        sizeTextView = contentView.findViewById(R.id.tv_image_viewer_size)
        widthAndHeightTextView = contentView.findViewById(R.id.tv_image_viewer_width_and_height)
        isCachedTextView = contentView.findViewById(R.id.tv_image_list_item_is_cached)
        statusTextView = contentView.findViewById(R.id.tv_image_viewer_status)
        isProtectedTextView = contentView.findViewById(R.id.ftv_image_viewer_protected)
        isRawTextView = contentView.findViewById(R.id.ftv_image_viewer_raw)

        mainOperationButton = contentView.findViewById(R.id.btn_image_viewer_main_operation)

        categoryGroup = contentView.findViewById(R.id.g_image_viewer_category)
        categoryIconView = contentView.findViewById(R.id.cftv_image_viewer_category_icon)
        categoryTextView = contentView.findViewById(R.id.tv_image_viewer_category_name)


        // A one-time copy of currentList; later changes reach this screen only through the
        // imageList observer below.
        viewModel?.currentList?.let { imageList.addAll(it) }
        // Stays null without a context, leaving the pager with no adapter.
        myViewPagerAdapter = context?.let { PhotoViewAdapter(it, imageList) }
        viewPager.adapter = myViewPagerAdapter

        // Set after the adapter so there are pages to move to; with previewIndex 3 and ten images
        // the viewer opens on the fourth.
        viewPager.currentItem = (viewModel?.previewIndex ?: 0)

        // The page listener is only added below, so the starting page's panel has to be filled by
        // this explicit call.
        updateCurrentItem()

        // Replace the shown image with its updated copy when the view model's list changes
        viewModel?.imageList?.observe(this){images->
            imageList.getOrNull(viewPager.currentItem)?.let { currentImage ->
                images.find { it.key == currentImage.key }?.let {image ->
                    imageList[viewPager.currentItem] = image
                    // Only the image on screen is replaced. If an update changes the images at
                    // pages 2 and 5 while page 2 is shown, page 5 keeps its old copy until the
                    // list is emitted again while page 5 is on screen.
                    updateCurrentItem()
                }

            }
        }

        viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener{
                // Scroll callbacks are unused; only page selection redraws the panel.
                override fun onPageScrolled(position: Int,positionOffset: Float,positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // Redraws the panel first, then requests details by the new image's key; if
                    // that changes viewModel.imageList, the observer above swaps in the new copy.
                    updateCurrentItem()

                    imageList.getOrNull(viewPager.currentItem)?.let { item ->
                        viewModel?.getImageDetailForViewingLargePhoto(item.key)
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {}

            }
        )

        mainOperationButton?.setOnClickListener {
            // Acts on the image on screen and tags the call as coming from the large photo viewer;
            // does nothing when no image is at the current position.
            imageList.getOrNull(viewPager.currentItem)?.let {
                viewModel?.doMainActionByImageStatus(it, MainViewModel.MainOperationFromWhere.LARGE_PHOTO_VIEWER )
            }
        }

        contentView.findViewById<TextView>(R.id.ftv_image_viewer_close).setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * Visibility, label, text colour and background all come from ImageItemData; the colour uses
     * both the status value and the priority.
     */
    private fun updateMainOperationButton(currentImage: Image){
        mainOperationButton?.visibility = ImageItemData.isMainOperationButtonVisible(currentImage)
        mainOperationButton?.text = ImageItemData.getMainOperationButtonText(currentImage)
        mainOperationButton?.setTextColor(ImageItemData.getThreeBtnColor(currentImage.status.value,currentImage.priority))
        mainOperationButton?.background = ImageItemData.getMainOperationSecondStyleBackground(currentImage)
    }

    private fun updateCurrentItem(){
        // Returns without touching any view when the current position has no image, e.g. an empty
        // list, so the panel keeps what it last showed.
        val currentImage = imageList.getOrNull(viewPager.currentItem) ?: return
        updateMainOperationButton(currentImage)
        // The ImageItemData checks return visibility constants, so they are compared with
        // View.VISIBLE; this flag gates the category, filename, ixvebexId, size and dimension
        // rows.
        val isNormalStatus = ImageItemData.shouldShowNormalStatusInfo(currentImage.status.value) == View.VISIBLE

        // Shown only when the status is normal, the category check passes and the image has a
        // category; labels and gradient colours are set before VISIBLE is returned.
        categoryGroup?.visibility = if(isNormalStatus && (ImageItemData.isCategoryVisible(currentImage) == View.VISIBLE)) {
            val category = currentImage.category
            if (category != null) {
                categoryTextView?.text = category.categoryName
                categoryIconView?.text = ImageItemData.getCategoryIcon(category)
                categoryIconView?.setStartColor(ImageItemData.getCategoryIconStartColor(category))
                categoryIconView?.setEndColor(ImageItemData.getCategoryIconEndColor(category))
                View.VISIBLE
            } else {
                View.GONE
            }
        }else{
            View.GONE
        }

        filenameTextView?.apply{
            // Like the ixvebexId, size and dimension rows below, hidden unless both the status
            // flag and its own check give VISIBLE; the text is set only when shown.
            if(isNormalStatus && (ImageItemData.isFilenameVisible(currentImage.filename,  currentImage.status.value) == View.VISIBLE)) {
                text =  ImageItemData.getFilenameDisplayString(currentImage.filename, true)
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }

        ixvebexIdTextView?.apply{
            if(isNormalStatus && (ImageItemData.isIxvebexIdVisible(currentImage.ixvebexId, currentImage.status.value) == View.VISIBLE)) {
                text = ImageItemData.getIxvebexIdDisplayString(currentImage.ixvebexId, true)
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }


        sizeTextView?.apply {
            if(isNormalStatus && (ImageItemData.isFileSizeVisible(currentImage.status.value) == View.VISIBLE)) {
                text = ImageItemData.getFileSizeDisplayString(currentImage, true)
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }

        widthAndHeightTextView?.apply {
            if(isNormalStatus && (ImageItemData.isWidthAndHeightVisible(currentImage.status.value) == View.VISIBLE)) {
                text = ImageItemData.getWidthAndHeightDisplayString(currentImage, true)
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }

        // The protected, raw and cached tags and the status label ignore isNormalStatus and are
        // updated for every status.
        isProtectedTextView?.apply {
            visibility = ImageItemData.isProtectionTagVisible(currentImage.protectedStatus)
        }

        isRawTextView?.apply {
            visibility = ImageItemData.isRawTagVisible(currentImage.fileType)
        }

        isCachedTextView?.apply {
            visibility = ImageItemData.isCachedTagVisibility(currentImage.originalPath, currentImage.status.value)
        }

        statusTextView?.apply{
            // Label, text colour and background are all derived from the same status value.
            text = ImageItemData.getUploadStatus(currentImage.status.value)
            setTextColor(ImageItemData.getStatusColor(currentImage.status.value, false))
            background = ImageItemData.setStatusBgColor(currentImage.status.value)
        }


    }



}
