/*
 * Fills a category selector row from a CategorySelectorItem. The item's name goes to a text view,
 * and static CategorySelectorItemViewModel.Companion helpers turn its selected flag and local
 * index into an indicator glyph and colour plus an icon glyph with start and end colours. setItem
 * and invalidateAll set bits and schedule a pass. executeBindings then takes and clears the bits
 * and, if 0x1 or 0x4 is set, rewrites every view.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.view.components.ColorfulFontTextView;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItem;
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItemViewModel;

public class LayoutDialogCategorySelectorItemBindingImpl extends LayoutDialogCategorySelectorItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  @NonNull
  private final TextView mboundView2;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutDialogCategorySelectorItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Slot count 4: the root at 0, the icon at 1, the name text at 2 and the selection indicator
    // at 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private LayoutDialogCategorySelectorItemBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ColorfulFontTextView) bindings[1]
        , (FontTextView) bindings[3]
        );
    // Clears each tag once mapBindings has matched it, then links this binding to the root before
    // the first full invalidation.
    this.cftvDialogCategorySelectorItemIcon.setTag(null);
    this.cftvDialogCategorySelectorSelectIndicator.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the invalidate-all bit and falls inside the 0x5 mask that executeBindings tests,
        // so a full pass rewrites every view even when no item was set.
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
      setItem((CategorySelectorItem) variable);
    }
    else if (BR.itemControl == variableId) {
      setItemControl((CategorySelectorItemViewModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setItem(@Nullable CategorySelectorItem Item) {
    this.mItem = Item;
    synchronized(this) {
      // Bit 0x1 marks the item as changed; for example, 0x1 & 0x5 = 0x1, so the next pass rewrites
      // all of the row's views.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
  @Override
  public void setItemControl(@Nullable CategorySelectorItemViewModel ItemControl) {
    // Sets no dirty bit and requests no rebind; executeBindings never reads this field.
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
      // Copying and resetting in one locked step means a setter running during this pass sets
      // fresh bits for the following pass instead of losing them.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    CategorySelectorItem item = mItem;
    boolean itemSelected = false;
    String itemControlIsSelectedIcon = null;
    String itemName = null;
    Integer itemLocalIndex = null;
    String itemControlGetCategoryIcon = null;
    int itemControlGetSelectedIconColor = 0;
    int itemControlGetCategoryIconStartColor = 0;
    int itemControlGetCategoryIconEndColor = 0;

    if ((dirtyFlags & 0x5L) != 0) {

        // With a null item, selected stays false and name and local index stay null; the helpers
        // below are still called with these defaults.
        if (item != null) {
          // read item.selected
          itemSelected = item.getSelected();
          // read item.name
          itemName = item.getName();
          // read item.localIndex
          itemLocalIndex = item.getLocalIndex();
        }
        // read CategorySelectorItemViewModel.Companion.getSelectedIcon(item.selected)
        itemControlIsSelectedIcon = CategorySelectorItemViewModel.Companion.getSelectedIcon(itemSelected);
        // read CategorySelectorItemViewModel.Companion.getSelectedIconColor(item.selected)
        itemControlGetSelectedIconColor = CategorySelectorItemViewModel.Companion.getSelectedIconColor(itemSelected);
        // read CategorySelectorItemViewModel.Companion.getCategoryIconStartColor(item.localIndex)
        itemControlGetCategoryIconStartColor = CategorySelectorItemViewModel.Companion.getCategoryIconStartColor(itemLocalIndex);
        // read CategorySelectorItemViewModel.Companion.getCategoryIconEndColor(item.localIndex)
        itemControlGetCategoryIconEndColor = CategorySelectorItemViewModel.Companion.getCategoryIconEndColor(itemLocalIndex);
        // read CategorySelectorItemViewModel.Companion.getCategoryIcon(item.localIndex)
        itemControlGetCategoryIcon = CategorySelectorItemViewModel.Companion.getCategoryIcon(itemLocalIndex);
    }
    // The same mask is tested again so that values computed above are written to the views in one
    // block; the name goes to the unnamed TextView at slot 2.
    if ((dirtyFlags & 0x5L) != 0) {
      // TextViewBindingAdapter.setText skips the write when the text is unchanged, so repeated
      // passes with the same item leave the view alone.
      TextViewBindingAdapter.setText(this.cftvDialogCategorySelectorItemIcon, itemControlGetCategoryIcon);
      this.cftvDialogCategorySelectorItemIcon.setStartColor(itemControlGetCategoryIconStartColor);
      this.cftvDialogCategorySelectorItemIcon.setEndColor(itemControlGetCategoryIconEndColor);
      TextViewBindingAdapter.setText(this.cftvDialogCategorySelectorSelectIndicator, itemControlIsSelectedIcon);
      this.cftvDialogCategorySelectorSelectIndicator.setTextColor(itemControlGetSelectedIconColor);
      TextViewBindingAdapter.setText(this.mboundView2, itemName);
    }
  }
}
