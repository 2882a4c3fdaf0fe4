/*
 * Locates the dialog's five ID-bearing views at construction, passes them to the parent
 * constructor and schedules one bind pass. The layout has no expressions or variables, so binding
 * only clears the dirty mask. Everything the dialog shows is set by code that uses the exposed
 * views.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public class DialogCategorySelectorBindingImpl extends DialogCategorySelectorBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slots 1 to 5 follow these IDs. Slot 0 is the root, which gives the 6 passed to mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cftv_dialog_category_selector_close, 1);
    sViewsWithIds.put(R.id.rv_dialog_category_selector_list, 2);
    sViewsWithIds.put(R.id.iv_dialog_category_selector_loading, 3);
    sViewsWithIds.put(R.id.tv_dialog_category_selector_error, 4);
    sViewsWithIds.put(R.id.btn_dialog_category_selector_confirm, 5);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DialogCategorySelectorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private DialogCategorySelectorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from the parent's parameter order: the button in slot 5 comes first and
    // the list in slot 2 comes fourth, so each cast must stay paired with its slot.
    super(bindingComponent, root, 0
        , (Button) bindings[5]
        , (FontTextView) bindings[1]
        , (ImageView) bindings[3]
        , (RecyclerView) bindings[2]
        , (TextView) bindings[4]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Starts the first pass with the full-rebind bit 0x1.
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
    // Reports success for any variable id while storing nothing.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // After this, hasPendingBindings returns false until invalidateAll sets the bit again.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
