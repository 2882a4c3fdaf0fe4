/*
 * Fills a setting_item row from a SettingItem: the background, the intro text with its visibility
 * and colour, the name text with its colour, and the visibility of a selected-state icon. setItem
 * stores the item, sets dirty bit 0x1 and requests a rebind, and invalidateAll sets bit 0x4.
 * executeBindings takes and clears the bits under the instance lock. When either bit is set, it
 * reads intro, selected state and name and derives a visibility, three colours and an icon
 * visibility through SettingItemData.Companion helpers. itemControl is stored but not read, and no
 * method here sets its bit 0x2.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;
import com.ixvebex.android.godson.core_business.view.item.SettingItemData;

public class SettingItemBindingImpl extends SettingItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The two views with only an id take slots 4 and 5, after the root at 0 and the tagged
        // size text, intro text and icon at 1 to 3, for 6 slots in total.
        sViewsWithIds.put(R.id.setting_item_content, 4);
        sViewsWithIds.put(R.id.setting_item_line, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public SettingItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SettingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 becomes settingItemContent, slot 2 the intro text, slot 1 the size text, slot 5
        // the line and slot 3 the icon. No observable fields are watched, so onFieldChange returns
        // false.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[5]
            , (FontTextView) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.settingItemContentIntro.setTag(null);
        this.settingItemContentSize.setTag(null);
        // Clears the lookup tags on the root and the three bound views; setRootTag then stores
        // this binding on the root so it can be found from the view.
        this.settingItemSelectedIcon.setTag(null);
        setRootTag(root);
        // Sets the initial dirty bit so the first pass draws the row even before an item is
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 passes the 0x5 mask on its own, so a full invalidation refreshes all six
                // bound properties.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including bit 0x2 if it were set, even though executeBindings
            // would ignore it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only item and itemControl are recognised; any other id returns false and changes
        // nothing.
        if (BR.item == variableId) {
            setItem((com.ixvebex.android.godson.core_business.view.item.SettingItem) variable);
        }
        else if (BR.itemControl == variableId) {
            setItemControl((com.ixvebex.android.godson.core_business.view.item.SettingItemData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.ixvebex.android.godson.core_business.view.item.SettingItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    public void setItemControl(@Nullable com.ixvebex.android.godson.core_business.view.item.SettingItemData ItemControl) {
        // Only stores the value: no dirty bit, no notification and no rebind. Nothing in
        // executeBindings reads it, so calling this changes no view.
        this.mItemControl = ItemControl;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing inside the same lock lets a setItem arriving mid-pass set a new bit and
            // trigger another pass.
            mDirtyFlags = 0;
        }
        com.ixvebex.android.godson.core_business.view.item.SettingItem item = mItem;
        java.lang.String itemIntro = null;
        int itemIntroVisibility = 0;
        int itemIntroColor = 0;
        int itemBackgroundColor = 0;
        int itemSizeColor = 0;
        boolean itemIsSelected = false;
        java.lang.String itemName = null;
        int itemIconVisibility = 0;

        // Mask 0x5 is item (0x1) plus invalidate-all (0x4). For example, after setItem the flags
        // are 0x1, and 0x1 & 0x5 = 1, so every view below is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {



                // For a null item the defaults (null intro and name, selected false) still reach
                // the helpers, so the row is drawn in its not-selected, null-intro form.
                if (item != null) {
                    // read item.intro
                    itemIntro = item.getIntro();
                    // read item.isSelected
                    itemIsSelected = item.getSelected();
                    // read item.name
                    itemName = item.getName();
                }
            // read SettingItemData.isShowSettingItemIntro(item.intro)
            itemIntroVisibility = SettingItemData.Companion.isShowSettingItemIntro(itemIntro);
            // read SettingItemData.isSelectedIntroColor(item.isSelected)
            itemIntroColor = SettingItemData.Companion.isSelectedIntroColor(itemIsSelected);
            // read SettingItemData.isSelectedBg(item.isSelected)
            itemBackgroundColor = SettingItemData.Companion.isSelectedBg(itemIsSelected);
            // read SettingItemData.isSelectedSizeColor(item.isSelected)
            itemSizeColor = SettingItemData.Companion.isSelectedSizeColor(itemIsSelected);
            // read SettingItemData.setIconShow(item.isSelected)
            itemIconVisibility = SettingItemData.Companion.setIconShow(itemIsSelected);
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            // The background colour int is turned into a drawable by convertColorToDrawable and
            // set on the root row.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(itemBackgroundColor));
            this.settingItemContentIntro.setVisibility(itemIntroVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingItemContentIntro, itemIntro);
            this.settingItemContentIntro.setTextColor(itemIntroColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingItemContentSize, itemName);
            this.settingItemContentSize.setTextColor(itemSizeColor);
            // The icon's visibility comes from the same selected flag as the colours, so the icon
            // and the highlight change together.
            this.settingItemSelectedIcon.setVisibility(itemIconVisibility);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): itemControl
        flag 2 (0x4L): null
    flag mapping end*/
}
