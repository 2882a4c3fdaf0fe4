/*
 * Wires a view tree to the typed fields of ActivityPhoneBinding. A static table gives eleven view
 * ids the slots 1 to 11, mapBindings fills an array with the root and those views, and the private
 * constructor casts each slot into the parent's fields. Nothing is observed and no variable is
 * stored, so the only state is a single root dirty flag: invalidateAll sets it and requests a
 * rebind, executeBindings clears it, and hasPendingBindings tests it.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public class ActivityPhoneBindingImpl extends ActivityPhoneBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Numbering starts at 1 because slot 0 of the mapped array holds the root RelativeLayout,
        // so eleven ids plus the root give the array length of 12 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.quick_start, 1);
        sViewsWithIds.put(R.id.phone_search_model_title_bar, 2);
        sViewsWithIds.put(R.id.edit_phone_search, 3);
        sViewsWithIds.put(R.id.phone_search_btn, 4);
        sViewsWithIds.put(R.id.phone_cancel_content, 5);
        sViewsWithIds.put(R.id.phone_close_btn, 6);
        sViewsWithIds.put(R.id.phobe_cancel_btn, 7);
        sViewsWithIds.put(R.id.phone_list_type, 8);
        sViewsWithIds.put(R.id.phone_list, 9);
        sViewsWithIds.put(R.id.phone_empty_content, 10);
        sViewsWithIds.put(R.id.phone_try_to_connect, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPhoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityPhoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order, so
        // bindings[3] (edit_phone_search) comes first and bindings[1] last; a cast throws
        // ClassCastException if the layout's view has another type.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared here, and setRootTag then stores this binding on the root
        // view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones; invalidateAll narrows it
        // to the root flag and schedules the first executeBindings.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Reports true for any variableId and stores nothing.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No values are copied to views, and clearing the flags under the lock makes
            // hasPendingBindings return false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): root
    flag mapping end*/
}
