/*
 * Binds a Suitable item's model string into the row's text view. setItem stores the item, sets
 * dirty bit 0x1 and schedules a rebind. executeBindings then snapshots and clears the mask, calls
 * getModel() when either the item bit or the full-rebind bit is set, and writes the text. The
 * dividing line is mapped by ID and only handed to the parent constructor.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.model.data.Suitable;

public class CameraItemBindingImpl extends CameraItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 2, because slots 0 and 1 go to the root and the bound text view, which are found by
    // their binding tags rather than by ID.
    sViewsWithIds.put(R.id.dividing_line, 2);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final TextView mboundView1;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public CameraItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private CameraItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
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
      setItem((Suitable) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable Suitable Item) {
    this.mItem = Item;
    synchronized(this) {
      // Bit 0x1 records that item changed. It is OR-ed in so that a pending full-rebind bit is
      // kept.
      mDirtyFlags |= 0x1L;
    }
    // Notifies observers of this binding that BR.item changed.
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and resetting under the lock means a setItem that arrives during this pass sets a
    // fresh bit and gets a pass of its own.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Suitable item = mItem;
    String itemModel = null;

    // 0x3 covers the item bit and the full-rebind bit. For example, after setItem alone the mask
    // is 0x1, and 0x1 & 0x3 is nonzero, so the text is refreshed.
    if ((dirtyFlags & 0x3L) != 0) {

        // A null item leaves itemModel null, so the text view is set to null text rather than
        // skipped.
        if (item != null) {
          // read item.model
          itemModel = item.getModel();
        }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView1, itemModel);
    }
  }
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
  flag mapping end*/
}
