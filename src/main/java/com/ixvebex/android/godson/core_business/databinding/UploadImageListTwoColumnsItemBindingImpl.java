/*
 * Binds one row of a two-column upload image list to an Image item and to a click handler. When
 * the item changes or a full refresh is asked for, executeBindings reads the item's fields and
 * turns them into visibility values, texts, a progress value, a colour and a background through
 * ImageItemData.Companion helpers. It then pushes those results onto the row's views. A long bit
 * mask, guarded by the binding's own lock, records what changed: the setters set bits and ask for
 * a rebind, and executeBindings takes and clears the mask before touching any view. The main
 * button's single click listener is built once and reads the current item and handler only when a
 * click arrives.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvebex.android.godson.core_business.BR;

/**
 * Implementing the callback Listener interface lets the button's click listener, created with this
 * binding and source id 1, call back into _internalCallbackOnClick.
 */
public class UploadImageListTwoColumnsItemBindingImpl extends UploadImageListTwoColumnsItemBinding implements com.ixvebex.android.godson.core_business.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null: the layout has no included layouts and no views that are found by id
     * alone, so mapBindings places every view by the binding tags the layout gives it.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout itemLayout;
    /**
     * These two views exist only in this class and not as public parent fields. mboundView3 gets
     * the protection tag visibility, and mboundView4 gets the filename and the normal-status
     * visibility.
     */
    @NonNull
    private final com.ixvebex.android.godson.core_business.view.components.FontTextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public UploadImageListTwoColumnsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 14 slots, 0 to 13. Slot 0 is the root ConstraintLayout and the others hold
        // the row's views, and the private constructor casts each slot by its index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private UploadImageListTwoColumnsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[6]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[2]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ProgressBar) bindings[12]
            , (com.ixvebex.android.godson.core_business.view.components.RadiusImageView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            );
        // Clearing the tags after mapping removes the layout's binding tags from the views, and
        // setRootTag then ties the root to this binding.
        this.btnImageListItemMainOperation.setTag(null);
        this.ftvImageListItemLoadError.setTag(null);
        this.ftvImageListRawFormat.setTag(null);
        this.ivImageListItemPriority.setTag(null);
        this.itemLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.mboundView3 = (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.pbImageListItemProgress.setTag(null);
        this.rivImageListItemThumbnail.setTag(null);
        this.tvImageListItemIxvebexId.setTag(null);
        this.tvImageListItemIsCached.setTag(null);
        this.tvImageListItemLoadError.setTag(null);
        this.tvImageListItemLoading.setTag(null);
        this.tvImageListItemStatus.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.ixvebex.android.godson.core_business.generated.callback.OnClickListener(this, 1);
        // This replaces the all-ones starting mask with the full-refresh bit 0x8, so the first
        // pass fills every view and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The assignment overwrites rather than ORs, dropping any pending 0x1 or 0x2 bits.
                // This loses nothing, because 0x8 alone runs both the view block and the listener
                // block.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x2 from setItemClick, even though a pass
            // with only that bit updates no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Known ids cast the Object to the setter's type, so a value of the wrong type throws
            // ClassCastException. Unknown ids return false so the caller learns that this layout
            // has no such variable.
            if (BR.item == variableId) {
                setItem((com.ixvebex.android.godson.model.data.Image) variable);
            }
            else if (BR.itemClick == variableId) {
                setItemClick((com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick) variable);
            }
            else if (BR.imgDetail == variableId) {
                setImgDetail((com.ixvebex.android.godson.core_business.viewmodel.ImageItemData) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setItem(@Nullable com.ixvebex.android.godson.model.data.Image Item) {
        this.mItem = Item;
        synchronized(this) {
            // The field is written first and the bit is then ORed in under the lock, so setters
            // racing with executeBindings cannot lose each other's bits.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setItemClick(@Nullable com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // Bit 0x2 is outside both masks checked in executeBindings, so a new click handler
            // alone changes no view. The click callback reads mItemClick at click time, so the new
            // handler still takes effect.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.itemClick);
        super.requestRebind();
    }
    public void setImgDetail(@Nullable com.ixvebex.android.godson.core_business.viewmodel.ImageItemData ImgDetail) {
        this.mImgDetail = ImgDetail;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is snapshot and zeroed in one locked step. A setter called while views are
        // being updated sets fresh bits and requests another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemThumbnailPath = null;
        int itemFileType = 0;
        int mainOperationButtonVisible = 0;
        android.graphics.drawable.Drawable statusBackground = null;
        int progress = 0;
        com.ixvebex.android.godson.model.data.Image item = mItem;
        java.lang.String itemIxvebexId = null;
        double itemProgress = 0.0;
        com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick itemClick = mItemClick;
        int itemProtectedStatus = 0;
        java.lang.String mainOperationButtonText = null;
        java.lang.String itemFilename = null;
        java.lang.String ixvebexIdDisplayString = null;
        com.ixvebex.android.godson.model.enums.ImageStatusEnum itemStatus = null;
        int priorityTagVisible = 0;
        java.lang.String itemOriginalPath = null;
        boolean mainOperationButtonEnable = false;
        int rawTagVisible = 0;
        int protectionTagVisible = 0;
        int itemStatusValue = 0;
        int loadingStatusVisible = 0;
        int normalStatusVisible = 0;
        int loadErrorStatusVisible = 0;
        int statusColor = 0;
        int cachedTagVisible = 0;
        int uploadProgressVisible = 0;
        int ixvebexIdVisible = 0;
        java.lang.String uploadStatus = null;

        // The mask 0x9 joins the item bit 0x1 and the refresh bit 0x8. After setItem alone the
        // flags are 0x1: 0x1 & 0x9 is nonzero, so values are computed and applied, while 0x1 & 0x8
        // is 0, so the listener is not reattached. After setItemClick alone the flags are 0x2, and
        // both tests give 0.
        if ((dirtyFlags & 0x9L) != 0) {



                // With a null item the locals keep their defaults (null strings, 0, 0.0 and a null
                // status). The helpers below still run, some receiving those defaults and some the
                // null item itself.
                if (item != null) {
                    // read item.filename
                    itemFilename = item.getFilename();
                    // read item.originalPath
                    itemOriginalPath = item.getOriginalPath();
                    // read item.thumbnailPath
                    itemThumbnailPath = item.getThumbnailPath();
                    // read item.progress
                    itemProgress = item.getProgress();
                    // read item.fileType
                    itemFileType = item.getFileType();
                    // read item.ixvebexId
                    itemIxvebexId = item.getIxvebexId();
                    // read item.status
                    itemStatus = item.getStatus();
                    // read item.protectedStatus
                    itemProtectedStatus = item.getProtectedStatus();
                }


                // read ImageItemData.Companion.isMainOperationButtonVisible(item)
                mainOperationButtonVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isMainOperationButtonVisible(item);
                // read ImageItemData.Companion.isMainOperationButtonEnable(item)
                mainOperationButtonEnable = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isMainOperationButtonEnable(item);
                // read ImageItemData.Companion.isPriorityTagVisible(item)
                priorityTagVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isPriorityTagVisible(item);
                // read ImageItemData.Companion.getMainOperationButtonText(item)
                mainOperationButtonText = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getMainOperationButtonText(item);
                // read ImageItemData.Companion.isRawTagVisible(itemFileType)
                rawTagVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isRawTagVisible(itemFileType);
                // read ImageItemData.Companion.getIxvebexIdDisplayString(itemIxvebexId, false)
                ixvebexIdDisplayString = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getIxvebexIdDisplayString(itemIxvebexId, false);
                // read ImageItemData.Companion.getProgress(itemStatus, itemProgress)
                progress = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getProgress(itemStatus, itemProgress);
                // read ImageItemData.Companion.isProtectionTagVisible(itemProtectedStatus)
                protectionTagVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isProtectionTagVisible(itemProtectedStatus);
                // A null status leaves itemStatusValue at 0, and every status-based helper below
                // is then given 0.
                if (itemStatus != null) {
                    // read itemStatus.value
                    itemStatusValue = itemStatus.getValue();
                }
                // read ImageItemData.Companion.shouldShowLoadingStatusInfo(itemStatusValue)
                loadingStatusVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowLoadingStatusInfo(itemStatusValue);
                // read ImageItemData.Companion.shouldShowNormalStatusInfo(itemStatusValue)
                normalStatusVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowNormalStatusInfo(itemStatusValue);
                // read ImageItemData.Companion.setStatusBgColor(itemStatusValue)
                statusBackground = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.setStatusBgColor(itemStatusValue);
                // read ImageItemData.Companion.shouldShowLoadErrorStatusInfo(itemStatusValue)
                loadErrorStatusVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowLoadErrorStatusInfo(itemStatusValue);
                // read ImageItemData.Companion.getStatusColor(itemStatusValue, true)
                statusColor = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getStatusColor(itemStatusValue, true);
                // read ImageItemData.Companion.isCachedTagVisibility(itemOriginalPath, itemStatusValue)
                cachedTagVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isCachedTagVisibility(itemOriginalPath, itemStatusValue);
                // read ImageItemData.Companion.isUploadProgressVisible(itemStatusValue)
                uploadProgressVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isUploadProgressVisible(itemStatusValue);
                // read ImageItemData.Companion.isIxvebexIdVisible(itemIxvebexId, itemStatusValue)
                ixvebexIdVisible = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isIxvebexIdVisible(itemIxvebexId, itemStatusValue);
                // read ImageItemData.Companion.getUploadStatus(itemStatusValue)
                uploadStatus = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getUploadStatus(itemStatusValue);
        }

        // The same mask as the computing block guarantees the values just computed are the ones
        // applied. loadErrorStatusVisible drives both load-error views, and normalStatusVisible
        // drives mboundView4 and the status text, so each pair shows and hides together.
        if ((dirtyFlags & 0x9L) != 0) {

            this.btnImageListItemMainOperation.setEnabled(mainOperationButtonEnable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnImageListItemMainOperation, mainOperationButtonText);
            this.btnImageListItemMainOperation.setVisibility(mainOperationButtonVisible);
            this.ftvImageListItemLoadError.setVisibility(loadErrorStatusVisible);
            this.ftvImageListRawFormat.setVisibility(rawTagVisible);
            this.ivImageListItemPriority.setVisibility(priorityTagVisible);
            this.mboundView3.setVisibility(protectionTagVisible);
            this.mboundView4.setVisibility(normalStatusVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemFilename);
            this.pbImageListItemProgress.setProgress(progress);
            this.pbImageListItemProgress.setVisibility(uploadProgressVisible);
            // The thumbnail path goes to ImageBindKt.setImageUrl and is null when the item is
            // null.
            com.ixvebex.android.godson.util.ImageBindKt.setImageUrl(this.rivImageListItemThumbnail, itemThumbnailPath);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvImageListItemIxvebexId, ixvebexIdDisplayString);
            this.tvImageListItemIxvebexId.setVisibility(ixvebexIdVisible);
            this.tvImageListItemIsCached.setVisibility(cachedTagVisible);
            this.tvImageListItemLoadError.setVisibility(loadErrorStatusVisible);
            this.tvImageListItemLoading.setVisibility(loadingStatusVisible);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.tvImageListItemStatus, statusBackground);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvImageListItemStatus, uploadStatus);
            this.tvImageListItemStatus.setTextColor(statusColor);
            this.tvImageListItemStatus.setVisibility(normalStatusVisible);
        }
        // The listener object never changes after the constructor, so it is set only on a full
        // refresh.
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnImageListItemMainOperation.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // itemClick != null
        boolean itemClickNotNull = false;
        // itemClick
        com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick itemClick = mItemClick;
        // item
        com.ixvebex.android.godson.model.data.Image item = mItem;



        // The fields were copied into locals first so that the null check and the call see the
        // same handler and item even if a setter runs meanwhile. sourceId is not checked because
        // only callback 1 exists.
        itemClickNotNull = (itemClick) != (null);
        if (itemClickNotNull) {

            // The handler receives the clicked view and the item current at click time, which may
            // be null. If no handler is set, the click does nothing.
            itemClick.onClicked(callbackArg_0, item);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): itemClick
        flag 3 (0x8L): null
    flag mapping end*/
}
