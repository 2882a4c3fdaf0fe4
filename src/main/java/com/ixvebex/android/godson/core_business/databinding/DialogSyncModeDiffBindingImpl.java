/*
 * Builds the concrete binding for dialog_sync_mode_diff by locating seven views in the inflated
 * tree and handing them to the parent constructor. The root sits at index 0 and the six id-tagged
 * children at indices 1 to 6. No variable is stored and no field is observed, so a bind pass only
 * clears the dirty flag and writes nothing to the views.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public class DialogSyncModeDiffBindingImpl extends DialogSyncModeDiffBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps each view id to its slot in the array that mapBindings fills. The slot numbers must
    // match the indices the private constructor casts: for example, btn_i_know goes to slot 6 and
    // is read back as the Button.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_what_is_sync_mode, 1);
    sViewsWithIds.put(R.id.ftv_dialog_sync_mode_diff_close, 2);
    sViewsWithIds.put(R.id.size_title_text, 3);
    sViewsWithIds.put(R.id.iv_sync_mode_diff, 4);
    sViewsWithIds.put(R.id.tv_sync_mode_warning, 5);
    sViewsWithIds.put(R.id.btn_i_know, 6);
  }
  // views
  @NonNull
  private final NestedScrollView mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DialogSyncModeDiffBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 7 is the slot count: the root plus the six ids registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private DialogSyncModeDiffBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[6]
        , (FontTextView) bindings[2]
        , (ImageView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (TextView) bindings[1]
        );
    this.mboundView0 = (NestedScrollView) bindings[0];
    // Clears the tag the root carried for mapBindings, and setRootTag then links this binding to
    // the root view so later lookups of that view return it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x1 is the only flag this binding uses; setting it marks a pending pass, which
        // requestRebind then schedules.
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
    // Stores nothing and returns true for any id.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag under the same lock as invalidateAll keeps hasPendingBindings false
      // until the next invalidation.
      mDirtyFlags = 0;
    }
  }
}
