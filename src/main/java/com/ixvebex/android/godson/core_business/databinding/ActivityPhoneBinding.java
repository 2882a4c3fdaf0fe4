/*
 * Holds typed references to eleven views of the phone search layout: a search field, buttons, a
 * list with its type label, a toolbar and several containers. It provides the static inflate and
 * bind entry points for R.layout.activity_phone. The short overloads only add
 * DataBindingUtil.getDefaultComponent() before delegating. The deprecated overloads call
 * ViewDataBinding.inflateInternal or the base bind with that layout id. A subclass must look up
 * the views and pass them to the protected constructor.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public abstract class ActivityPhoneBinding extends ViewDataBinding {
  @NonNull
  public final EditText editPhoneSearch;

  @NonNull
  public final TextView phobeCancelBtn;

  @NonNull
  public final LinearLayout phoneCancelContent;

  @NonNull
  public final FontTextView phoneCloseBtn;

  @NonNull
  public final LinearLayout phoneEmptyContent;

  @NonNull
  public final RecyclerView phoneList;

  @NonNull
  public final TextView phoneListType;

  @NonNull
  public final FontTextView phoneSearchBtn;

  @NonNull
  public final Toolbar phoneSearchModelTitleBar;

  @NonNull
  public final LinearLayout phoneTryToConnect;

  /**
   * Typed as a plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View quickStart;

  /**
   * Eleven views in field-name order, from editPhoneSearch through phobeCancelBtn to quickStart; a
   * subclass must pass them in exactly this sequence. Each goes into a final field and cannot be
   * replaced later.
   */
  protected ActivityPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editPhoneSearch, TextView phobeCancelBtn, LinearLayout phoneCancelContent,
      FontTextView phoneCloseBtn, LinearLayout phoneEmptyContent, RecyclerView phoneList,
      TextView phoneListType, FontTextView phoneSearchBtn, Toolbar phoneSearchModelTitleBar,
      LinearLayout phoneTryToConnect, View quickStart) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editPhoneSearch = editPhoneSearch;
    this.phobeCancelBtn = phobeCancelBtn;
    this.phoneCancelContent = phoneCancelContent;
    this.phoneCloseBtn = phoneCloseBtn;
    this.phoneEmptyContent = phoneEmptyContent;
    this.phoneList = phoneList;
    this.phoneListType = phoneListType;
    this.phoneSearchBtn = phoneSearchBtn;
    this.phoneSearchModelTitleBar = phoneSearchModelTitleBar;
    this.phoneTryToConnect = phoneTryToConnect;
    this.quickStart = quickStart;
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards with the default component to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal builds R.layout.activity_phone, attaches it to root only when attachToRoot
    // is true, and returns the binding for its root.
    return ViewDataBinding.<ActivityPhoneBinding>inflateInternal(inflater, R.layout.activity_phone, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component to the two-argument form.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and false: the returned root belongs to no parent until the caller adds it.
    return ViewDataBinding.<ActivityPhoneBinding>inflateInternal(inflater, R.layout.activity_phone, null, false, component);
  }

  public static ActivityPhoneBinding bind(@NonNull View view) {
    // Wraps a view already inflated from the phone layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPhoneBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the base bind to return a binding for R.layout.activity_phone.
    return (ActivityPhoneBinding)bind(component, view, R.layout.activity_phone);
  }
}
