/*
 * Offers the inflate and bind entry points for R.layout.activity_first_page, with no view fields.
 * Each overload delegates with the default component to one that calls
 * ViewDataBinding.inflateInternal or the base bind.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public abstract class ActivityFirstPageBinding extends ViewDataBinding {
  /**
   * Passes the tracked-field count straight to ViewDataBinding; nothing else is stored.
   */
  protected ActivityFirstPageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivityFirstPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the default component and delegates to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFirstPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Attaches the inflated tree to root only when attachToRoot is true.
    return ViewDataBinding.<ActivityFirstPageBinding>inflateInternal(inflater, R.layout.activity_first_page, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFirstPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFirstPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent and leaves the root detached for the caller to place.
    return ViewDataBinding.<ActivityFirstPageBinding>inflateInternal(inflater, R.layout.activity_first_page, null, false, component);
  }

  public static ActivityFirstPageBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFirstPageBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base bind result for the first-page layout.
    return (ActivityFirstPageBinding)bind(component, view, R.layout.activity_first_page);
  }
}
