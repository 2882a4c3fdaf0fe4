/*
 * Declares the binding type for the activity_update layout. It holds nine of the layout's views as
 * public final fields, filled once by the constructor from values a subclass supplies. It also
 * provides static inflate and bind factories that create a binding for that layout through
 * ViewDataBinding and DataBindingUtil, using the default component unless one is given.
 */
package com.ixvebex.android.godson.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public abstract class ActivityUpdateBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clCheckNewerVersion;

  @NonNull
  public final ConstraintLayout clVersionHistory;

  @NonNull
  public final ConstraintLayout clWhatIsNewInThisVersion;

  @NonNull
  public final FontTextView ftvThisVersionMore;

  @NonNull
  public final FontTextView ftvVersionHistoryMore;

  @NonNull
  public final FontTextView ftvVersionUpdateMore;

  @NonNull
  public final View redPoint;

  @NonNull
  public final Toolbar updateVersionTitleBar;

  @NonNull
  public final TextView versionName;

  /**
   * A subclass must pass the views in exactly this parameter order. _localFieldCount goes to
   * ViewDataBinding as the number of observable fields it tracks.
   */
  protected ActivityUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clCheckNewerVersion, ConstraintLayout clVersionHistory,
      ConstraintLayout clWhatIsNewInThisVersion, FontTextView ftvThisVersionMore,
      FontTextView ftvVersionHistoryMore, FontTextView ftvVersionUpdateMore, View redPoint,
      Toolbar updateVersionTitleBar, TextView versionName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clCheckNewerVersion = clCheckNewerVersion;
    this.clVersionHistory = clVersionHistory;
    this.clWhatIsNewInThisVersion = clWhatIsNewInThisVersion;
    this.ftvThisVersionMore = ftvThisVersionMore;
    this.ftvVersionHistoryMore = ftvVersionHistoryMore;
    this.ftvVersionUpdateMore = ftvVersionUpdateMore;
    this.redPoint = redPoint;
    this.updateVersionTitleBar = updateVersionTitleBar;
    this.versionName = versionName;
  }

  /**
   * The parent supplies layout params for the root, and the root is added to it only when
   * attachToParent is true. The component comes from DataBindingUtil's default.
   */
  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends in this call or in the one below, both using inflateInternal with
   * R.layout.activity_update. The deprecated overloads take the component as an untyped Object.
   */
  @NonNull
  @Deprecated
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityUpdateBinding>inflateInternal(inflater, R.layout.activity_update, parent, attachToParent, component);
  }

  /**
   * No parent is given here, so the root gets no parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityUpdateBinding>inflateInternal(inflater, R.layout.activity_update, null, false, component);
  }

  /**
   * Binds a view hierarchy already inflated from activity_update, passing the default component on
   * to the deprecated overload below.
   */
  public static ActivityUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding.bind is cast to this layout's binding type using the
    // activity_update layout id.
    return (ActivityUpdateBinding)bind(component, view, R.layout.activity_update);
  }
}
