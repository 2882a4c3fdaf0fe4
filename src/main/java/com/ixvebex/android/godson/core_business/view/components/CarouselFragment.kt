/*
 * Shows four bundled drawables as swipeable pages in a dialog, with one indicator dot per page and
 * a button that closes the dialog. onCreateView inflates the layout and then calls initView.
 * initView decodes the bitmaps into imageList, hands them to CarouselAdapter on the ViewPager,
 * builds the dots and registers a page listener. On each page change the listener updates current,
 * restyles every dot and shows the button only on the last page. Window setup is split between
 * onCreate and onActivityCreated, and any dismissal is passed on to the listener set through
 * setOnDismissListener.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.viewmodel.adapter.CarouselAdapter

class CarouselFragment : DialogFragment() {
    companion object {
        private const val TAG = "CarouselFragment"
    }

    private lateinit var rootView: View
    /**
     * Holds the decoded pages in display order. CarouselAdapter receives this same list, so its
     * order is the page order and its size sets how many dots are built.
     */
    private val imageList = mutableListOf<Bitmap>()
    /**
     * Index of the selected page. It starts at 0, so the first dot is highlighted when the dots
     * are built, and onPageSelected keeps it in step with later swipes.
     */
    private var current: Int = 0
    /**
     * Dismissal callback that onDismiss passes the dialog on to; when it is null, dismissal goes
     * no further.
     */
    private var mOnClickListener: DialogInterface.OnDismissListener? = null
    private var viewPager: ViewPager? = null
    private var myViewPagerAdapter: CarouselAdapter? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        mOnClickListener = listener
    }

    /**
     * Needs rootView to be inflated first, which onCreateView does just before calling this. The
     * order is: decode the four drawables, bind the pager, wire the close button, build the dots,
     * then listen for page changes.
     */
    private fun initView() {
        var bitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.first_screen_01
        )
        imageList.add(bitmap)
        bitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.first_screen_02
        )
        imageList.add(bitmap)
        bitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.first_screen_03
        )
        imageList.add(bitmap)
        bitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.first_screen_04
        )
        imageList.add(bitmap)
        viewPager = rootView.findViewById(R.id.photoViewDialog) as ViewPager

        myViewPagerAdapter = CarouselAdapter(requireContext(), imageList)
        viewPager?.adapter = myViewPagerAdapter
        // Tapping closes the dialog, which runs onDismiss and through it the registered listener.
        rootView.findViewById<TextView>(R.id.big_img_btn).setOnClickListener {
            dialog?.dismiss()
        }


        val pageNumberView = rootView.findViewById<LinearLayout>(R.id.page_number)

        // Builds one dot per image and adds it at the same index, so child i of the container
        // stands for page i. The selected dot is large_margin wide, the others are squares of
        // page_view_dots_height, and every dot gets layout_margin on all four sides. For example,
        // with four images and current at 0, dot 0 is the wide themed one and dots 1 to 3 are gray
        // squares.
        for ((index, bitmap) in imageList.withIndex()) {
            val dots = TextView(context)
            if (index == current) {
                dots.setBackgroundResource(R.drawable.radius_eight_theme)
            } else {
                dots.setBackgroundResource(R.drawable.four_radius_gray)
            }
            val params = if (index == current) {
                LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.large_margin),
                    resources.getDimensionPixelSize(R.dimen.page_view_dots_height)
                )
            } else {
                LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.page_view_dots_height),
                    resources.getDimensionPixelSize(R.dimen.page_view_dots_height)
                )
            }
            params.setMargins(
                resources.getDimensionPixelSize(R.dimen.layout_margin),
                resources.getDimensionPixelSize(R.dimen.layout_margin),
                resources.getDimensionPixelSize(R.dimen.layout_margin),
                resources.getDimensionPixelSize(R.dimen.layout_margin)
            )
            dots.layoutParams = params
            pageNumberView.addView(dots, index)
        }

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Restyles every dot from scratch, using the same sizes and backgrounds as the first
            // build. The last-page test compares against the dot count, so it holds only while the
            // container has exactly one child per image. With four dots, selecting position 3
            // shows the button and any other position hides it.
            override fun onPageSelected(position: Int) {
                current = position
                val giftImg = rootView.findViewById<TextView>(R.id.big_img_btn)
                giftImg.visibility =
                    if (position == pageNumberView.childCount - 1) View.VISIBLE else View.GONE
                for (i in 0 until pageNumberView.childCount) {
                    if (position == i) {
                        pageNumberView.getChildAt(i)
                            .setBackgroundResource(R.drawable.radius_eight_theme)
                        val params = LinearLayout.LayoutParams(
                            resources.getDimensionPixelSize(R.dimen.large_margin),
                            resources.getDimensionPixelSize(R.dimen.page_view_dots_height)
                        )
                        params.setMargins(
                            resources.getDimensionPixelSize(R.dimen.layout_margin),
                            resources.getDimensionPixelSize(R.dimen.layout_margin),
                            resources.getDimensionPixelSize(R.dimen.layout_margin),
                            resources.getDimensionPixelSize(R.dimen.layout_margin)
                        )
                        pageNumberView.getChildAt(i).layoutParams = params
                    } else {
                        pageNumberView.getChildAt(i)
                            .setBackgroundResource(R.drawable.four_radius_gray)
                        val params = LinearLayout.LayoutParams(
                            resources.getDimensionPixelSize(R.dimen.page_view_dots_height),
                            resources.getDimensionPixelSize(R.dimen.page_view_dots_height)
                        )
                        params.setMargins(
                            resources.getDimensionPixelSize(R.dimen.layout_margin),
                            resources.getDimensionPixelSize(R.dimen.layout_margin),
                            resources.getDimensionPixelSize(R.dimen.layout_margin),
                            resources.getDimensionPixelSize(R.dimen.layout_margin)
                        )
                        pageNumberView.getChildAt(i).layoutParams = params
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        rootView = inflater.inflate(
            R.layout.dialog_fragment_first_screen,
            container, false
        )
        initView()
        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The base class handles the dismissal first, then the registered listener gets the same
        // dialog interface.
        super.onDismiss(dialog)
        mOnClickListener?.onDismiss(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.color.design_default_color_background))
        // Runs after the dialog exists, so the window fills the screen both ways.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
