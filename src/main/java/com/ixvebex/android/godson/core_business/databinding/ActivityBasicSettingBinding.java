/*
 * Gives typed access to the views of the activity_basic_setting layout: a toolbar, a reading-type
 * row with its text, a local-mode container, a help row and eleven switches. The static inflate
 * overloads create the layout through ViewDataBinding.inflateInternal, and the bind overloads
 * attach to a view that already exists. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent to the deprecated forms that take one. The protected
 * constructor receives the views in a fixed order and stores them in final fields.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public abstract class ActivityBasicSettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llSettingLocalModeContainer;

  @NonNull
  public final TextView readingTypeText;

  @NonNull
  public final LinearLayout readingTypeView;

  @NonNull
  public final RelativeLayout rlPrefrerencesSettingHelp;

  @NonNull
  public final SwitchCompat settingCachedFileAutoDeleteSwitch;

  @NonNull
  public final SwitchCompat settingFtpIntegrityCheck;

  @NonNull
  public final SwitchCompat settingFtpSingleThreadSwitch;

  @NonNull
  public final SwitchCompat settingGetImageTypeSwitch;

  @NonNull
  public final SwitchCompat settingKeepAliveSwitch;

  @NonNull
  public final SwitchCompat settingLevel3Switch;

  @NonNull
  public final SwitchCompat settingLocalModeSwitch;

  @NonNull
  public final SwitchCompat settingRemindConnection;

  @NonNull
  public final SwitchCompat settingRepeatSwitch;

  @NonNull
  public final SwitchCompat settingSyncAllSwitch;

  @NonNull
  public final SwitchCompat settingUpdateSwitch;

  @NonNull
  public final Toolbar titleBar;

  /**
   * _localFieldCount is passed straight to ViewDataBinding. The view arguments must come in the
   * same order as the fields they fill, because several share a type and a swapped pair would
   * still compile.
   */
  protected ActivityBasicSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llSettingLocalModeContainer, TextView readingTypeText,
      LinearLayout readingTypeView, RelativeLayout rlPrefrerencesSettingHelp,
      SwitchCompat settingCachedFileAutoDeleteSwitch, SwitchCompat settingFtpIntegrityCheck,
      SwitchCompat settingFtpSingleThreadSwitch, SwitchCompat settingGetImageTypeSwitch,
      SwitchCompat settingKeepAliveSwitch, SwitchCompat settingLevel3Switch,
      SwitchCompat settingLocalModeSwitch, SwitchCompat settingRemindConnection,
      SwitchCompat settingRepeatSwitch, SwitchCompat settingSyncAllSwitch,
      SwitchCompat settingUpdateSwitch, Toolbar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llSettingLocalModeContainer = llSettingLocalModeContainer;
    this.readingTypeText = readingTypeText;
    this.readingTypeView = readingTypeView;
    this.rlPrefrerencesSettingHelp = rlPrefrerencesSettingHelp;
    this.settingCachedFileAutoDeleteSwitch = settingCachedFileAutoDeleteSwitch;
    this.settingFtpIntegrityCheck = settingFtpIntegrityCheck;
    this.settingFtpSingleThreadSwitch = settingFtpSingleThreadSwitch;
    this.settingGetImageTypeSwitch = settingGetImageTypeSwitch;
    this.settingKeepAliveSwitch = settingKeepAliveSwitch;
    this.settingLevel3Switch = settingLevel3Switch;
    this.settingLocalModeSwitch = settingLocalModeSwitch;
    this.settingRemindConnection = settingRemindConnection;
    this.settingRepeatSwitch = settingRepeatSwitch;
    this.settingSyncAllSwitch = settingSyncAllSwitch;
    this.settingUpdateSwitch = settingUpdateSwitch;
    this.titleBar = titleBar;
  }

  @NonNull
  public static ActivityBasicSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With a non-null root and attachToRoot true, the inflated layout is added to that parent.
    // With attachToRoot false, the root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBasicSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Deprecated together with its component argument. inflateInternal inflates
    // activity_basic_setting and returns the binding for it.
    return ViewDataBinding.<ActivityBasicSettingBinding>inflateInternal(inflater, R.layout.activity_basic_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBasicSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent here, so the layout is inflated detached and the caller must add the root
    // view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBasicSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same as the three-argument form with a null root and attachToRoot false.
    return ViewDataBinding.<ActivityBasicSettingBinding>inflateInternal(inflater, R.layout.activity_basic_setting, null, false, component);
  }

  public static ActivityBasicSettingBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_basic_setting instead of inflating a new one,
    // using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBasicSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on bind returning a binding for the layout id passed here,
    // activity_basic_setting.
    return (ActivityBasicSettingBinding)bind(component, view, R.layout.activity_basic_setting);
  }
}
