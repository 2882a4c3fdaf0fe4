/*
 * Exposes ten final view references from the activity_setting_read layout: four LinearLayout
 * fields named energySaving, stability, high and overclock, each matched by name with a
 * FontTextView ending in Choose, plus one TextView and one Toolbar. Callers get an instance
 * through the static inflate overloads or through bind. The shorter overloads supply
 * DataBindingUtil's default component and forward to the deprecated overloads, which pass
 * R.layout.activity_setting_read to the library.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public abstract class ActivitySettingReadBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout energySaving;

    @NonNull
    public final FontTextView energySavingChoose;

    @NonNull
    public final LinearLayout high;

    @NonNull
    public final FontTextView highChoose;

    @NonNull
    public final LinearLayout overclock;

    @NonNull
    public final FontTextView overclockChoose;

    @NonNull
    public final TextView settingItemLine;

    @NonNull
    public final LinearLayout stability;

    @NonNull
    public final FontTextView stabilityChoose;

    @NonNull
    public final Toolbar titleBar;

    /**
     * Parameters are in the fields' alphabetical order, and the subclass must pass its views in
     * the same order; because four of them are LinearLayout and four are FontTextView, a swap
     * still compiles but assigns the wrong view.
     */
    protected ActivitySettingReadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout energySaving, FontTextView energySavingChoose, LinearLayout high,
      FontTextView highChoose, LinearLayout overclock, FontTextView overclockChoose,
      TextView settingItemLine, LinearLayout stability, FontTextView stabilityChoose,
      Toolbar titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.energySaving = energySaving;
        this.energySavingChoose = energySavingChoose;
        this.high = high;
        this.highChoose = highChoose;
        this.overclock = overclock;
        this.overclockChoose = overclockChoose;
        this.settingItemLine = settingItemLine;
        this.stability = stability;
        this.stabilityChoose = stabilityChoose;
        this.titleBar = titleBar;
    }

    @NonNull
  public static ActivitySettingReadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @NonNull
    @Deprecated
  public static ActivitySettingReadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return androidx.databinding.ViewDataBinding.<ActivitySettingReadBinding>inflateInternal(inflater, R.layout.activity_setting_read, root, attachToRoot, component);
  }

    @NonNull
  public static ActivitySettingReadBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @NonNull
    @Deprecated
  public static ActivitySettingReadBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // A null parent with attachToRoot false returns a root that is not attached, which the
      // caller must add to a hierarchy.
      return androidx.databinding.ViewDataBinding.<ActivitySettingReadBinding>inflateInternal(inflater, R.layout.activity_setting_read, null, false, component);
  }

    @NonNull
  public static ActivitySettingReadBinding bind(@NonNull View view) {
      // Wraps a view tree that is already inflated instead of inflating a new one.
      return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @Deprecated
  public static ActivitySettingReadBinding bind(@NonNull View view, @Nullable Object component) {
      // The result is cast to this type, so the view must be the root of an activity_setting_read
      // tree.
      return (ActivitySettingReadBinding)bind(component, view, R.layout.activity_setting_read);
  }
}
