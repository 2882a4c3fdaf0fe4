/*
 * Holds fifteen final view references from the activity_upload_film layout together with one
 * bindable MainViewModel variable. It offers inflate and bind factories that all route through
 * R.layout.activity_upload_film, and the shorter overloads fill in DataBindingUtil's default
 * component. The views are fixed at construction, while the view model is set later through setVm,
 * whose body is left to the concrete subclass. getVm reads mVm, which starts as null.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.LongPressView;
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel;
import com.moos.library.CircleProgressView;

public abstract class ActivityUploadFilmBinding extends ViewDataBinding {

    @NonNull
    public final LongPressView btnCancel;

    @NonNull
    public final TextView currentDeliverTotal;

    @NonNull
    public final TextView currentNeedDeliverTotal;

    @NonNull
    public final TextView deliverErrorTotal;

    @NonNull
    public final TextView deliverNumber;

    @NonNull
    public final TextView deliverTotal;

    @NonNull
    public final LinearLayout gettingCameraPhoto;

    @NonNull
    public final LinearLayout llMainTitleBar;

    @NonNull
    public final LinearLayout notConnectCamera;

    @NonNull
    public final CircleProgressView progressViewCircle;

    @NonNull
    public final TextView undeliveredTotal;

    @NonNull
    public final TextView uploadFilmState;

    @NonNull
    public final TextView uploadPercentage;

    @NonNull
    public final TextView uploadTimer;

    @NonNull
    public final LinearLayout waringTips;

  @Bindable
  protected MainViewModel mVm;

  /**
   * Nine TextView and four LinearLayout parameters share types, so the subclass must follow this
   * alphabetical order exactly; a swap compiles and binds the wrong view.
   */
  protected ActivityUploadFilmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LongPressView btnCancel, TextView currentDeliverTotal, TextView currentNeedDeliverTotal,
      TextView deliverErrorTotal, TextView deliverNumber, TextView deliverTotal,
      LinearLayout gettingCameraPhoto, LinearLayout llMainTitleBar, LinearLayout notConnectCamera,
      CircleProgressView progressViewCircle, TextView undeliveredTotal, TextView uploadFilmState,
      TextView uploadPercentage, TextView uploadTimer, LinearLayout waringTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.currentDeliverTotal = currentDeliverTotal;
    this.currentNeedDeliverTotal = currentNeedDeliverTotal;
    this.deliverErrorTotal = deliverErrorTotal;
    this.deliverNumber = deliverNumber;
    this.deliverTotal = deliverTotal;
    this.gettingCameraPhoto = gettingCameraPhoto;
    this.llMainTitleBar = llMainTitleBar;
    this.notConnectCamera = notConnectCamera;
    this.progressViewCircle = progressViewCircle;
    this.undeliveredTotal = undeliveredTotal;
    this.uploadFilmState = uploadFilmState;
    this.uploadPercentage = uploadPercentage;
    this.uploadTimer = uploadTimer;
    this.waringTips = waringTips;
  }

  /**
   * The annotation allows null, and the subclass decides how a new model reaches the views.
   */
  public abstract void setVm(@Nullable MainViewModel vm);

  @Nullable
  public MainViewModel getVm() {
    // Returns the field directly, so the result is the last value the subclass stored and may be
    // null.
    return mVm;
  }

  @NonNull
  public static ActivityUploadFilmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUploadFilmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityUploadFilmBinding>inflateInternal(inflater, R.layout.activity_upload_film, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUploadFilmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUploadFilmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a root that is not attached.
    return ViewDataBinding.<ActivityUploadFilmBinding>inflateInternal(inflater, R.layout.activity_upload_film, null, false, component);
  }

  @NonNull
  public static ActivityUploadFilmBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUploadFilmBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's result is cast to this type, so the view must be the root of an
    // activity_upload_film tree.
    return (ActivityUploadFilmBinding)bind(component, view, R.layout.activity_upload_film);
  }
}
