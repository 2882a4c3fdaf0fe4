/*
 * Holds final, typed references to six views of the activity_suitable layout: a LinearLayout named
 * fragmentContainer, a plain View named quickStart, a Toolbar and three Buttons. Instances come
 * from the static inflate overloads, which inflate R.layout.activity_suitable, or from bind, which
 * wraps an existing tree. The shorter overloads add DataBindingUtil's default component and
 * forward to the deprecated overloads that take it explicitly.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public abstract class ActivitySuitableBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout fragmentContainer;

    /**
     * This field is typed as a plain View, so callers need a cast to use any subclass methods.
     */
    @NonNull
    public final View quickStart;

    @NonNull
    public final Button suitableCanon;

    @NonNull
    public final Toolbar suitableModelTitleBar;

    @NonNull
    public final Button suitableNikon;

    @NonNull
    public final Button suitableSony;

    /**
     * The subclass supplies each view already cast to its parameter type, in the fields'
     * alphabetical order; the three Button parameters can be swapped without a compile error.
     */
    protected ActivitySuitableBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout fragmentContainer, View quickStart, Button suitableCanon,
      Toolbar suitableModelTitleBar, Button suitableNikon, Button suitableSony) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.quickStart = quickStart;
        this.suitableCanon = suitableCanon;
        this.suitableModelTitleBar = suitableModelTitleBar;
        this.suitableNikon = suitableNikon;
        this.suitableSony = suitableSony;
    }

    @NonNull
  public static ActivitySuitableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @NonNull
    @Deprecated
  public static ActivitySuitableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return androidx.databinding.ViewDataBinding.<ActivitySuitableBinding>inflateInternal(inflater, R.layout.activity_suitable, root, attachToRoot, component);
  }

    @NonNull
  public static ActivitySuitableBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @NonNull
    @Deprecated
  public static ActivitySuitableBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // A null parent with attachToRoot false returns the inflated root without attaching it.
      return androidx.databinding.ViewDataBinding.<ActivitySuitableBinding>inflateInternal(inflater, R.layout.activity_suitable, null, false, component);
  }

    @NonNull
  public static ActivitySuitableBinding bind(@NonNull View view) {
      // Forwards with DataBindingUtil's default component, which is the one set through
      // setDefaultComponent.
      return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @Deprecated
  public static ActivitySuitableBinding bind(@NonNull View view, @Nullable Object component) {
      return (ActivitySuitableBinding)bind(component, view, R.layout.activity_suitable);
  }
}
