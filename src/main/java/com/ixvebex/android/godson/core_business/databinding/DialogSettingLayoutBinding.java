/*
 * Abstract binding for dialog_setting_layout. It exposes a button, four RecyclerViews and two
 * ConstraintLayout Group helpers. No variables are declared, so all setup is done by code that
 * uses these fields. The static inflate and bind overloads create or attach the concrete binding
 * for R.layout.dialog_setting_layout, and the short forms fill in DataBindingUtil's default
 * component.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;

public abstract class DialogSettingLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDialogSetting;

  /**
   * A ConstraintLayout Group: setting its visibility applies to each view it references in the
   * layout.
   */
  @NonNull
  public final Group cardSettingGroup;

  @NonNull
  public final RecyclerView settingCardRecyclerView;

  @NonNull
  public final RecyclerView settingModeRecyclerView;

  @NonNull
  public final RecyclerView settingSizeRecyclerView;

  @NonNull
  public final RecyclerView settingTypeRecyclerView;

  @NonNull
  public final Group typeSettingGroup;

  /**
   * The parameters must stay in the order in which the concrete class casts and passes its slots.
   * The four RecyclerViews share one type, as do the two Groups, so reordering them would swap
   * fields without any cast failing.
   */
  protected DialogSettingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDialogSetting, Group cardSettingGroup, RecyclerView settingCardRecyclerView,
      RecyclerView settingModeRecyclerView, RecyclerView settingSizeRecyclerView,
      RecyclerView settingTypeRecyclerView, Group typeSettingGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialogSetting = btnDialogSetting;
    this.cardSettingGroup = cardSettingGroup;
    this.settingCardRecyclerView = settingCardRecyclerView;
    this.settingModeRecyclerView = settingModeRecyclerView;
    this.settingSizeRecyclerView = settingSizeRecyclerView;
    this.settingTypeRecyclerView = settingTypeRecyclerView;
    this.typeSettingGroup = typeSettingGroup;
  }

  @NonNull
  public static DialogSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the new view is added to root before the binding is returned.
    return ViewDataBinding.<DialogSettingLayoutBinding>inflateInternal(inflater, R.layout.dialog_setting_layout, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent, the root's layout_ attributes take no effect until the caller attaches
    // it with layout params.
    return ViewDataBinding.<DialogSettingLayoutBinding>inflateInternal(inflater, R.layout.dialog_setting_layout, null, false, component);
  }

  public static DialogSettingLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSettingLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding built for the view. The view should be the root of a tree inflated from
    // this layout.
    return (DialogSettingLayoutBinding)bind(component, view, R.layout.dialog_setting_layout);
  }
}
