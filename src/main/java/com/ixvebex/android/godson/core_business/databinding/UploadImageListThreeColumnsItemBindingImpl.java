/*
 * Binds one upload-image list item in its three-column layout to an image record and a click
 * handler. Setters store a value, set a bit in mDirtyFlags and ask for a rebind. executeBindings
 * later takes a snapshot of those bits and updates only the views the bits cover. Every visible
 * value is worked out by static helpers on ImageItemData.Companion, which take the item or the
 * fields read from it. The main operation button's clicks go through one callback that looks up
 * the current item and handler when each click happens.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvebex.android.godson.core_business.BR;

/**
 * The Listener interface lets the shared OnClickListener object pass clicks back into
 * _internalCallbackOnClick with the source id it was built with.
 */
public class UploadImageListThreeColumnsItemBindingImpl extends UploadImageListThreeColumnsItemBinding implements com.ixvebex.android.godson.core_business.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null because the layout has no included layouts and no views that are found
        // only by id. All 13 views therefore come from the indexed array that mapBindings returns.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Indices 0, 1, 5 and 6 have no field on the base class, so this class keeps them itself.
     * Index 1 only gets a background, index 5 only a visibility, and index 6 gets both visibility
     * and the filename text.
     */
    @NonNull
    private final android.view.View mboundView1;
    @NonNull
    private final com.ixvebex.android.godson.core_business.view.components.FontTextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * mapBindings walks the inflated tree under root and fills an array of 13 views by index. The
     * private constructor then hands that array out to the fields.
     */
    public UploadImageListThreeColumnsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    /**
     * The order of the views passed to the base constructor matters, because they fill the base
     * fields in its parameter order. For example, index 2 becomes the main operation button and
     * index 3 becomes the thumbnail. A 0 is passed as the local field count because no observable
     * fields are watched here.
     */
    private UploadImageListThreeColumnsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[8]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[4]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ProgressBar) bindings[11]
            , (com.ixvebex.android.godson.core_business.view.components.RadiusImageView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            );
        // The inflated layout views carry tags that mapBindings uses to find them. Clearing each
        // tag once it has been found leaves the tag free for other code.
        this.btnImageListItemMainOperation.setTag(null);
        this.ftvImageListItemLoadError.setTag(null);
        this.ftvImageListRawFormat.setTag(null);
        this.ivImageListItemPriority.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.pbImageListItemProgress.setTag(null);
        this.rivImageListItemThumbnail.setTag(null);
        this.tvImageListItemLoadError.setTag(null);
        this.tvImageListItemLoading.setTag(null);
        this.tvImageListItemStatus.setTag(null);
        // Storing this binding on the root view lets a later bind or lookup on the same root
        // return this object instead of building a new one.
        setRootTag(root);
        // listeners
        mCallback1 = new com.ixvebex.android.godson.core_business.generated.callback.OnClickListener(this, 1);
        // invalidateAll runs last, once every field and mCallback1 are set. The first
        // executeBindings can then read all of them and attach the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 stands for "everything". It satisfies both the 0x9 test and the 0x8 test
                // in executeBindings, so a full pass refreshes every view and also reattaches the
                // listener.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true whenever any setter or invalidateAll has left a bit set that
            // executeBindings has not yet cleared.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Each id is matched against a known variable and cast to that setter's type. A value of
        // the wrong type makes the cast throw a ClassCastException. An unknown id returns false
        // and changes nothing.
        boolean variableSet = true;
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

    @Override
    public void setItem(@Nullable com.ixvebex.android.godson.model.data.Image Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 marks the item as changed. The 0x9 mask in executeBindings picks it up, so
            // every view derived from the item is refreshed on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setItemClick(@Nullable com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // Bit 0x2 is set, but no branch of executeBindings tests it, so a new click handler
            // rewrites no views. The callback reads mItemClick afresh on each click, so the new
            // handler still takes effect.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.itemClick);
        super.requestRebind();
    }
    @Override
    public void setImgDetail(@Nullable com.ixvebex.android.godson.core_business.viewmodel.ImageItemData ImgDetail) {
        // The value is only stored. executeBindings never reads mImgDetail, so no dirty bit or
        // rebind follows.
        this.mImgDetail = ImgDetail;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset in one locked step. A setter that runs while binding
            // is in progress then sets a bit for the next pass, and that change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean btnImageListItemMainOperationEnable = false;
        android.graphics.drawable.Drawable mboundView1MainOperationSecondStyleBackground = null;
        // The fields are read once into locals, so the whole pass works from one consistent item
        // even if setItem is called partway through.
        com.ixvebex.android.godson.model.data.Image item = mItem;
        java.lang.String itemThumbnailPath = null;
        com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick itemClick = mItemClick;
        int itemProtectedStatus = 0;
        long itemPriority = 0;
        android.graphics.drawable.Drawable tvImageListItemStatusStatusBgColor = null;
        int itemProgressGetProgressItemProgress = 0;
        java.lang.String itemFilename = null;
        double itemProgress = 0.0;
        com.ixvebex.android.godson.model.enums.ImageStatusEnum itemStatus = null;
        int btnImageListItemMainOperationVisibility = 0;
        java.lang.String itemMainOperationButtonText = null;
        int itemFileType = 0;
        int ivImageListItemPriorityVisibility = 0;
        int btnImageListItemMainOperationThreeBtnColor = 0;
        int itemProgressIsUploadProgressVisibleItemProgress = 0;
        int itemProgressIsUploadProgressVisibleItemProgressVisibility = 0;
        int tvImageListItemLoadErrorVisibility = 0;
        int tvImageListItemLoadingVisibility = 0;
        int tvImageListItemStatusTvImageListItemStatusAndroidTextAttrTextColor = 0;
        int mboundView5Visibility = 0;
        int ftvImageListRawFormatVisibility = 0;
        int mboundView6Visibility = 0;
        java.lang.String itemStatusItemProgress = null;

        // 0x9 is 0x1 (item changed) or 0x8 (full invalidation). Changing only the click handler
        // (0x2) skips this whole block.
        if ((dirtyFlags & 0x9L) != 0) {



                // A null item leaves every read field at its default: null strings, zero numbers
                // and a null status. The helpers below still run with those values, so they decide
                // how an empty row looks.
                if (item != null) {
                    // read item.filename
                    itemFilename = item.getFilename();
                    // read item.thumbnailPath
                    itemThumbnailPath = item.getThumbnailPath();
                    // read item.progress
                    itemProgress = item.getProgress();
                    // read item.fileType
                    itemFileType = item.getFileType();
                    // read item.priority
                    itemPriority = item.getPriority();
                    // read item.status
                    itemStatus = item.getStatus();
                    // read item.protectedStatus
                    itemProtectedStatus = item.getProtectedStatus();
                }


                // read item.status.getValue()
                if (itemStatus != null) {
                    // This local holds the status's integer value, whatever its name suggests. It
                    // stays 0 when the item or its status is null. Most of the status helpers
                    // below take this integer, not the enum.
                    itemProgressIsUploadProgressVisibleItemProgress = itemStatus.getValue();
                }
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getProgress(item.status, item.progress)
                itemProgressGetProgressItemProgress = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getProgress(itemStatus, itemProgress);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isProtectionTagVisible(item.protectedStatus)
                mboundView5Visibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isProtectionTagVisible(itemProtectedStatus);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.setStatusBgColor(item.status.getValue())
                tvImageListItemStatusStatusBgColor = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.setStatusBgColor(itemProgressIsUploadProgressVisibleItemProgress);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getThreeBtnColor(item.status.getValue(), item.priority)
                btnImageListItemMainOperationThreeBtnColor = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getThreeBtnColor(itemProgressIsUploadProgressVisibleItemProgress, itemPriority);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isMainOperationButtonVisible(item)
                btnImageListItemMainOperationVisibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isMainOperationButtonVisible(item);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getMainOperationSecondStyleBackground(item)
                mboundView1MainOperationSecondStyleBackground = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getMainOperationSecondStyleBackground(item);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isMainOperationButtonEnable(item)
                btnImageListItemMainOperationEnable = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isMainOperationButtonEnable(item);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isPriorityTagVisible(item)
                ivImageListItemPriorityVisibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isPriorityTagVisible(item);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getMainOperationButtonText(item)
                itemMainOperationButtonText = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getMainOperationButtonText(item);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isRawTagVisible(item.fileType)
                ftvImageListRawFormatVisibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isRawTagVisible(itemFileType);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getStatusColor(item.status.getValue(), false)
                tvImageListItemStatusTvImageListItemStatusAndroidTextAttrTextColor = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getStatusColor(itemProgressIsUploadProgressVisibleItemProgress, false);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowNormalStatusInfo(item.status.getValue())
                mboundView6Visibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowNormalStatusInfo(itemProgressIsUploadProgressVisibleItemProgress);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getUploadStatus(item.status.getValue())
                itemStatusItemProgress = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.getUploadStatus(itemProgressIsUploadProgressVisibleItemProgress);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isUploadProgressVisible(item.status.getValue())
                itemProgressIsUploadProgressVisibleItemProgressVisibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.isUploadProgressVisible(itemProgressIsUploadProgressVisibleItemProgress);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowLoadingStatusInfo(item.status.getValue())
                tvImageListItemLoadingVisibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowLoadingStatusInfo(itemProgressIsUploadProgressVisibleItemProgress);
                // read com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowLoadErrorStatusInfo(item.status.getValue())
                tvImageListItemLoadErrorVisibility = com.ixvebex.android.godson.core_business.viewmodel.ImageItemData.Companion.shouldShowLoadErrorStatusInfo(itemProgressIsUploadProgressVisibleItemProgress);
        }
        // The values are worked out in full first and then applied together, under the same mask.
        // A pass that computes values also always writes them.
        if ((dirtyFlags & 0x9L) != 0) {

            this.btnImageListItemMainOperation.setEnabled(btnImageListItemMainOperationEnable);
            this.btnImageListItemMainOperation.setTextColor(btnImageListItemMainOperationThreeBtnColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnImageListItemMainOperation, itemMainOperationButtonText);
            this.btnImageListItemMainOperation.setVisibility(btnImageListItemMainOperationVisibility);
            // The FontTextView and the TextView for load errors share one visibility value, so
            // they always show or hide together.
            this.ftvImageListItemLoadError.setVisibility(tvImageListItemLoadErrorVisibility);
            this.ftvImageListRawFormat.setVisibility(ftvImageListRawFormatVisibility);
            this.ivImageListItemPriority.setVisibility(ivImageListItemPriorityVisibility);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, mboundView1MainOperationSecondStyleBackground);
            this.mboundView5.setVisibility(mboundView5Visibility);
            this.mboundView6.setVisibility(mboundView6Visibility);
            // The filename goes into the view at index 6. Its visibility comes from
            // shouldShowNormalStatusInfo.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, itemFilename);
            this.pbImageListItemProgress.setProgress(itemProgressGetProgressItemProgress);
            this.pbImageListItemProgress.setVisibility(itemProgressIsUploadProgressVisibleItemProgressVisibility);
            // The thumbnail is loaded through the project's setImageUrl binding helper with the
            // raw thumbnail path, which may be null.
            com.ixvebex.android.godson.util.ImageBindKt.setImageUrl(this.rivImageListItemThumbnail, itemThumbnailPath);
            this.tvImageListItemLoadError.setVisibility(tvImageListItemLoadErrorVisibility);
            this.tvImageListItemLoading.setVisibility(tvImageListItemLoadingVisibility);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.tvImageListItemStatus, tvImageListItemStatusStatusBgColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvImageListItemStatus, itemStatusItemProgress);
            this.tvImageListItemStatus.setTextColor(tvImageListItemStatusTvImageListItemStatusAndroidTextAttrTextColor);
            // The status text's visibility reuses the value computed for the view at index 6. The
            // status label and the filename appear together only in the normal state that
            // shouldShowNormalStatusInfo accepts.
            this.tvImageListItemStatus.setVisibility(mboundView6Visibility);
        }
        // mCallback1 is final and never changes, so the listener is attached only on a full
        // invalidation (0x8), not each time the item changes.
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnImageListItemMainOperation.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.ixvebex.android.godson.model.data.Image item = mItem;
        // item
        com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick itemClick = mItemClick;
        // itemClick != null
        boolean itemClickJavaLangObjectNull = false;



        // With no handler set, a click does nothing. sourceId is not checked because 1 is the only
        // callback id built in the constructor.
        itemClickJavaLangObjectNull = (itemClick) != (null);
        if (itemClickJavaLangObjectNull) {



            // The handler gets the clicked view and the item as it is at click time, which can be
            // null if no item was ever set.
            itemClick.onClicked(callbackArg_0, item);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
