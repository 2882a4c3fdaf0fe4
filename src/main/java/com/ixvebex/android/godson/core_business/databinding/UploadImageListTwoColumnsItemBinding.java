/*
 * Declares the abstract binding for the two-column upload-image list item layout. It keeps
 * non-null references to eleven views plus three bindable variables: an Image, an ImageItemClick
 * and an ImageItemData. Subclasses supply the setters, which decide how a change leads to a
 * rebind. Static inflate and bind methods create or attach an instance for the layout resource
 * upload_image_list_two_columns_item and cast the result to this type.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.ixvebex.android.godson.core_business.R;

public abstract class UploadImageListTwoColumnsItemBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Each view field is final and assigned once in the constructor from views a subclass has
     * already located, so callers can use them without null checks.
     */
    @NonNull
    public final android.widget.Button btnImageListItemMainOperation;
    @NonNull
    public final com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListItemLoadError;
    @NonNull
    public final com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListRawFormat;
    @NonNull
    public final android.widget.ImageView ivImageListItemPriority;
    @NonNull
    public final android.widget.ProgressBar pbImageListItemProgress;
    @NonNull
    public final com.ixvebex.android.godson.core_business.view.components.RadiusImageView rivImageListItemThumbnail;
    @NonNull
    public final android.widget.TextView tvImageListItemIxvebexId;
    @NonNull
    public final android.widget.TextView tvImageListItemIsCached;
    @NonNull
    public final android.widget.TextView tvImageListItemLoadError;
    @NonNull
    public final android.widget.TextView tvImageListItemLoading;
    @NonNull
    public final android.widget.TextView tvImageListItemStatus;
    /**
     * These variable fields are protected so subclass setters can write them. The getters below
     * return whatever was last stored, which is null until a setter runs.
     */
    @Bindable
    protected com.ixvebex.android.godson.model.data.Image mItem;
    @Bindable
    protected com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick mItemClick;
    @Bindable
    protected com.ixvebex.android.godson.core_business.viewmodel.ImageItemData mImgDetail;

    protected UploadImageListTwoColumnsItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnImageListItemMainOperation
        , com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListItemLoadError
        , com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListRawFormat
        , android.widget.ImageView ivImageListItemPriority
        , android.widget.ProgressBar pbImageListItemProgress
        , com.ixvebex.android.godson.core_business.view.components.RadiusImageView rivImageListItemThumbnail
        , android.widget.TextView tvImageListItemIxvebexId
        , android.widget.TextView tvImageListItemIsCached
        , android.widget.TextView tvImageListItemLoadError
        , android.widget.TextView tvImageListItemLoading
        , android.widget.TextView tvImageListItemStatus
    ) {
        // The superclass is set up first, before any view field is assigned. _localFieldCount
        // tells it how many observable fields a subclass will watch.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnImageListItemMainOperation = btnImageListItemMainOperation;
        this.ftvImageListItemLoadError = ftvImageListItemLoadError;
        this.ftvImageListRawFormat = ftvImageListRawFormat;
        this.ivImageListItemPriority = ivImageListItemPriority;
        this.pbImageListItemProgress = pbImageListItemProgress;
        this.rivImageListItemThumbnail = rivImageListItemThumbnail;
        this.tvImageListItemIxvebexId = tvImageListItemIxvebexId;
        this.tvImageListItemIsCached = tvImageListItemIsCached;
        this.tvImageListItemLoadError = tvImageListItemLoadError;
        this.tvImageListItemLoading = tvImageListItemLoading;
        this.tvImageListItemStatus = tvImageListItemStatus;
    }
    /**
     * This is abstract, so a subclass must store the value and choose how the change reaches the
     * views, for example by marking a dirty bit and requesting a rebind.
     */
    public abstract void setItem(@Nullable com.ixvebex.android.godson.model.data.Image Item);
    @Nullable
    public com.ixvebex.android.godson.model.data.Image getItem() {
        return mItem;
    }
    public abstract void setItemClick(@Nullable com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick ItemClick);
    @Nullable
    public com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick getItemClick() {
        return mItemClick;
    }
    public abstract void setImgDetail(@Nullable com.ixvebex.android.godson.core_business.viewmodel.ImageItemData ImgDetail);
    @Nullable
    public com.ixvebex.android.godson.core_business.viewmodel.ImageItemData getImgDetail() {
        return mImgDetail;
    }

    @NonNull
    public static UploadImageListTwoColumnsItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The app's default DataBindingComponent is used, so callers need not pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static UploadImageListTwoColumnsItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates this class's layout resource. The result is cast to this type,
        // so it must be a binding created for that layout. When attachToRoot is true the new view
        // is also added to root.
        return (UploadImageListTwoColumnsItemBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.upload_image_list_two_columns_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static UploadImageListTwoColumnsItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Without a parent, the root element's layout_* attributes have no LayoutParams to become,
        // so the caller sets sizing when adding the view.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static UploadImageListTwoColumnsItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent and false are passed, so the view is created detached and never added to
        // any group.
        return (UploadImageListTwoColumnsItemBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.upload_image_list_two_columns_item, null, false, bindingComponent);
    }
    @NonNull
    public static UploadImageListTwoColumnsItemBinding bind(@NonNull android.view.View view) {
        // This attaches a binding to a view that has already been inflated from this layout, using
        // the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static UploadImageListTwoColumnsItemBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // The binding found or created for the view is cast to this type. That only holds when the
        // view came from upload_image_list_two_columns_item.
        return (UploadImageListTwoColumnsItemBinding)bind(bindingComponent, view, R.layout.upload_image_list_two_columns_item);
    }
}
