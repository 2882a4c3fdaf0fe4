/*
 * Renders one setting option row from a SettingItem: its name, intro and tips texts, an icon, and
 * a background and text colors that depend on whether the item is selected. setItem stores the
 * item, sets dirty bit 0x1 and schedules a rebind. executeBindings then reads the item's fields,
 * passes them to static DialogSettingModeItemData.Companion helpers that turn them into drawables,
 * colors and visibility values, and writes all five views in one batch. setItemControl only stores
 * its argument, and the helpers are called on the Companion rather than through it.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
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

public class LayoutSettingDialogModeBindingImpl extends LayoutSettingDialogModeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final ImageView mboundView1;
  @NonNull
  private final TextView mboundView2;
  @NonNull
  private final TextView mboundView3;
  @NonNull
  private final TextView mboundView4;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutSettingDialogModeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five slots: the root and four child views, all found by their binding tags because no IDs
    // are mapped.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private LayoutSettingDialogModeBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (ImageView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the full-rebind bit. 0x1 is item and 0x2 is itemControl.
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
    // Routes by BR id. Any other id returns false and changes nothing.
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
      // OR-ing keeps any pending full-rebind bit, and several setItem calls before one pass still
      // lead to a single write of the views.
      mDirtyFlags |= 0x1L;
    }
    // Notifies observers of this binding that BR.item changed before the rebind is scheduled.
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
  @Override
  public void setItemControl(@Nullable DialogSettingModeItemData ItemControl) {
    // Stores the object without setting bit 0x2 or requesting a rebind, so changing it alone
    // leaves the views as they are.
    this.mItemControl = ItemControl;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and reset under the lock, so a setItem during this pass sets a fresh bit for the
    // next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SettingItem item = mItem;
    // These defaults remain when item is null. The texts stay null and selected stays false, and
    // the Companion helpers are still called with those values.
    boolean itemSelected = false;
    String itemName = null;
    String itemIntro = null;
    String itemTips = null;
    Drawable itemControlCurrentImageItemNameItemSelected = null;
    int itemControlIsVisibilityItemIntro = 0;
    int itemControlIsVisibilityItemTips = 0;
    int itemControlIsSelectTipsColorItemSelected = 0;
    Drawable itemControlIsSelectedBgItemSelected = null;
    int itemControlIsSelectTextItemSelected = 0;

    // 0x5 is the item bit plus the full-rebind bit. itemControl's 0x2 is left out because no value
    // here comes from it. Example: after setItem the mask is 0x1, and 0x1 & 0x5 = 0x1, so every
    // view is refreshed. A mask of only 0x2 would skip the pass.
    if ((dirtyFlags & 0x5L) != 0) {

        if (item != null) {
          // read item.name
          itemName = item.getName();
          // read item.selected
          itemSelected = item.getSelected();
          // read item.intro
          itemIntro = item.getIntro();
          // read item.tips
          itemTips = item.getTips();
        }
        // read DialogSettingModeItemData.Companion.currentImage(item.name, item.selected)
        itemControlCurrentImageItemNameItemSelected = DialogSettingModeItemData.Companion.currentImage(itemName, itemSelected);
        // read DialogSettingModeItemData.Companion.isVisibility(item.intro)
        itemControlIsVisibilityItemIntro = DialogSettingModeItemData.Companion.isVisibility(itemIntro);
        // read DialogSettingModeItemData.Companion.isVisibility(item.tips)
        itemControlIsVisibilityItemTips = DialogSettingModeItemData.Companion.isVisibility(itemTips);
        // read DialogSettingModeItemData.Companion.isSelectTipsColor(item.selected)
        itemControlIsSelectTipsColorItemSelected = DialogSettingModeItemData.Companion.isSelectTipsColor(itemSelected);
        // read DialogSettingModeItemData.Companion.isSelectedBg(item.selected)
        itemControlIsSelectedBgItemSelected = DialogSettingModeItemData.Companion.isSelectedBg(itemSelected);
        // read DialogSettingModeItemData.Companion.isSelectText(item.selected)
        itemControlIsSelectTextItemSelected = DialogSettingModeItemData.Companion.isSelectText(itemSelected);
    }
    // batch finished
    if ((dirtyFlags & 0x5L) != 0) {
      // All writes come after all reads, so the five views change together from one snapshot of
      // item.
      ViewBindingAdapter.setBackground(this.mboundView0, itemControlIsSelectedBgItemSelected);
      this.mboundView1.setImageDrawable(itemControlCurrentImageItemNameItemSelected);
      TextViewBindingAdapter.setText(this.mboundView2, itemName);
      // The name's color comes from isSelectText, and the intro and tips colors both come from
      // isSelectTipsColor, each chosen by item.selected.
      this.mboundView2.setTextColor(itemControlIsSelectTextItemSelected);
      TextViewBindingAdapter.setText(this.mboundView3, itemIntro);
      this.mboundView3.setTextColor(itemControlIsSelectTipsColorItemSelected);
      // The intro and tips each get their visibility from their own text through isVisibility, so
      // one can be hidden while the other shows.
      this.mboundView3.setVisibility(itemControlIsVisibilityItemIntro);
      TextViewBindingAdapter.setText(this.mboundView4, itemTips);
      this.mboundView4.setTextColor(itemControlIsSelectTipsColorItemSelected);
      this.mboundView4.setVisibility(itemControlIsVisibilityItemTips);
    }
  }
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): itemControl
      flag 2 (0x4L): null
  flag mapping end*/
}
