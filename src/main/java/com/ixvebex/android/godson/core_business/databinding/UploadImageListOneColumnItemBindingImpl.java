/*
 * Binds one row of the single-column upload list to an Image, a MainViewModel and a click handler,
 * showing the row's thumbnail, status, progress bars, tags and category. Each setter stores its
 * variable, sets a dirty bit in mDirtyFlags under the instance lock and asks for a rebind.
 * executeBindings later takes and clears those bits, works out every shown value through
 * ImageItemData.Companion helpers, and writes each group of values to the views only when that
 * group's bits were dirty. The view model's albumInfo LiveData is watched as local field 0, so a
 * change to it re-runs just the category-name text. Taps on the main-operation button reach the
 * item-click handler through a generated callback, together with the current item.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.ixvebex.android.app_base.livedata.NonNullLiveData;
import com.ixvebex.android.godson.core_business.BR;
import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.viewmodel.ImageItemData;
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel;
import com.ixvebex.android.godson.model.data.Album;
import com.ixvebex.android.godson.model.data.AppLocalCategory;
import com.ixvebex.android.godson.model.data.Image;
import com.ixvebex.android.godson.model.enums.ImageStatusEnum;
import com.ixvebex.android.godson.util.ImageBindKt;

/**
 * Implementing the generated Listener interface lets mCallback3 send button clicks back into
 * _internalCallbackOnClick.
 */
