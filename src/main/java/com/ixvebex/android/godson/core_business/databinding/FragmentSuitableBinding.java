/*
 * Supplies inflate and bind factories for the fragment_suitable layout, which exposes no view
 * fields or variables to callers. All overloads pass the same layout id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the shorter ones fill in the
 * default DataBindingComponent. The runtime then returns the concrete subclass for that layout.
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

public abstract class FragmentSuitableBinding extends ViewDataBinding {
  protected FragmentSuitableBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentSuitableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; the parent supplies layout params and is attached to
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSuitableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSuitableBinding>inflateInternal(inflater, R.layout.fragment_suitable, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSuitableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSuitableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached: with no parent, the root's layout attributes are not resolved against a
    // container.
    return ViewDataBinding.<FragmentSuitableBinding>inflateInternal(inflater, R.layout.fragment_suitable, null, false, component);
  }

  public static FragmentSuitableBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSuitableBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view came from fragment_suitable, since the runtime picks the
    // binding class by that id.
    return (FragmentSuitableBinding)bind(component, view, R.layout.fragment_suitable);
  }
}
