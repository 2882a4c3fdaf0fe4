/*
 * Gives callers typed access to the views of the dialog_sync_mode_diff layout: six final view
 * fields that are set once in the constructor, plus static factories that either inflate the
 * layout or attach to a view already inflated from it. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with the same layout id, and every bind overload ends in
 * ViewDataBinding.bind. The data binding runtime therefore creates the instance, and the subclass
 * DialogSyncModeDiffBindingImpl supplies the views it found.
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

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;

public abstract class DialogSyncModeDiffBinding extends ViewDataBinding {
  @NonNull
  public final Button btnIKnow;

  @NonNull
  public final FontTextView ftvDialogSyncModeDiffClose;

  @NonNull
  public final ImageView ivSyncModeDiff;

  @NonNull
  public final TextView sizeTitleText;

  @NonNull
  public final TextView tvSyncModeWarning;

  @NonNull
  public final TextView tvWhatIsSyncMode;

  /**
   * Only subclasses call this, passing views already found in the inflated tree; the count of
   * observed local fields goes straight to ViewDataBinding.
   */
  protected DialogSyncModeDiffBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnIKnow, FontTextView ftvDialogSyncModeDiffClose, ImageView ivSyncModeDiff,
      TextView sizeTitleText, TextView tvSyncModeWarning, TextView tvWhatIsSyncMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnIKnow = btnIKnow;
    this.ftvDialogSyncModeDiffClose = ftvDialogSyncModeDiffClose;
    this.ivSyncModeDiff = ivSyncModeDiff;
    this.sizeTitleText = sizeTitleText;
    this.tvSyncModeWarning = tvSyncModeWarning;
    this.tvWhatIsSyncMode = tvWhatIsSyncMode;
  }

  @NonNull
  public static DialogSyncModeDiffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Substitutes the app-wide default DataBindingComponent, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSyncModeDiffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSyncModeDiffBinding>inflateInternal(inflater, R.layout.dialog_sync_mode_diff, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSyncModeDiffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSyncModeDiffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the tree detached, and the root's layout
    // attributes have no parent to be resolved against.
    return ViewDataBinding.<DialogSyncModeDiffBinding>inflateInternal(inflater, R.layout.dialog_sync_mode_diff, null, false, component);
  }

  public static DialogSyncModeDiffBinding bind(@NonNull View view) {
    // The view must have been inflated from dialog_sync_mode_diff, because the runtime looks the
    // binding up by that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSyncModeDiffBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogSyncModeDiffBinding)bind(component, view, R.layout.dialog_sync_mode_diff);
  }
}
