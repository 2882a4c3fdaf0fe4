/*
 * Abstract binding for the dialog_category_selector layout that exposes five views to callers: a
 * button, a close control, a loading image, a list and an error text. It declares no variables, so
 * callers drive the dialog by working on these fields directly. The static inflate and bind
 * overloads create or attach the concrete binding for R.layout.dialog_category_selector, and the
 * short forms use DataBindingUtil's default component.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public abstract class DialogCategorySelectorBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDialogCategorySelectorConfirm;

  @NonNull
  public final FontTextView cftvDialogCategorySelectorClose;

  @NonNull
  public final ImageView ivDialogCategorySelectorLoading;

  @NonNull
  public final RecyclerView rvDialogCategorySelectorList;

  @NonNull
  public final TextView tvDialogCategorySelectorError;

  /**
   * The view parameters arrive in the order the concrete class passes them. Adding or reordering a
   * view means changing both constructors together.
   */
  protected DialogCategorySelectorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDialogCategorySelectorConfirm, FontTextView cftvDialogCategorySelectorClose,
      ImageView ivDialogCategorySelectorLoading, RecyclerView rvDialogCategorySelectorList,
      TextView tvDialogCategorySelectorError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialogCategorySelectorConfirm = btnDialogCategorySelectorConfirm;
    this.cftvDialogCategorySelectorClose = cftvDialogCategorySelectorClose;
    this.ivDialogCategorySelectorLoading = ivDialogCategorySelectorLoading;
    this.rvDialogCategorySelectorList = rvDialogCategorySelectorList;
    this.tvDialogCategorySelectorError = tvDialogCategorySelectorError;
  }

  @NonNull
  public static DialogCategorySelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument form with the default component, so all inflation with a
    // parent goes through one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCategorySelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogCategorySelectorBinding>inflateInternal(inflater, R.layout.dialog_category_selector, root, attachToRoot, component);
  }

  @NonNull
  public static DialogCategorySelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCategorySelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the returned root has no parent and its layout_ attributes
    // take no effect until the caller attaches it with params.
    return ViewDataBinding.<DialogCategorySelectorBinding>inflateInternal(inflater, R.layout.dialog_category_selector, null, false, component);
  }

  public static DialogCategorySelectorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogCategorySelectorBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding created for the view. The view is expected to be the root of this layout.
    return (DialogCategorySelectorBinding)bind(component, view, R.layout.dialog_category_selector);
  }
}
