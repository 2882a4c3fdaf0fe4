/*
 * Concrete binding for the activity_main layout that finds every view by its slot in one pass,
 * passes the views to the parent in field order, and tracks pending binding work in a bitmask. A
 * static table gives each view id a slot from 1 to 70. mapBindings walks the root tree and fills a
 * 71-entry array, whose slot 0 holds the root LinearLayout. The view model variable is only
 * stored: executeBindings writes nothing to any view and just clears the dirty flags, and
 * onFieldChange observes no fields. After construction, each read or write of mDirtyFlags happens
 * inside synchronized(this).
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    /**
     * Null because no included layouts are registered for binding, so mapBindings resolves only
     * the views listed in sViewsWithIds.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each layout view id to its index in the array that mapBindings fills.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 70 with no gaps or repeats, and each must stay below the 71 passed
        // to mapBindings; an id mapped to 71 or higher would fall outside the array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_storage_tips, 1);
        sViewsWithIds.put(R.id.close_cloud_storage_tips, 2);
        sViewsWithIds.put(R.id.tips_content, 3);
        sViewsWithIds.put(R.id.ll_main_title_bar, 4);
        sViewsWithIds.put(R.id.navigation_btn, 5);
        sViewsWithIds.put(R.id.main_album_name, 6);
        sViewsWithIds.put(R.id.v_main_preview_album, 7);
        sViewsWithIds.put(R.id.ftv_main_preview_album, 8);
        sViewsWithIds.put(R.id.main_user_info, 9);
        sViewsWithIds.put(R.id.main_user_tel, 10);
        sViewsWithIds.put(R.id.btn_more, 11);
        sViewsWithIds.put(R.id.v_main_top_bg, 12);
        sViewsWithIds.put(R.id.cl_upload_category_selector, 13);
        sViewsWithIds.put(R.id.tv_upload_category_title, 14);
        sViewsWithIds.put(R.id.tv_upload_category_title_divider, 15);
        sViewsWithIds.put(R.id.cftv_upload_category_tag, 16);
        sViewsWithIds.put(R.id.tv_selected_upload_category, 17);
        sViewsWithIds.put(R.id.cl_main_status_sync_mode, 18);
        sViewsWithIds.put(R.id.ftv_main_status_sync_mode, 19);
        sViewsWithIds.put(R.id.tv_main_status_sync_mode, 20);
        sViewsWithIds.put(R.id.current_upload_img_url, 21);
        sViewsWithIds.put(R.id.cpv_main_current_image_progress, 22);
        sViewsWithIds.put(R.id.tv_main_current_image_progress, 23);
        sViewsWithIds.put(R.id.tv_main_current_network_speed, 24);
        sViewsWithIds.put(R.id.tv_main_current_image_name, 25);
        sViewsWithIds.put(R.id.usb_status_btn, 26);
        sViewsWithIds.put(R.id.usb_status_btn_text, 27);
        sViewsWithIds.put(R.id.connect_protocol, 28);
        sViewsWithIds.put(R.id.camera_status_btn, 29);
        sViewsWithIds.put(R.id.camera_status_btn_text, 30);
        sViewsWithIds.put(R.id.camera_model, 31);
        sViewsWithIds.put(R.id.v_main_status_divide_line, 32);
        sViewsWithIds.put(R.id.size_select, 33);
        sViewsWithIds.put(R.id.size_select_btn, 34);
        sViewsWithIds.put(R.id.mode_select, 35);
        sViewsWithIds.put(R.id.mode_select_btn, 36);
        sViewsWithIds.put(R.id.mode_select_btn_arrow, 37);
        sViewsWithIds.put(R.id.card_select, 38);
        sViewsWithIds.put(R.id.card_select_btn, 39);
        sViewsWithIds.put(R.id.cardIcon, 40);
        sViewsWithIds.put(R.id.upload_tab_layout, 41);
        sViewsWithIds.put(R.id.recycler_view_style, 42);
        sViewsWithIds.put(R.id.loading_progress, 43);
        sViewsWithIds.put(R.id.ai_pick_statistics, 44);
        sViewsWithIds.put(R.id.tv_ai_pick_statistics_text, 45);
        sViewsWithIds.put(R.id.cl_ai_pick_static_show_detail, 46);
        sViewsWithIds.put(R.id.ftv_main_ai_pick_statistics_icon, 47);
        sViewsWithIds.put(R.id.cl_all_cached, 48);
        sViewsWithIds.put(R.id.tv_all_cached, 49);
        sViewsWithIds.put(R.id.cl_all_cached_detail, 50);
        sViewsWithIds.put(R.id.ftv_cache_all_more_icon, 51);
        sViewsWithIds.put(R.id.loading_layout, 52);
        sViewsWithIds.put(R.id.loading_img, 53);
        sViewsWithIds.put(R.id.loading_text, 54);
        sViewsWithIds.put(R.id.not_connect_layout, 55);
        sViewsWithIds.put(R.id.not_connect_layout_img, 56);
        sViewsWithIds.put(R.id.not_connect_status_title_text, 57);
        sViewsWithIds.put(R.id.tv_load_cached_images, 58);
        sViewsWithIds.put(R.id.not_connect_status_desc_text, 59);
        sViewsWithIds.put(R.id.tv_not_connect_helper, 60);
        sViewsWithIds.put(R.id.iv_not_connect_service_qrcode, 61);
        sViewsWithIds.put(R.id.tv_not_connect_text, 62);
        sViewsWithIds.put(R.id.error_connect_layout, 63);
        sViewsWithIds.put(R.id.error_connect_layout_img, 64);
        sViewsWithIds.put(R.id.iv_error_connect_layout_qrcode, 65);
        sViewsWithIds.put(R.id.empty_view, 66);
        sViewsWithIds.put(R.id.recyclerView, 67);
        sViewsWithIds.put(R.id.image_list_vertical_seekBar_id, 68);
        sViewsWithIds.put(R.id.image_list_vertical_seekBar, 69);
        sViewsWithIds.put(R.id.onekey_btn, 70);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * 71 is the array size: slot 0 for the root plus 70 table slots. mapBindings runs before the
     * private constructor, so the array is complete when the fields are cast from it.
     */
    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 71, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 0 as the local field count, matching onFieldChange, which observes nothing.
     */
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot the table gave that view's id, in the parent's parameter order.
        // For example, the first argument, aiPickStatistics, reads bindings[44], the slot of
        // R.id.ai_pick_statistics, and btnMore reads bindings[11] for R.id.btn_more. The order and
        // the table must stay in step, since swapping two views of the same type still compiles.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[44]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[11]
            , (android.widget.TextView) bindings[31]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[40]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (com.ixvebex.android.godson.core_business.view.components.ColorfulFontTextView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[46]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[48]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[50]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[28]
            , (com.moos.library.CircleProgressView) bindings[22]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[66]
            , (android.widget.LinearLayout) bindings[63]
            , (android.widget.ImageView) bindings[64]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[51]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[47]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[8]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[19]
            , (com.ixvebex.android.godson.core_business.view.components.VerticalSeekBar) bindings[69]
            , (android.widget.TextView) bindings[68]
            , (android.widget.ImageView) bindings[65]
            , (android.widget.ImageView) bindings[61]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.ProgressBar) bindings[43]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[37]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[5]
            , (android.widget.LinearLayout) bindings[55]
            , (android.widget.ImageView) bindings[56]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[57]
            , (android.widget.Button) bindings[70]
            , (androidx.recyclerview.widget.RecyclerView) bindings[67]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[42]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (com.ixvebex.android.godson.core_business.view.components.TopTipsBar) bindings[3]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[15]
            , (com.google.android.material.tabs.TabLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[12]
            );
        // Slot 0, which no entry in the table uses, holds the root view; the cast requires the
        // layout's root element to be a LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag, which the layout uses to mark views for binding lookup, leaving
        // the tag free for other use.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so that a later lookup from the root view returns it
        // instead of building a new binding.
        setRootTag(root);
        // Marks the binding dirty and schedules the first binding pass.
        invalidateAll();
    }

    /**
     * Replaces the mask with 0x2 rather than adding a bit. It then asks for a rebind outside the
     * lock, so the scheduling call does not hold this object's monitor.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True while any flag bit is set. For example, after invalidateAll the mask is 0x2, so this
     * returns true until executeBindings resets it to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter keyed by a BR id. Only BR.vm is recognised, and any other id returns false so
     * the caller knows the value was not taken. The cast throws ClassCastException if a non-null
     * value of another type arrives with BR.vm.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.ixvebex.android.godson.core_business.viewmodel.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference: it sets no dirty bit and schedules no rebind. Since
     * executeBindings reads no variables, changing the view model leaves every view as it was.
     */
    public void setVm(@Nullable com.ixvebex.android.godson.core_business.viewmodel.MainViewModel Vm) {
        this.mVm = Vm;
    }

    /**
     * Returns false for every change, because the binding registered no observable fields, so no
     * change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Resets the mask to 0 under the lock and updates no views; after it runs, hasPendingBindings
     * returns false until invalidateAll sets a bit again.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
