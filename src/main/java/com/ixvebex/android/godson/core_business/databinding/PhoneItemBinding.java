/*
 * Declares the binding for the phone_item layout. It exposes that layout's views heat, heatLayout
 * and phoneName as final fields and holds one bindable PopularPhone item. The constructor receives
 * the views from the concrete subclass, and the static inflate and bind methods call
 * ViewDataBinding with R.layout.phone_item, which returns that subclass. Storing the item is left
 * to the subclass's setItem.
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
import com.ixvebex.android.godson.model.data.PopularPhone;

public abstract class PhoneItemBinding extends ViewDataBinding {
  /**
   * Public so callers can reach these views without findViewById; each is assigned once in the
   * constructor.
   */
  @NonNull
  public final LinearLayout heat;

  @NonNull
  public final LinearLayout heatLayout;

  @NonNull
  public final TextView phoneName;

  /**
   * Backing field returned by getItem; the subclass's setItem writes it.
   */
  @Bindable
  protected PopularPhone mItem;

  protected PhoneItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout heat, LinearLayout heatLayout, TextView phoneName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.heat = heat;
    this.heatLayout = heatLayout;
    this.phoneName = phoneName;
  }

  public abstract void setItem(@Nullable PopularPhone item);

  @Nullable
  public PopularPhone getItem() {
    return mItem;
  }

  @NonNull
  public static PhoneItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the inflated tree is added to root, as LayoutInflater does.
    return ViewDataBinding.<PhoneItemBinding>inflateInternal(inflater, R.layout.phone_item, root, attachToRoot, component);
  }

  @NonNull
  public static PhoneItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is passed, so the tree is returned detached.
    return ViewDataBinding.<PhoneItemBinding>inflateInternal(inflater, R.layout.phone_item, null, false, component);
  }

  public static PhoneItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhoneItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of phone_item, since the binding found for it is cast to this
    // type.
    return (PhoneItemBinding)bind(component, view, R.layout.phone_item);
  }
}
