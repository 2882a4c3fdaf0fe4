/*
 * Base class for the three-column upload-list row. It declares the row's bindable variables (image
 * detail, image, click handler) and public references to its views, and offers static factories
 * that inflate or bind the upload_image_list_three_columns_item layout. Subclasses supply the
 * setters and decide how each one refreshes the views. Overloads without a component argument pass
 * DataBindingUtil's default component to their deprecated counterparts.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.viewmodel.ImageItemData;
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick;
import com.ixvebex.android.godson.model.data.Image;

public abstract class UploadImageListThreeColumnsItemBinding extends androidx.databinding.ViewDataBinding {

    @Bindable
    protected ImageItemData mImgDetail;
    @Bindable
    protected Image mItem;
    @Bindable
    protected ImageItemClick mItemClick;

    /**
     * Each view reference is final and assigned once in the constructor, which receives the views
     * already found by the subclass.
     */
    public final android.widget.Button btnImageListItemMainOperation;
    public final com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListItemLoadError;
    public final com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListRawFormat;
    public final android.widget.ImageView ivImageListItemPriority;
    public final android.widget.ProgressBar pbImageListItemProgress;
    public final com.ixvebex.android.godson.core_business.view.components.RadiusImageView rivImageListItemThumbnail;
    public final android.widget.TextView tvImageListItemLoadError;
    public final android.widget.TextView tvImageListItemLoading;
    public final android.widget.TextView tvImageListItemStatus;

    /**
     * _localFieldCount tells the base ViewDataBinding how many observable fields the subclass will
     * register.
     */
    protected UploadImageListThreeColumnsItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnImageListItemMainOperation
        , com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListItemLoadError
        , com.ixvebex.android.godson.core_business.view.components.FontTextView ftvImageListRawFormat
        , android.widget.ImageView ivImageListItemPriority
        , android.widget.ProgressBar pbImageListItemProgress
        , com.ixvebex.android.godson.core_business.view.components.RadiusImageView rivImageListItemThumbnail
        , android.widget.TextView tvImageListItemLoadError
        , android.widget.TextView tvImageListItemLoading
        , android.widget.TextView tvImageListItemStatus
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnImageListItemMainOperation = btnImageListItemMainOperation;
        this.ftvImageListItemLoadError = ftvImageListItemLoadError;
        this.ftvImageListRawFormat = ftvImageListRawFormat;
        this.ivImageListItemPriority = ivImageListItemPriority;
        this.pbImageListItemProgress = pbImageListItemProgress;
        this.rivImageListItemThumbnail = rivImageListItemThumbnail;
        this.tvImageListItemLoadError = tvImageListItemLoadError;
        this.tvImageListItemLoading = tvImageListItemLoading;
        this.tvImageListItemStatus = tvImageListItemStatus;
    }

    /**
     * Abstract, so whether setting imgDetail triggers a rebind is left to the subclass.
     */
    public abstract void setImgDetail(@Nullable ImageItemData ImgDetail);

    @Nullable
    public ImageItemData getImgDetail() {
        return mImgDetail;
    }

    public abstract void setItem(@Nullable Image Item);

    @Nullable
    public Image getItem() {
        return mItem;
    }

    public abstract void setItemClick(@Nullable ImageItemClick ItemClick);

    @Nullable
    public ImageItemClick getItemClick() {
        return mItemClick;
    }

    @NonNull
    public static UploadImageListThreeColumnsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static UploadImageListThreeColumnsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and returns the binding created for it, cast to this
        // type.
        return androidx.databinding.ViewDataBinding.<UploadImageListThreeColumnsItemBinding>inflateInternal(inflater, R.layout.upload_image_list_three_columns_item, root, attachToRoot, component);
    }
    @NonNull
    public static UploadImageListThreeColumnsItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the inflated row is returned detached from any parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static UploadImageListThreeColumnsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false means the root view is not attached anywhere.
        return androidx.databinding.ViewDataBinding.<UploadImageListThreeColumnsItemBinding>inflateInternal(inflater, R.layout.upload_image_list_three_columns_item, null, false, component);
    }
    public static UploadImageListThreeColumnsItemBinding bind(@NonNull View view) {
        // Binds a view that has already been inflated from this layout, using the default
        // component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static UploadImageListThreeColumnsItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id is passed so the base bind can create the binding for this layout.
        return (UploadImageListThreeColumnsItemBinding)bind(component, view, R.layout.upload_image_list_three_columns_item);
    }
}