public class UploadImageListOneColumnItemBindingImpl extends UploadImageListOneColumnItemBinding implements com.ixvebex.android.godson.core_business.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 26 to 28 of the bindings array belong to three views that have no binding
        // expressions, so mapBindings finds them by view id through this table. The other slots
        // come from the layout's binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ftv_image_list_item_load_error, 26);
        sViewsWithIds.put(R.id.tv_image_list_item_load_error, 27);
        sViewsWithIds.put(R.id.tv_image_list_item_loading, 28);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.Group mboundView17;
    @NonNull
    private final androidx.constraintlayout.widget.Group mboundView20;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView24;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView25;
    @NonNull
    private final com.ixvebex.android.godson.core_business.view.components.FontTextView mboundView3;
    @NonNull
    private final com.ixvebex.android.godson.core_business.view.components.FontTextView mboundView4;
    @NonNull
    private final android.view.View mboundView5;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView7;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public UploadImageListOneColumnItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 is the size of the array that mapBindings fills, which gives slots 0 to 28. Each
        // index below is one of those slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private UploadImageListOneColumnItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, and only vm.albumInfo (field 0) is one.
        // The casts hand each slot's view to the matching public field of the superclass, in the
        // order that superclass's constructor declares them.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[22]
            , (android.widget.Button) bindings[16]
            , (com.ixvebex.android.godson.core_business.view.components.ColorfulFontTextView) bindings[14]
            , (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[26]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.ProgressBar) bindings[21]
            , (com.ixvebex.android.godson.core_business.view.components.RadiusImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[2]
            );
        // Once its view has been mapped, each bound view has its layout binding tag cleared to
        // null.
        this.ixvebexProcessDetailProgressPercentage.setTag(null);
        this.ixvebexUploadDetailAllSize.setTag(null);
        this.ixvebexUploadDetailDimensions.setTag(null);
        this.ixvebexUploadDetailExtra.setTag(null);
        this.ixvebexUploadDetailProgressPercentage.setTag(null);
        this.btnImageListItemMainOperation.setTag(null);
        this.cftvImageListItemCategoryIcon.setTag(null);
        this.ivImageListItemPriority.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView17 = (androidx.constraintlayout.widget.Group) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView20 = (androidx.constraintlayout.widget.Group) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView24 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView3 = (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.ixvebex.android.godson.core_business.view.components.FontTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.pbProcessProgress.setTag(null);
        this.pbUploadProgress.setTag(null);
        this.rivImageListItemThumbnail.setTag(null);
        this.tvImageListItemIxvebexId.setTag(null);
        this.tvImageListItemCategoryName.setTag(null);
        this.tvImageListItemFilename.setTag(null);
        this.tvImageListItemIsCached.setTag(null);
        this.tvImageListItemStatus.setTag(null);
        this.vImageListItemTopShade.setTag(null);
        // Ties this binding to the root view, so it can be looked up again from that view later.
        setRootTag(root);
        // listeners
        mCallback3 = new com.ixvebex.android.godson.core_business.generated.callback.OnClickListener(this, 1);
        // Makes the first executeBindings do a full pass, because bit 0x20 is included in every
        // mask it tests.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing leaves only bit 5 set. It is enough, since 0x20
                // matches the 0x27, 0x22 and 0x20 masks, so every view group and the click
                // listener are written again.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from a setter or invalidation until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((com.ixvebex.android.godson.model.data.Image) variable);
        }
        else if (BR.vm == variableId) {
            setVm((com.ixvebex.android.godson.core_business.viewmodel.MainViewModel) variable);
        }
        else if (BR.itemClick == variableId) {
            setItemClick((com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick) variable);
        }
        else if (BR.imgDetail != variableId) {
            variableSet = false;
        } else {
            setImgDetail((com.ixvebex.android.godson.core_business.viewmodel.ImageItemData) variable);
        }
        return variableSet;
    }

    /**
     * Each setter follows this order: store the field, set its bit while holding the lock, notify
     * property observers, then schedule a rebind. The bit for item is 0x2, which drives every
     * item-derived view.
     */
    public void setItem(@Nullable com.ixvebex.android.godson.model.data.Image Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    /**
     * The bit for vm is 0x4. It makes executeBindings read albumInfo again and move the LiveData
     * registration to the new view model's field.
     */
    public void setVm(@Nullable com.ixvebex.android.godson.core_business.viewmodel.MainViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    /**
     * The bit for itemClick is 0x8. None of the masks in executeBindings includes it, so no views
     * are rewritten. The click callback reads mItemClick when the click happens.
     */
    public void setItemClick(@Nullable com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.itemClick);
        super.requestRebind();
    }
    /**
     * Only stores the value. It sets no dirty bit and requests no rebind, and executeBindings
     * never reads mImgDetail.
     */
    public void setImgDetail(@Nullable com.ixvebex.android.godson.core_business.viewmodel.ImageItemData ImgDetail) {
        this.mImgDetail = ImgDetail;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmAlbumInfo((com.ixvebex.android.app_base.livedata.NonNullLiveData<com.ixvebex.android.godson.model.data.Album>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmAlbumInfo(com.ixvebex.android.app_base.livedata.NonNullLiveData<com.ixvebex.android.godson.model.data.Album> VmAlbumInfo, int fieldId) {
        // Only a whole-value change (BR._all) marks bit 0x1. Any other field id is ignored and
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking the flags and zeroing them in one locked step means a setter that runs during
        // binding sets a new bit for the next pass, so its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is copied to a local once, so one pass works on a single consistent item and
        // vm even if a setter replaces them partway through.
        Image item = mItem;
        MainViewModel vm = mVm;
        // These defaults (0, 0.0, null, false) are what the helpers receive when item, its status
        // or vm is null. They are also what gets written if a block runs while its computing block
        // was skipped.
        int detailExtraVisible = 0;
        int mainOperationButtonVisible = 0;
        int priorityTagVisible = 0;
        String mainOperationButtonText = null;
        String detailExtraDisplayString = null;
        int categoryVisible = 0;
        boolean mainOperationButtonEnable = false;
        String widthAndHeightDisplayString = null;
        String fileSizeDisplayString = null;
        long itemProcessingTime = 0L;
        double itemProcessingProgress = 0.0;
        double itemProgress = 0.0;
        String itemIxvebexId = null;
        ImageStatusEnum itemStatus = null;
        String itemFilename = null;
        String itemOriginalPath = null;
        String itemThumbnailPath = null;
        int itemFileType = 0;
        AppLocalCategory itemCategory = null;
        int itemProtectedStatus = 0;
        int itemStatusValue = 0;
        String ixvebexIdDisplayString = null;
        int processProgress = 0;
        String processProgressDisplayString = null;
        int processProgressVisible = 0;
        int progress = 0;
        String progressDisplayString = null;
        int rawTagVisible = 0;
        int categoryIconStartColor = 0;
        String categoryIcon = null;
        int categoryIconEndColor = 0;
        int protectionTagVisible = 0;
        int showTopShade = 0;
        int shouldShowLoadingStatusInfo = 0;
        int shouldShowNormalStatusInfo = 0;
        Drawable statusBackground = null;
        int widthAndHeightVisible = 0;
        int shouldShowLoadErrorStatusInfo = 0;
        int statusColor = 0;
        int ixvebexIdVisible = 0;
        int fileSizeVisible = 0;
        int cachedTagVisibility = 0;
        int uploadProgressVisible = 0;
        String uploadStatus = null;
        NonNullLiveData<Album> vmAlbumInfo = null;
        Album vmAlbumInfoValue = null;
        String categoryDisplayString = null;

        // 0x27 is the union of albumInfo (0x1), item (0x2), vm (0x4) and full invalidation (0x20).
        // The category name depends on both item and the album value, so any of these forces it to
        // be computed again.
        if ((dirtyFlags & 0x27L) != 0) {

            // 0x22 is item or full invalidation. For example, after only setVm the flags are 0x4,
            // so this outer block runs while this inner one is skipped, and only the
            // album-dependent text is refreshed.
            if ((dirtyFlags & 0x22L) != 0) {

                    // read Companion.isDetailExtraVisible(item)
                    detailExtraVisible = ImageItemData.Companion.isDetailExtraVisible(item);
                    // read Companion.isMainOperationButtonVisible(item)
                    mainOperationButtonVisible = ImageItemData.Companion.isMainOperationButtonVisible(item);
                    // read Companion.isPriorityTagVisible(item)
                    priorityTagVisible = ImageItemData.Companion.isPriorityTagVisible(item);
                    // read Companion.getMainOperationButtonText(item)
                    mainOperationButtonText = ImageItemData.Companion.getMainOperationButtonText(item);
                    // read Companion.getDetailExtraDisplayString(item)
                    detailExtraDisplayString = ImageItemData.Companion.getDetailExtraDisplayString(item);
                    // read Companion.isCategoryVisible(item)
                    categoryVisible = ImageItemData.Companion.isCategoryVisible(item);
                    // read Companion.isMainOperationButtonEnable(item)
                    mainOperationButtonEnable = ImageItemData.Companion.isMainOperationButtonEnable(item);
                    // read Companion.getWidthAndHeightDisplayString(item, false)
                    widthAndHeightDisplayString = ImageItemData.Companion.getWidthAndHeightDisplayString(item, false);
                    // read Companion.getFileSizeDisplayString(item, false)
                    fileSizeDisplayString = ImageItemData.Companion.getFileSizeDisplayString(item, false);

                // When item is null, the per-field locals keep their defaults, and the helpers
                // below still run on zero or null inputs.
                if (item != null) {
                    // read item.getProcessingTime()
                    itemProcessingTime = item.getProcessingTime();
                    // read item.getProcessingProgress()
                    itemProcessingProgress = item.getProcessingProgress();
                    // read item.getProgress()
                    itemProgress = item.getProgress();
                    // read item.getIxvebexId()
                    itemIxvebexId = item.getIxvebexId();
                    // read item.getStatus()
                    itemStatus = item.getStatus();
                    // read item.getFilename()
                    itemFilename = item.getFilename();
                    // read item.getOriginalPath()
                    itemOriginalPath = item.getOriginalPath();
                    // read item.getThumbnailPath()
                    itemThumbnailPath = item.getThumbnailPath();
                    // read item.getFileType()
                    itemFileType = item.getFileType();
                    // read item.getCategory()
                    itemCategory = item.getCategory();
                    // read item.getProtectedStatus()
                    itemProtectedStatus = item.getProtectedStatus();
                }

                // read Companion.getIxvebexIdDisplayString(itemIxvebexId, false)
                ixvebexIdDisplayString = ImageItemData.Companion.getIxvebexIdDisplayString(itemIxvebexId, false);
                // read Companion.getProcessProgress(itemStatus, itemProcessingProgress)
                processProgress = ImageItemData.Companion.getProcessProgress(itemStatus, itemProcessingProgress);
                // read Companion.getProcessProgressDisplayString(itemStatus, itemProcessingProgress, itemProcessingTime)
                processProgressDisplayString = ImageItemData.Companion.getProcessProgressDisplayString(itemStatus, itemProcessingProgress, itemProcessingTime);
                // read Companion.isProcessProgressVisible(itemStatus)
                processProgressVisible = ImageItemData.Companion.isProcessProgressVisible(itemStatus);
                // read Companion.getProgress(itemStatus, itemProgress)
                progress = ImageItemData.Companion.getProgress(itemStatus, itemProgress);
                // read Companion.getProgressDisplayString(itemStatus, itemProgress)
                progressDisplayString = ImageItemData.Companion.getProgressDisplayString(itemStatus, itemProgress);
                // read Companion.isRawTagVisible(itemFileType)
                rawTagVisible = ImageItemData.Companion.isRawTagVisible(itemFileType);
                // read Companion.getCategoryIconStartColor(itemCategory)
                categoryIconStartColor = ImageItemData.Companion.getCategoryIconStartColor(itemCategory);
                // read Companion.getCategoryIcon(itemCategory)
                categoryIcon = ImageItemData.Companion.getCategoryIcon(itemCategory);
                // read Companion.getCategoryIconEndColor(itemCategory)
                categoryIconEndColor = ImageItemData.Companion.getCategoryIconEndColor(itemCategory);
                // read Companion.isProtectionTagVisible(itemProtectedStatus)
                protectionTagVisible = ImageItemData.Companion.isProtectionTagVisible(itemProtectedStatus);
                // read Companion.showTopShade(itemProtectedStatus, itemFileType)
                showTopShade = ImageItemData.Companion.showTopShade(itemProtectedStatus, itemFileType);

                // A null status leaves itemStatusValue at 0, and every status-value helper below
                // then receives 0.
                if (itemStatus != null) {
                    // read item.getStatus().getValue()
                    itemStatusValue = itemStatus.getValue();
                }

                // read Companion.shouldShowLoadingStatusInfo(itemStatusValue)
                shouldShowLoadingStatusInfo = ImageItemData.Companion.shouldShowLoadingStatusInfo(itemStatusValue);
                // read Companion.shouldShowNormalStatusInfo(itemStatusValue)
                shouldShowNormalStatusInfo = ImageItemData.Companion.shouldShowNormalStatusInfo(itemStatusValue);
                // read Companion.setStatusBgColor(itemStatusValue)
                statusBackground = ImageItemData.Companion.setStatusBgColor(itemStatusValue);
                // read Companion.isWidthAndHeightVisible(itemStatusValue)
                widthAndHeightVisible = ImageItemData.Companion.isWidthAndHeightVisible(itemStatusValue);
                // read Companion.shouldShowLoadErrorStatusInfo(itemStatusValue)
                shouldShowLoadErrorStatusInfo = ImageItemData.Companion.shouldShowLoadErrorStatusInfo(itemStatusValue);
                // read Companion.getStatusColor(itemStatusValue, true)
                statusColor = ImageItemData.Companion.getStatusColor(itemStatusValue, true);
                // read Companion.isIxvebexIdVisible(itemIxvebexId, itemStatusValue)
                ixvebexIdVisible = ImageItemData.Companion.isIxvebexIdVisible(itemIxvebexId, itemStatusValue);
                // read Companion.isFileSizeVisible(itemStatusValue)
                fileSizeVisible = ImageItemData.Companion.isFileSizeVisible(itemStatusValue);
                // read Companion.isCachedTagVisibility(itemOriginalPath, itemStatusValue)
                cachedTagVisibility = ImageItemData.Companion.isCachedTagVisibility(itemOriginalPath, itemStatusValue);
                // read Companion.isUploadProgressVisible(itemStatusValue)
                uploadProgressVisible = ImageItemData.Companion.isUploadProgressVisible(itemStatusValue);
                // read Companion.getUploadStatus(itemStatusValue)
                uploadStatus = ImageItemData.Companion.getUploadStatus(itemStatusValue);
            }

            // When vm is null, vmAlbumInfo stays null, and the registration below then watches
            // nothing in field 0.
            if (vm != null) {
                // read vm.getAlbumInfo()
                vmAlbumInfo = vm.getAlbumInfo();
            }
            // Replaces whatever field 0 watched before with the current view model's LiveData, or
            // with nothing when it is null. Changes to it then come back through onFieldChange.
            updateLiveDataRegistration(0, vmAlbumInfo);

            // The current album value is read directly. A null LiveData leaves it null for
            // getCategoryDisplayString.
            if (vmAlbumInfo != null) {
                // read vm.albumInfo.getValue()
                vmAlbumInfoValue = vmAlbumInfo.getValue();
            }

                // read Companion.getCategoryDisplayString(item, vm.albumInfo.getValue())
                categoryDisplayString = ImageItemData.Companion.getCategoryDisplayString(item, vmAlbumInfoValue);
        }

        // Writes only the values computed in the matching 0x22 block, so views are never
        // overwritten with the unset defaults after a change to vm or albumInfo alone.
        if ((dirtyFlags & 0x22L) != 0) {

            TextViewBindingAdapter.setText(this.ixvebexProcessDetailProgressPercentage, processProgressDisplayString);
            TextViewBindingAdapter.setText(this.ixvebexUploadDetailAllSize, fileSizeDisplayString);
            this.ixvebexUploadDetailAllSize.setVisibility(fileSizeVisible);
            TextViewBindingAdapter.setText(this.ixvebexUploadDetailDimensions, widthAndHeightDisplayString);
            this.ixvebexUploadDetailDimensions.setVisibility(widthAndHeightVisible);
            TextViewBindingAdapter.setText(this.ixvebexUploadDetailExtra, detailExtraDisplayString);
            this.ixvebexUploadDetailExtra.setVisibility(detailExtraVisible);
            TextViewBindingAdapter.setText(this.ixvebexUploadDetailProgressPercentage, progressDisplayString);
            this.btnImageListItemMainOperation.setEnabled(mainOperationButtonEnable);
            TextViewBindingAdapter.setText(this.btnImageListItemMainOperation, mainOperationButtonText);
            this.btnImageListItemMainOperation.setVisibility(mainOperationButtonVisible);
            TextViewBindingAdapter.setText(this.cftvImageListItemCategoryIcon, categoryIcon);
            this.cftvImageListItemCategoryIcon.setVisibility(categoryVisible);
            this.cftvImageListItemCategoryIcon.setStartColor(categoryIconStartColor);
            this.cftvImageListItemCategoryIcon.setEndColor(categoryIconEndColor);
            this.ivImageListItemPriority.setVisibility(priorityTagVisible);
            // The two constraint Groups and the progress bars use the same visibility values as
            // their companions: 17 with pbProcessProgress, and 20 for the upload progress.
            this.mboundView17.setVisibility(processProgressVisible);
            this.mboundView20.setVisibility(uploadProgressVisible);
            this.mboundView24.setVisibility(shouldShowLoadErrorStatusInfo);
            this.mboundView25.setVisibility(shouldShowLoadingStatusInfo);
            this.mboundView3.setVisibility(protectionTagVisible);
            this.mboundView4.setVisibility(rawTagVisible);
            this.mboundView5.setVisibility(ixvebexIdVisible);
            this.mboundView7.setVisibility(shouldShowNormalStatusInfo);
            this.pbProcessProgress.setProgress(processProgress);
            this.pbProcessProgress.setVisibility(processProgressVisible);
            this.pbUploadProgress.setProgress(progress);

            // The thumbnail is loaded through the project's ImageBindKt.setImageUrl from the
            // thumbnail path, which is null when item is null.
            ImageBindKt.setImageUrl(this.rivImageListItemThumbnail, itemThumbnailPath);
            TextViewBindingAdapter.setText(this.tvImageListItemIxvebexId, ixvebexIdDisplayString);
            this.tvImageListItemIxvebexId.setVisibility(ixvebexIdVisible);
            this.tvImageListItemCategoryName.setVisibility(categoryVisible);
            TextViewBindingAdapter.setText(this.tvImageListItemFilename, itemFilename);
            this.tvImageListItemIsCached.setVisibility(cachedTagVisibility);
            // The status label's background, text and color all come from the same
            // itemStatusValue, so they change together.
            ViewBindingAdapter.setBackground(this.tvImageListItemStatus, statusBackground);
            TextViewBindingAdapter.setText(this.tvImageListItemStatus, uploadStatus);
            this.tvImageListItemStatus.setTextColor(statusColor);
            this.vImageListItemTopShade.setVisibility(showTopShade);
        }
        // Only full invalidation sets 0x20, so the listener is attached on the first bind and
        // after each invalidateAll, not on every data change.
        if ((dirtyFlags & 0x20L) != 0) {

            this.btnImageListItemMainOperation.setOnClickListener(mCallback3);
        }
        // This matches the 0x27 block that computes categoryDisplayString. The category name's
        // visibility, by contrast, is written in the 0x22 block.
        if ((dirtyFlags & 0x27L) != 0) {

            TextViewBindingAdapter.setText(this.tvImageListItemCategoryName, categoryDisplayString);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.ixvebex.android.godson.model.data.Image item = mItem;
        // itemClick != null
        boolean itemClickJavaLangObjectNull = false;
        // itemClick
        com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick itemClick = mItemClick;

        // mItem and mItemClick are read into locals first, so a setter running at the same time
        // cannot change the handler between the null check and the call. sourceId is not checked
        // because only one callback exists.
        itemClickJavaLangObjectNull = (itemClick) != (null);
        if (itemClickJavaLangObjectNull) {

            // Passes the tapped view and the item current at click time, which may be null. When
            // no handler is set, the tap does nothing.
            itemClick.onClicked(callbackArg_0, item);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.albumInfo
        flag 1 (0x2L): item
        flag 2 (0x4L): vm
        flag 3 (0x8L): itemClick
        flag 5 (0x20L): null
    flag mapping end*/
}
