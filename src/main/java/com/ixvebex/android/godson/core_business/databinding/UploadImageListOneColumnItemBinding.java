/*
 * Holds typed references to the views of the upload_image_list_one_column_item layout, along with
 * four bindable variables for one row of an image upload list: a view model, image details, the
 * image item and a click handler. The static inflate methods create the layout and its binding in
 * one step, and bind attaches a binding to a view that already exists. The setters are abstract,
 * so a concrete subclass decides how each value is stored and pushed into the views. The getters
 * only return the protected fields those setters are meant to fill.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.ColorfulFontTextView;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;
import com.ixvebex.android.godson.core_business.view.components.RadiusImageView;
import com.ixvebex.android.godson.core_business.viewmodel.ImageItemData;
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel;
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageItemClick;
import com.ixvebex.android.godson.model.data.Image;

public abstract class UploadImageListOneColumnItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView ixvebexProcessDetailProgressPercentage;

  @NonNull
  public final TextView ixvebexUploadDetailAllSize;

  @NonNull
  public final TextView ixvebexUploadDetailDimensions;

  @NonNull
  public final TextView ixvebexUploadDetailExtra;

  @NonNull
  public final TextView ixvebexUploadDetailProgressPercentage;

  @NonNull
  public final Button btnImageListItemMainOperation;

  @NonNull
  public final ColorfulFontTextView cftvImageListItemCategoryIcon;

  @NonNull
  public final FontTextView ftvImageListItemLoadError;

  @NonNull
  public final ImageView ivImageListItemPriority;

  @NonNull
  public final ProgressBar pbProcessProgress;

  @NonNull
  public final ProgressBar pbUploadProgress;

  @NonNull
  public final RadiusImageView rivImageListItemThumbnail;

  @NonNull
  public final TextView tvImageListItemIxvebexId;

  @NonNull
  public final TextView tvImageListItemCategoryName;

  @NonNull
  public final TextView tvImageListItemFilename;

  @NonNull
  public final TextView tvImageListItemIsCached;

  @NonNull
  public final TextView tvImageListItemLoadError;

  @NonNull
  public final TextView tvImageListItemLoading;

  @NonNull
  public final TextView tvImageListItemStatus;

  @NonNull
  public final View vImageListItemTopShade;

  @Bindable
  protected MainViewModel mVm;

  @Bindable
  protected ImageItemData mImgDetail;

  @Bindable
  protected Image mItem;

  @Bindable
  protected ImageItemClick mItemClick;

  /**
   * The component, root view and count of observed local fields go to ViewDataBinding. Each view
   * argument is stored under the field of the same name, so the caller must pass the views in this
   * exact order.
   */
  protected UploadImageListOneColumnItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView ixvebexProcessDetailProgressPercentage,
      TextView ixvebexUploadDetailAllSize, TextView ixvebexUploadDetailDimensions,
      TextView ixvebexUploadDetailExtra, TextView ixvebexUploadDetailProgressPercentage,
      Button btnImageListItemMainOperation, ColorfulFontTextView cftvImageListItemCategoryIcon,
      FontTextView ftvImageListItemLoadError, ImageView ivImageListItemPriority,
      ProgressBar pbProcessProgress, ProgressBar pbUploadProgress,
      RadiusImageView rivImageListItemThumbnail, TextView tvImageListItemIxvebexId,
      TextView tvImageListItemCategoryName, TextView tvImageListItemFilename,
      TextView tvImageListItemIsCached, TextView tvImageListItemLoadError,
      TextView tvImageListItemLoading, TextView tvImageListItemStatus, View vImageListItemTopShade) {
    // Java requires the super call first, and the base class must have the root and component set
    // before any field is used.
    super(_bindingComponent, _root, _localFieldCount);
    this.ixvebexProcessDetailProgressPercentage = ixvebexProcessDetailProgressPercentage;
    this.ixvebexUploadDetailAllSize = ixvebexUploadDetailAllSize;
    this.ixvebexUploadDetailDimensions = ixvebexUploadDetailDimensions;
    this.ixvebexUploadDetailExtra = ixvebexUploadDetailExtra;
    this.ixvebexUploadDetailProgressPercentage = ixvebexUploadDetailProgressPercentage;
    this.btnImageListItemMainOperation = btnImageListItemMainOperation;
    this.cftvImageListItemCategoryIcon = cftvImageListItemCategoryIcon;
    this.ftvImageListItemLoadError = ftvImageListItemLoadError;
    this.ivImageListItemPriority = ivImageListItemPriority;
    this.pbProcessProgress = pbProcessProgress;
    this.pbUploadProgress = pbUploadProgress;
    this.rivImageListItemThumbnail = rivImageListItemThumbnail;
    this.tvImageListItemIxvebexId = tvImageListItemIxvebexId;
    this.tvImageListItemCategoryName = tvImageListItemCategoryName;
    this.tvImageListItemFilename = tvImageListItemFilename;
    this.tvImageListItemIsCached = tvImageListItemIsCached;
    this.tvImageListItemLoadError = tvImageListItemLoadError;
    this.tvImageListItemLoading = tvImageListItemLoading;
    this.tvImageListItemStatus = tvImageListItemStatus;
    this.vImageListItemTopShade = vImageListItemTopShade;
  }

  /**
   * Nullable, so clearing the view model is allowed. Any effect on the views depends entirely on
   * the subclass implementation.
   */
  public abstract void setVm(@Nullable MainViewModel vm);

  /**
   * Returns the stored field directly and never recomputes it, so it reflects only what was last
   * assigned.
   */
  public MainViewModel getVm() {
    return mVm;
  }

  public abstract void setImgDetail(@Nullable ImageItemData imgDetail);

  public ImageItemData getImgDetail() {
    return mImgDetail;
  }

  /**
   * The Image row model; it is kept apart from the ImageItemData held by imgDetail.
   */
  public abstract void setItem(@Nullable Image item);

  public Image getItem() {
    return mItem;
  }

  public abstract void setItemClick(@Nullable ImageItemClick itemClick);

  public ImageItemClick getItemClick() {
    return mItemClick;
  }

  /**
   * Uses the process-wide default binding component, which may be null when none has been
   * installed.
   */
  @NonNull
  public static UploadImageListOneColumnItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, so both paths inflate the same layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated view is added to root at once. With false, root only
   * supplies layout parameters.
   */
  @NonNull
  @Deprecated
  public static UploadImageListOneColumnItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource and returns its binding, already typed by the
    // explicit type argument.
    return ViewDataBinding.<UploadImageListOneColumnItemBinding>inflateInternal(inflater, R.layout.upload_image_list_one_column_item, root, attachToRoot, component);
  }

  /**
   * No parent is given, so layout parameters on the layout's root element are not resolved against
   * any container.
   */
  @NonNull
  public static UploadImageListOneColumnItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UploadImageListOneColumnItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false keeps the view detached. The caller must add it to a parent before it
    // is shown.
    return ViewDataBinding.<UploadImageListOneColumnItemBinding>inflateInternal(inflater, R.layout.upload_image_list_one_column_item, null, false, component);
  }

  /**
   * For a view that was already inflated from this same layout, for example by some other
   * inflation path.
   */
  public static UploadImageListOneColumnItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UploadImageListOneColumnItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The inherited static bind returns the base ViewDataBinding type, so the cast narrows it. The
    // layout id ties the lookup to this layout.
    return (UploadImageListOneColumnItemBinding)bind(component, view, R.layout.upload_image_list_one_column_item);
  }
}
