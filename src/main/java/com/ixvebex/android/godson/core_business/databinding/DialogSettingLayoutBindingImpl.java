/*
 * Finds the settings dialog's seven ID-bearing views under a ConstraintLayout root and passes them
 * to the parent constructor. The layout has no variables or expressions, so each bind pass only
 * clears the dirty mask.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;

public class DialogSettingLayoutBindingImpl extends DialogSettingLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slots 1 to 7 come from these IDs. With the root in slot 0, that makes the 8 passed to
    // mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.setting_type_recyclerView, 1);
    sViewsWithIds.put(R.id.setting_size_recyclerView, 2);
    sViewsWithIds.put(R.id.setting_mode_recyclerView, 3);
    sViewsWithIds.put(R.id.setting_card_recyclerView, 4);
    sViewsWithIds.put(R.id.type_setting_group, 5);
    sViewsWithIds.put(R.id.card_setting_group, 6);
    sViewsWithIds.put(R.id.btn_dialog_setting, 7);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DialogSettingLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private DialogSettingLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Cast order follows the parent's parameters, not slot numbers: slot 7 comes first and slot 1
    // comes sixth. A wrong slot among the RecyclerViews would pass its cast and hand the wrong
    // list to a field without any error.
    super(bindingComponent, root, 0
        , (Button) bindings[7]
        , (Group) bindings[6]
        , (RecyclerView) bindings[4]
        , (RecyclerView) bindings[3]
        , (RecyclerView) bindings[2]
        , (RecyclerView) bindings[1]
        , (Group) bindings[5]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the full-rebind bit 0x1 and schedules the first pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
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
    // Returns true for any variable id while storing nothing.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the mask is all a bind pass does for this layout.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
