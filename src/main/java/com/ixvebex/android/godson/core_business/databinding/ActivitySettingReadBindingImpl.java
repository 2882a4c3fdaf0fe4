/*
 * Builds the ActivitySettingReadBinding fields from a slot table that maps ten view ids to slots 1
 * through 10, leaving slot 0 for the root LinearLayout. The private constructor reads those slots
 * in the parent's parameter order. Nothing is observed and no variable is stored, so the class
 * runs a one-flag rebind cycle: invalidateAll raises the root flag and requests a rebind, and
 * executeBindings clears it.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public class ActivitySettingReadBindingImpl extends ActivitySettingReadBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow this table, not the parent's fields: titleBar is 1 and energy_saving is 2,
        // so the constructor passes bindings[2] first and bindings[1] last.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.energy_saving, 2);
        sViewsWithIds.put(R.id.energy_saving_choose, 3);
        sViewsWithIds.put(R.id.setting_item_line, 4);
        sViewsWithIds.put(R.id.stability, 5);
        sViewsWithIds.put(R.id.stability_choose, 6);
        sViewsWithIds.put(R.id.high, 7);
        sViewsWithIds.put(R.id.high_choose, 8);
        sViewsWithIds.put(R.id.overclock, 9);
        sViewsWithIds.put(R.id.overclock_choose, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySettingReadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the ten table entries plus the root slot, so an id added to the table needs this
        // count raised with it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivitySettingReadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four of these slots are cast to LinearLayout and four to FontTextView, so swapping two
        // indexes of the same type still compiles and casts without error.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag records this binding on the root view after its tag has been cleared.
        setRootTag(root);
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No values are copied to the views; the method only marks the binding as clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): root
    flag mapping end*/
}
