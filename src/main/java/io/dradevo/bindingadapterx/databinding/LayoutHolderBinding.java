/*
 * Abstract binding for the layout_holder layout that holds an item object and a presenter string
 * as bindable values. Each inflate or bind overload that takes no component fills in
 * DataBindingUtil's default one and delegates to its fuller overload. That overload calls
 * DataBindingUtil or the base bind with layout_holder and casts the result to this type. The
 * setters are abstract, so a concrete subclass must write the fields and refresh the views.
 */
package io.dradevo.bindingadapterx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.dradevo.bindingadapterx.R;

public abstract class LayoutHolderBinding extends ViewDataBinding {
  @Bindable
  protected Object mItem;

  @Bindable
  protected String mPresenter;

  protected LayoutHolderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(Object item);

  public Object getItem() {
    return mItem;
  }

  public abstract void setPresenter(String presenter);

  public String getPresenter() {
    return mPresenter;
  }

  public static LayoutHolderBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutHolderBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, DataBindingComponent component) {
    // With attachToRoot false, the root only supplies layout parameters, and the view is not added
    // to it.
    return (LayoutHolderBinding)DataBindingUtil.inflate(inflater, R.layout.layout_holder, root, attachToRoot, component);
  }

  public static LayoutHolderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutHolderBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    // A null parent means the root view gets no layout parameters from a container and stays
    // unattached.
    return (LayoutHolderBinding)DataBindingUtil.inflate(inflater, R.layout.layout_holder, null, false, component);
  }

  public static LayoutHolderBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutHolderBinding bind(View view, DataBindingComponent component) {
    return (LayoutHolderBinding)bind(component, view, R.layout.layout_holder);
  }
}
