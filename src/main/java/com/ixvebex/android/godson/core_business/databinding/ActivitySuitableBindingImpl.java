/*
 * Connects the layout that holds a fragment container and three brand buttons to
 * ActivitySuitableBinding. One walk of the tree fills a seven-slot array with the root and six
 * listed views. The constructor casts each and hands them to the superclass. After that only a
 * dirty flag changes: invalidateAll sets it and executeBindings clears it.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public class ActivitySuitableBindingImpl extends ActivitySuitableBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slots 1 to 6 go to the listed ids, and slot 0 is the root, giving the array size of 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.suitable_model_title_bar, 1);
    sViewsWithIds.put(R.id.quick_start, 2);
    sViewsWithIds.put(R.id.fragment_container, 3);
    sViewsWithIds.put(R.id.suitable_canon, 4);
    sViewsWithIds.put(R.id.suitable_nikon, 5);
    sViewsWithIds.put(R.id.suitable_sony, 6);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivitySuitableBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings places each found view in the slot given by its id, for example
    // R.id.fragment_container in slot 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivitySuitableBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameters, not slot order: slot 3, the fragment container,
    // comes first as a LinearLayout, and slot 2, quick_start, is cast only to View.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[3]
        , (View) bindings[2]
        , (Button) bindings[4]
        , (Toolbar) bindings[1]
        , (Button) bindings[5]
        , (Button) bindings[6]
        );
    // The root LinearLayout is kept privately, and its plain tag is cleared once mapping is done.
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves bit 0 set so the first pass is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Asks the base class for a pass that ends in executeBindings.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True only while the flag is nonzero.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any id and value without storing them.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // A reported field change never marks this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Zeroing the flag is all the pass does; the buttons and container are not touched.
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
