/*
 * Declares the binding for one row of the category selector: two typed view fields plus two
 * bindable values, an item and an itemControl. The getters return the protected fields directly,
 * while the abstract setters are left to the subclass, which decides which of them mark the
 * binding dirty and trigger a rebind. Static inflate and bind factories route to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the
 * layout_dialog_category_selector_item id, and the shorter overloads fill in the default
 * DataBindingComponent.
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
import com.ixvebex.android.godson.core_business.view.components.ColorfulFontTextView;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItem;
import com.ixvebex.android.godson.core_business.view.item.CategorySelectorItemViewModel;

public abstract class LayoutDialogCategorySelectorItemBinding extends ViewDataBinding {
  @NonNull
  public final ColorfulFontTextView cftvDialogCategorySelectorItemIcon;

  @NonNull
  public final FontTextView cftvDialogCategorySelectorSelectIndicator;

  /**
   * Written by setItem in the subclass. executeBindings reads its selected flag, name and local
   * index, and treats null as unselected with no name or index.
   */
  @Bindable
  protected CategorySelectorItem mItem;

  /**
   * Kept only for getItemControl; the subclass reaches the icon and colour helpers through the
   * static Companion, not through this field.
   */
  @Bindable
  protected CategorySelectorItemViewModel mItemControl;

  protected LayoutDialogCategorySelectorItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ColorfulFontTextView cftvDialogCategorySelectorItemIcon,
      FontTextView cftvDialogCategorySelectorSelectIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cftvDialogCategorySelectorItemIcon = cftvDialogCategorySelectorItemIcon;
    this.cftvDialogCategorySelectorSelectIndicator = cftvDialogCategorySelectorSelectIndicator;
  }

  /**
   * The subclass stores the value and schedules a rebind, so the row redraws from it.
   */
  public abstract void setItem(@Nullable CategorySelectorItem item);

  @Nullable
  public CategorySelectorItem getItem() {
    return mItem;
  }

  /**
   * The subclass only stores the value, so calling this alone does not redraw the row.
   */
  public abstract void setItemControl(@Nullable CategorySelectorItemViewModel itemControl);

  @Nullable
  public CategorySelectorItemViewModel getItemControl() {
    return mItemControl;
  }

  @NonNull
  public static LayoutDialogCategorySelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a container as root with attachToRoot false gives the row layout params from that
    // container without adding the row to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutDialogCategorySelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutDialogCategorySelectorItemBinding>inflateInternal(inflater, R.layout.layout_dialog_category_selector_item, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutDialogCategorySelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutDialogCategorySelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutDialogCategorySelectorItemBinding>inflateInternal(inflater, R.layout.layout_dialog_category_selector_item, null, false, component);
  }

  public static LayoutDialogCategorySelectorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutDialogCategorySelectorItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from layout_dialog_category_selector_item, since the runtime chooses the
    // binding class by that id.
    return (LayoutDialogCategorySelectorItemBinding)bind(component, view, R.layout.layout_dialog_category_selector_item);
  }
}
