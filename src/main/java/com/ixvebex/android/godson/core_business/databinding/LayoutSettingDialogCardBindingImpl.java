/*
 * Fills a setting dialog card from a SettingItem. The name becomes the text of the child TextView,
 * and DialogSettingModeItemData.Companion helpers turn the selected flag into that text's colour
 * and the root's background Drawable. setItem and invalidateAll set dirty bits and schedule a
 * pass. executeBindings takes and clears the bits under the lock and recomputes all three values
 * when bit 0x1 or 0x4 is set.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.view.item.DialogSettingModeItemData;
import com.ixvebex.android.godson.core_business.view.item.SettingItem;

public class LayoutSettingDialogCardBindingImpl extends LayoutSettingDialogCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final TextView mboundView1;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutSettingDialogCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Slot count 2: the root LinearLayout at 0, which becomes sizeItem, and the text view at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private LayoutSettingDialogCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        );
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.sizeItem.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 forces a full pass, since 0x4 & 0x5 is nonzero even before any item is set.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.item == variableId) {
      setItem((SettingItem) variable);
    }
    else if (BR.itemControl == variableId) {
      setItemControl((DialogSettingModeItemData) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setItem(@Nullable SettingItem Item) {
    this.mItem = Item;
    synchronized(this) {
      // Bit 0x1 records the new item; the next executeBindings sees 0x1 & 0x5 = 0x1 and rewrites
      // the text, colour and background.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
  @Override
  public void setItemControl(@Nullable DialogSettingModeItemData ItemControl) {
    // Sets no dirty bit and requests no rebind; the field is never read when the views are
    // written.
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
      // Reading and zeroing under one lock keeps any bits a setter sets during this pass for the
      // next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SettingItem item = mItem;
    boolean itemSelected = false;
    String itemName = null;
    Drawable itemControlIsSelectedBgItemSelected = null;
    int itemControlIsTextColorItemSelectedGetColorSizeColorSpecialColor = 0;

    if ((dirtyFlags & 0x5L) != 0) {

        // A null item leaves name null and selected false, so the helpers are called with false
        // and the text ends up empty.
        if (item != null) {
          // read item.name
          itemName = item.getName();
          // read item.selected
          itemSelected = item.getSelected();
        }
        // read DialogSettingModeItemData.Companion.isSelectedBg(item.selected)
        itemControlIsSelectedBgItemSelected = DialogSettingModeItemData.Companion.isSelectedBg(itemSelected);
        // read DialogSettingModeItemData.Companion.isSelectText(item.selected)
        itemControlIsTextColorItemSelectedGetColorSizeColorSpecialColor = DialogSettingModeItemData.Companion.isSelectText(itemSelected);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      // The colour derived from selected goes to the name's TextView and the Drawable goes to the
      // root card, so a change of selection restyles both.
      this.mboundView1.setTextColor(itemControlIsTextColorItemSelectedGetColorSizeColorSpecialColor);
      TextViewBindingAdapter.setText(this.mboundView1, itemName);
      ViewBindingAdapter.setBackground(this.sizeItem, itemControlIsSelectedBgItemSelected);
    }
  }
}
