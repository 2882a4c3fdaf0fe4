/*
 * Declares the binding for the setting dialog's type layout, with a bindable SettingItem and a
 * DialogSettingTypeItemData. Its static inflate and bind overloads pass
 * R.layout.layout_setting_dialog_type to ViewDataBinding, which builds the concrete subclass. That
 * subclass supplies the setters, so a stored value can be tied to a rebind.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.item.DialogSettingTypeItemData;
import com.ixvebex.android.godson.core_business.view.item.SettingItem;

public abstract class LayoutSettingDialogTypeBinding extends ViewDataBinding {
  @Bindable
  protected SettingItem mItem;

  @Bindable
  protected DialogSettingTypeItemData mItemControl;

  protected LayoutSettingDialogTypeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable SettingItem item);

  @Nullable
  public SettingItem getItem() {
    return mItem;
  }

  public abstract void setItemControl(@Nullable DialogSettingTypeItemData itemControl);

  @Nullable
  public DialogSettingTypeItemData getItemControl() {
    return mItemControl;
  }

  @NonNull
  public static LayoutSettingDialogTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingDialogTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the returned tree is
    // not added to it.
    return ViewDataBinding.<LayoutSettingDialogTypeBinding>inflateInternal(inflater, R.layout.layout_setting_dialog_type, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSettingDialogTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingDialogTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the tree is detached and its XML layout parameters wait until
    // the caller adds it to a parent.
    return ViewDataBinding.<LayoutSettingDialogTypeBinding>inflateInternal(inflater, R.layout.layout_setting_dialog_type, null, false, component);
  }

  public static LayoutSettingDialogTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSettingDialogTypeBinding bind(@NonNull View view, @Nullable Object component) {
    // The given view must be the root of layout_setting_dialog_type, since the result is cast to
    // this binding type.
    return (LayoutSettingDialogTypeBinding)bind(component, view, R.layout.layout_setting_dialog_type);
  }
}
