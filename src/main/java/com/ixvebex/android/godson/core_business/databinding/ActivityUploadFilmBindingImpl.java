/*
 * Wires the upload screen layout to its binding. At construction it locates fifteen ID-bearing
 * views plus the root, hands them to the parent constructor and marks everything dirty. No view
 * carries an expression, so a bind pass only clears the dirty mask and writes nothing to the
 * views. The one variable, vm, is accepted through setVariable and stored, but the bind pass reads
 * nothing from it.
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

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.LongPressView;
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel;
import com.moos.library.CircleProgressView;

public class ActivityUploadFilmBindingImpl extends ActivityUploadFilmBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps each view ID to its slot in the bindings array. Slot 0 is the root, so these 15 IDs
    // plus the root make the 16 slots passed to mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ll_main_title_bar, 1);
    sViewsWithIds.put(R.id.upload_film_state, 2);
    sViewsWithIds.put(R.id.upload_timer, 3);
    sViewsWithIds.put(R.id.waring_tips, 4);
    sViewsWithIds.put(R.id.not_connect_camera, 5);
    sViewsWithIds.put(R.id.getting_camera_photo, 6);
    sViewsWithIds.put(R.id.progressView_circle, 7);
    sViewsWithIds.put(R.id.upload_percentage, 8);
    sViewsWithIds.put(R.id.deliver_number, 9);
    sViewsWithIds.put(R.id.current_deliver_total, 10);
    sViewsWithIds.put(R.id.current_need_deliver_total, 11);
    sViewsWithIds.put(R.id.deliver_error_total, 12);
    sViewsWithIds.put(R.id.deliver_total, 13);
    sViewsWithIds.put(R.id.undelivered_total, 14);
    sViewsWithIds.put(R.id.btn_cancel, 15);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityUploadFilmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root's view tree once and fills an array whose slots follow
    // sViewsWithIds. The 16 must stay one above the highest slot number.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private ActivityUploadFilmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are passed in the parent constructor's parameter order, not numeric order, so slot 15,
    // the LongPressView, comes first. Each cast must match the view type the layout declares at
    // that ID, or construction fails with a ClassCastException.
    super(bindingComponent, root, 0
        , (LongPressView) bindings[15]
        , (TextView) bindings[10]
        , (TextView) bindings[11]
        , (TextView) bindings[12]
        , (TextView) bindings[9]
        , (TextView) bindings[13]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[5]
        , (CircleProgressView) bindings[7]
        , (TextView) bindings[14]
        , (TextView) bindings[2]
        , (TextView) bindings[8]
        , (TextView) bindings[3]
        , (LinearLayout) bindings[4]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the tag the layout used to mark this view for binding.
    this.mboundView0.setTag(null);
    // Attaches this binding to the root view so that later lookups from the view return it.
    setRootTag(root);
    // Replaces the all-ones starting mask with the full-rebind bit and schedules the first bind
    // pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-rebind bit. Bit 0x1 belongs to vm, as the flag mapping below shows.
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
    if (BR.vm == variableId) {
      setVm((MainViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable MainViewModel Vm) {
    // Only stores the model. It sets no dirty bit and schedules no rebind, so calling it alone
    // changes no view.
    this.mVm = Vm;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The layout has no expressions, so a bind pass consists only of clearing the pending bits.
      // hasPendingBindings then returns false.
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): vm
      flag 1 (0x2L): null
  flag mapping end*/
}
