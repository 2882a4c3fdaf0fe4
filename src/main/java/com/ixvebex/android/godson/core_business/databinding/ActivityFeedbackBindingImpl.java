/*
 * Connects the feedback layout to ActivityFeedbackBinding. One mapping pass over the tree fills a
 * ten-slot array with the root and nine listed views. The constructor casts each entry and hands
 * them to the superclass. No data flows into the views, and a dirty flag only records whether a
 * rebind is pending.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FlowRadioGroup;

public class ActivityFeedbackBindingImpl extends ActivityFeedbackBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The ids take slots 1 to 9; slot 0 is the root, which is why the array size below is 10.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.feekback_title_bar, 1);
    sViewsWithIds.put(R.id.edit_name, 2);
    sViewsWithIds.put(R.id.edit_phone, 3);
    sViewsWithIds.put(R.id.edit_camera, 4);
    sViewsWithIds.put(R.id.radio_group_layout, 5);
    sViewsWithIds.put(R.id.radio_group, 6);
    sViewsWithIds.put(R.id.edit_problem, 7);
    sViewsWithIds.put(R.id.edit_problem_num, 8);
    sViewsWithIds.put(R.id.btnSubmit, 9);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityFeedbackBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // With sIncludes null, mapBindings binds no included layout and only fills slots for ids
    // listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivityFeedbackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are reordered to match the superclass: edit_name sits in slot 2 but is the third
    // argument, editName, after btnSubmit from slot 9 and editCamera from slot 4.
    super(bindingComponent, root, 0
        , (Button) bindings[9]
        , (EditText) bindings[4]
        , (EditText) bindings[2]
        , (EditText) bindings[3]
        , (EditText) bindings[7]
        , (TextView) bindings[8]
        , (Toolbar) bindings[1]
        , (FlowRadioGroup) bindings[6]
        , (LinearLayout) bindings[5]
        );
    // The root is kept privately as a LinearLayout, and its plain tag is cleared once mapping is
    // done.
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves exactly bit 0 set and requests the first pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Schedules the rebind pass through the base class.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero value means a pass is still owed.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Any id is accepted and nothing is stored.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed field exists to react to, so the answer is always false.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole pass; view contents are left as the layout set them.
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
