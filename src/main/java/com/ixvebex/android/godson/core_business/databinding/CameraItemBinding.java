/*
 * Abstract binding for the camera_item layout. It exposes the dividingLine TextView and a bindable
 * Suitable item. Subclasses implement setItem, and getItem returns whatever was last stored in
 * mItem. The static inflate and bind overloads all resolve to R.layout.camera_item, and the short
 * forms supply DataBindingUtil's default component.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.model.data.Suitable;

public abstract class CameraItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView dividingLine;

  @Bindable
  protected Suitable mItem;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks. The implementation
   * passes 0.
   */
  protected CameraItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dividingLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividingLine = dividingLine;
  }

  /**
   * Implementations decide whether storing a new item also schedules a rebind.
   */
  public abstract void setItem(@Nullable Suitable item);

  @Nullable
  public Suitable getItem() {
    return mItem;
  }

  @NonNull
  public static CameraItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the new view is added to root. With false, root only supplies layout
    // params.
    return ViewDataBinding.<CameraItemBinding>inflateInternal(inflater, R.layout.camera_item, root, attachToRoot, component);
  }

  @NonNull
  public static CameraItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CameraItemBinding>inflateInternal(inflater, R.layout.camera_item, null, false, component);
  }

  public static CameraItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of a camera_item layout.
    return (CameraItemBinding)bind(component, view, R.layout.camera_item);
  }
}
