/*
 * Holds typed references to nine views of the camera search layout and offers the static entry
 * points that build them. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_camera, and every bind overload ends in the base bind with that same layout
 * id. The shorter overloads only add DataBindingUtil.getDefaultComponent() and delegate. A
 * subclass supplies the views to the protected constructor and keeps the dirty state.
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

public abstract class ActivityCameraBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView cameraList;

  @NonNull
  public final TextView cameraListType;

  @NonNull
  public final FontTextView cameraSearchBtn;

  @NonNull
  public final Toolbar cameraSearchModelTitleBar;

  @NonNull
  public final LinearLayout cancelContent;

  @NonNull
  public final EditText editCameraSearch;

  @NonNull
  public final LinearLayout emptyContent;

  @NonNull
  public final FontTextView quickStart;

  @NonNull
  public final LinearLayout tryToConnect;

  /**
   * Parameters are sorted by field name, and a subclass must pass each view in this exact order.
   * The fields are final, so a binding keeps the same views for its whole life.
   */
  protected ActivityCameraBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView cameraList, TextView cameraListType, FontTextView cameraSearchBtn,
      Toolbar cameraSearchModelTitleBar, LinearLayout cancelContent, EditText editCameraSearch,
      LinearLayout emptyContent, FontTextView quickStart, LinearLayout tryToConnect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraList = cameraList;
    this.cameraListType = cameraListType;
    this.cameraSearchBtn = cameraSearchBtn;
    this.cameraSearchModelTitleBar = cameraSearchModelTitleBar;
    this.cancelContent = cancelContent;
    this.editCameraSearch = editCameraSearch;
    this.emptyContent = emptyContent;
    this.quickStart = quickStart;
    this.tryToConnect = tryToConnect;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default component; a caller that needs its own DataBindingComponent
    // must call the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root. inflateInternal returns the
    // binding object created for the layout's root view.
    return ViewDataBinding.<ActivityCameraBinding>inflateInternal(inflater, R.layout.activity_camera, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the two-argument form below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the returned root is attached nowhere and the caller must
    // add it to a parent itself.
    return ViewDataBinding.<ActivityCameraBinding>inflateInternal(inflater, R.layout.activity_camera, null, false, component);
  }

  public static ActivityCameraBinding bind(@NonNull View view) {
    // Wraps a view that has already been inflated from the camera layout, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCameraBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the base bind returns a binding for R.layout.activity_camera.
    return (ActivityCameraBinding)bind(component, view, R.layout.activity_camera);
  }
}
