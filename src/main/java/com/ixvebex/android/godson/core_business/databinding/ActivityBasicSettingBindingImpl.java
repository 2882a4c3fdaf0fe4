/*
 * Binds the basic-settings screen to its views. At construction it walks the inflated tree once,
 * collects the root plus sixteen id-listed views into an array, and hands the typed views to the
 * superclass as fields. Afterwards no value flows into any view. A dirty-flag field only records
 * whether a rebind is pending: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it, all under the object's own lock.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public class ActivityBasicSettingBindingImpl extends ActivityBasicSettingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Each entry gives a view id its slot in the bindings array. Slot 0 is kept for the root, so
    // the ids fill slots 1 to 16 and the array size handed to mapBindings is 17.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.titleBar, 1);
    sViewsWithIds.put(R.id.rl_prefrerences_setting_help, 2);
    sViewsWithIds.put(R.id.reading_type_view, 3);
    sViewsWithIds.put(R.id.reading_type_text, 4);
    sViewsWithIds.put(R.id.setting_get_image_type_switch, 5);
    sViewsWithIds.put(R.id.setting_update_switch, 6);
    sViewsWithIds.put(R.id.setting_level3_switch, 7);
    sViewsWithIds.put(R.id.setting_sync_all_switch, 8);
    sViewsWithIds.put(R.id.setting_repeat_switch, 9);
    sViewsWithIds.put(R.id.setting_remind_connection, 10);
    sViewsWithIds.put(R.id.ll_setting_local_mode_container, 11);
    sViewsWithIds.put(R.id.setting_local_mode_switch, 12);
    sViewsWithIds.put(R.id.setting_keep_alive_switch, 13);
    sViewsWithIds.put(R.id.setting_cached_file_auto_delete_switch, 14);
    sViewsWithIds.put(R.id.setting_ftp_integrity_check, 15);
    sViewsWithIds.put(R.id.setting_ftp_single_thread_switch, 16);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * The field initializer marks every bit dirty, but the private constructor's invalidateAll
   * narrows the flag to bit 0 before the binding is used.
   */
  public ActivityBasicSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 17-slot array by looking up each found view's id in sViewsWithIds; for
    // example the view with R.id.titleBar lands in slot 1. sIncludes is null, so no included
    // layout is bound.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private ActivityBasicSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are cast and passed in the order of the superclass constructor's parameters, not in
    // slot order, so slot 11 goes first and the toolbar in slot 1 goes last. The 0 means no
    // observable field is tracked.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[11]
        , (TextView) bindings[4]
        , (LinearLayout) bindings[3]
        , (RelativeLayout) bindings[2]
        , (SwitchCompat) bindings[14]
        , (SwitchCompat) bindings[15]
        , (SwitchCompat) bindings[16]
        , (SwitchCompat) bindings[5]
        , (SwitchCompat) bindings[13]
        , (SwitchCompat) bindings[7]
        , (SwitchCompat) bindings[12]
        , (SwitchCompat) bindings[10]
        , (SwitchCompat) bindings[9]
        , (SwitchCompat) bindings[8]
        , (SwitchCompat) bindings[6]
        , (Toolbar) bindings[1]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Drops the root's plain tag once the tree has been mapped; setRootTag below then records this
    // binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves the flag at 1, so hasPendingBindings reports true until the first executeBindings
    // pass runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind, from ViewDataBinding, asks for a later pass that ends in executeBindings
    // rather than running it here.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // After construction the flag is 0x1, which gives true; after a pass it is 0, which gives
      // false.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Stores nothing and reports success for any id and any value, null included.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // A change on any field never marks this binding dirty, so it never causes a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Only clears the flag and writes no view property, which matches the single null entry in
      // the flag mapping below.
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
