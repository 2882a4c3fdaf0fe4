/*
 * Holds typed references to nine views of the feedback form, among them four text inputs, a radio
 * group and its container, and a submit button. It provides the static inflate and bind entry
 * points for R.layout.activity_feedback. The public overloads fill in
 * DataBindingUtil.getDefaultComponent() and delegate to deprecated overloads that take the
 * component as an Object. Those in turn call ViewDataBinding.inflateInternal or the base bind.
 * Concrete view lookup is left to a subclass.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FlowRadioGroup;

public abstract class ActivityFeedbackBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText editCamera;

  @NonNull
  public final EditText editName;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final EditText editProblem;

  @NonNull
  public final TextView editProblemNum;

  @NonNull
  public final Toolbar feekbackTitleBar;

  @NonNull
  public final FlowRadioGroup radioGroup;

  @NonNull
  public final LinearLayout radioGroupLayout;

  /**
   * The parameter list is sorted by field name, from btnSubmit to radioGroupLayout, and a subclass
   * must supply the views in that order; each is stored once in a final field.
   */
  protected ActivityFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSubmit, EditText editCamera, EditText editName, EditText editPhone,
      EditText editProblem, TextView editProblemNum, Toolbar feekbackTitleBar,
      FlowRadioGroup radioGroup, LinearLayout radioGroupLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.editCamera = editCamera;
    this.editName = editName;
    this.editPhone = editPhone;
    this.editProblem = editProblem;
    this.editProblemNum = editProblemNum;
    this.feekbackTitleBar = feekbackTitleBar;
    this.radioGroup = radioGroup;
    this.radioGroupLayout = radioGroupLayout;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_feedback under root, adds it there only if
    // attachToRoot is true, and returns the binding of its root view.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent by way of the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with false leaves the new root detached, so the caller is responsible for
    // placing it.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, null, false, component);
  }

  public static ActivityFeedbackBinding bind(@NonNull View view) {
    // Uses the default component to wrap a view already inflated from the feedback layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind producing a binding of R.layout.activity_feedback for this
    // view.
    return (ActivityFeedbackBinding)bind(component, view, R.layout.activity_feedback);
  }
}
