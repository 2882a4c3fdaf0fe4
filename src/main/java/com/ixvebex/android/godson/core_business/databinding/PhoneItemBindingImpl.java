/*
 * Binds a PopularPhone to a row of views: setItem stores the item, sets dirty bit 0x1 and asks for
 * a rebind, while invalidateAll sets bit 0x2 and does the same. When the pending pass runs,
 * executeBindings copies and clears the bits under the instance lock. It then writes the item's
 * score and name into two text views, writing null to both when the item is null. The views are
 * found once, in the constructor, from the array that mapBindings returns.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.R;

public class PhoneItemBindingImpl extends PhoneItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Puts the two views that have only an id into slots 3 and 4 of the bindings array. Slot 0
        // is the root and slots 1 and 2 are the tagged text views, which is why mapBindings is
        // told there are 5 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.heat_layout, 3);
        sViewsWithIds.put(R.id.heat, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public PhoneItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PhoneItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 (heat) is passed before slot 3 (heat_layout), and slot 1 becomes phoneName. The 0
        // means no observable fields are watched, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tags that mapBindings used to locate these views leaves them unused;
        // setRootTag then stores this binding on the root view.
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.phoneName.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first pass fills the views even if no item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x2 alone already passes the 0x3 test in
                // executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True after construction, setItem or invalidateAll, and false once executeBindings
            // has cleared the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable is recognised; any other id changes nothing and returns false.
        if (BR.item == variableId) {
            setItem((com.ixvebex.android.godson.model.data.PopularPhone) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.ixvebex.android.godson.model.data.PopularPhone Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bits under the lock before reading mItem means a setItem racing with
            // this pass sets a fresh bit and schedules another pass instead of being lost.
            mDirtyFlags = 0;
        }
        com.ixvebex.android.godson.model.data.PopularPhone item = mItem;
        java.lang.String itemScore = null;
        java.lang.String itemName = null;

        // Mask 0x3 covers item (0x1) and invalidate-all (0x2). For example, after setItem the
        // flags are 0x1, and 0x1 & 0x3 = 1, so both texts are refreshed.
        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.score
                    itemScore = item.getScore();
                    // read item.name
                    itemName = item.getName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The score goes to the text view in slot 2 and the name to phoneName; a null value
            // leaves the view without text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemScore);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneName, itemName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
