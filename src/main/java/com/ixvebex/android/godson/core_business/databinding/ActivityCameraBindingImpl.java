/*
 * Connects the camera search layout to ActivityCameraBinding. It maps nine id-listed views plus
 * the root in one walk of the tree, casts them and passes them to the superclass. Afterwards no
 * data reaches the views. A dirty flag alone tracks pending rebinds: invalidateAll sets it and
 * executeBindings clears it under the same lock.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public class ActivityCameraBindingImpl extends ActivityCameraBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot numbers start at 1 because slot 0 holds the root; nine ids plus the root give the array
    // size of 10 used below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.camera_search_model_title_bar, 1);
    sViewsWithIds.put(R.id.quick_start, 2);
    sViewsWithIds.put(R.id.edit_camera_search, 3);
    sViewsWithIds.put(R.id.camera_search_btn, 4);
    sViewsWithIds.put(R.id.cancel_content, 5);
    sViewsWithIds.put(R.id.camera_list_type, 6);
    sViewsWithIds.put(R.id.camera_list, 7);
    sViewsWithIds.put(R.id.empty_content, 8);
    sViewsWithIds.put(R.id.try_to_connect, 9);
  }
  // views
  @NonNull
  private final RelativeLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityCameraBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings looks up each found view's id in sViewsWithIds, so R.id.camera_list ends up in
    // bindings[7].
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivityCameraBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order: bindings[7], the camera_list view, comes
    // first and becomes cameraList, while the toolbar in slot 1 comes fourth. A wrong slot would
    // fail the cast or swap two fields.
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[7]
        , (TextView) bindings[6]
        , (FontTextView) bindings[4]
        , (Toolbar) bindings[1]
        , (LinearLayout) bindings[5]
        , (EditText) bindings[3]
        , (LinearLayout) bindings[8]
        , (FontTextView) bindings[2]
        , (LinearLayout) bindings[9]
        );
    // The root of this layout is a RelativeLayout, held only here and not exposed as a public
    // field.
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flag to 1 so the first scheduled pass runs executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Asks the base class to schedule a pass that will end in executeBindings.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from construction until the first executeBindings clears the flag.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Keeps no variable and returns true whatever id is given.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means no field change ever requests a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The pass only resets the flag; no view is written.
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
