/*
 * Declares the binding for one card of the setting dialog: a single LinearLayout field, sizeItem,
 * and two bindable values, a SettingItem and a DialogSettingModeItemData. The getters return the
 * protected fields directly, and the abstract setters are implemented by the subclass. Static
 * inflate and bind factories pass the layout_setting_dialog_card id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the shorter overloads fill in the
 * default DataBindingComponent.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.item.DialogSettingModeItemData;
import com.ixvebex.android.godson.core_business.view.item.SettingItem;

public abstract class LayoutSettingDialogCardBinding extends ViewDataBinding {
  /**
   * Set through setItem. Its name and selected flag drive the card's text, text colour and
   * background, and a null item is treated as unselected with no name.
   */
  @Bindable
  protected SettingItem mItem;

  /**
   * Only returned by getItemControl; the subclass computes the colour and background through
   * static Companion helpers instead.
   */
  @Bindable
  protected DialogSettingModeItemData mItemControl;

  /**
   * The card's root view, at binding slot 0, whose background the subclass switches with the
   * selected state.
   */
  @NonNull
  public final LinearLayout sizeItem;

  protected LayoutSettingDialogCardBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout sizeItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sizeItem = sizeItem;
  }

  public abstract void setItem(@Nullable SettingItem item);

  @Nullable
  public SettingItem getItem() {
    return mItem;
  }

  /**
   * The subclass only stores the value, so calling this alone does not refresh the card.
   */
  public abstract void setItemControl(@Nullable DialogSettingModeItemData itemControl);

  @Nullable
  public DialogSettingModeItemData getItemControl() {
    return mItemControl;
  }

  @NonNull
  public static LayoutSettingDialogCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingDialogCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutSettingDialogCardBinding>inflateInternal(inflater, R.layout.layout_setting_dialog_card, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSettingDialogCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingDialogCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutSettingDialogCardBinding>inflateInternal(inflater, R.layout.layout_setting_dialog_card, null, false, component);
  }

  public static LayoutSettingDialogCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSettingDialogCardBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutSettingDialogCardBinding)bind(component, view, R.layout.layout_setting_dialog_card);
  }
}
