/*
 * Abstract binding for layout_setting_dialog_mode that carries two bindable variables: a
 * SettingItem with the row's data and a DialogSettingModeItemData object. Subclasses implement
 * both setters, and the getters return the last stored values. It exposes no view fields. The
 * static inflate and bind overloads target R.layout.layout_setting_dialog_mode, and the short
 * forms use DataBindingUtil's default component.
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
import com.ixvebex.android.godson.core_business.view.item.DialogSettingModeItemData;
import com.ixvebex.android.godson.core_business.view.item.SettingItem;

public abstract class LayoutSettingDialogModeBinding extends ViewDataBinding {
  @Bindable
  protected SettingItem mItem;

  @Bindable
  protected DialogSettingModeItemData mItemControl;

  protected LayoutSettingDialogModeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations decide which dirty bit this sets and whether it schedules a rebind.
   */
  public abstract void setItem(@Nullable SettingItem item);

  @Nullable
  public SettingItem getItem() {
    return mItem;
  }

  /**
   * Implemented by the subclass, which decides whether storing it affects the views.
   */
  public abstract void setItemControl(@Nullable DialogSettingModeItemData itemControl);

  @Nullable
  public DialogSettingModeItemData getItemControl() {
    return mItemControl;
  }

  @NonNull
  public static LayoutSettingDialogModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingDialogModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutSettingDialogModeBinding>inflateInternal(inflater, R.layout.layout_setting_dialog_mode, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSettingDialogModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingDialogModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the caller attaches the root and supplies its layout params.
    return ViewDataBinding.<LayoutSettingDialogModeBinding>inflateInternal(inflater, R.layout.layout_setting_dialog_mode, null, false, component);
  }

  public static LayoutSettingDialogModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSettingDialogModeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout.
    return (LayoutSettingDialogModeBinding)bind(component, view, R.layout.layout_setting_dialog_mode);
  }
}
