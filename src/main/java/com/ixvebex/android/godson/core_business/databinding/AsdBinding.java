/*
 * Typed entry point for the asd layout. Every inflate overload ends in inflateInternal with
 * R.layout.asd, and bind wraps a view already inflated from that layout. The overloads without a
 * component fill in DataBindingUtil's default component, while the deprecated ones take it
 * explicitly. The class holds no view fields or variables of its own.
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

public abstract class AsdBinding extends ViewDataBinding {
  protected AsdBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static AsdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AsdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AsdBinding>inflateInternal(inflater, R.layout.asd, root, attachToRoot, component);
  }

  @NonNull
  public static AsdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AsdBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the inflater ignores the layout_ attributes on the layout's root view, so
    // the caller must supply layout params when attaching it.
    return ViewDataBinding.<AsdBinding>inflateInternal(inflater, R.layout.asd, null, false, component);
  }

  public static AsdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AsdBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of a view tree inflated from the asd layout.
    return (AsdBinding)bind(component, view, R.layout.asd);
  }
}
