/*
 * Gives callers final, typed references to a Toolbar, its TextView and a WebView from the
 * activity_preview_album layout, plus static factories that either inflate that layout or wrap an
 * existing view. Every factory ends in the library's inflateInternal or bind with
 * R.layout.activity_preview_album. The short overloads fill in DataBindingUtil's default component
 * and delegate to the deprecated overloads that take it explicitly.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;

public abstract class ActivityPreviewAlbumBinding extends ViewDataBinding {

    @NonNull
    public final Toolbar albumTitleBar;

    @NonNull
    public final TextView albumTitleBarText;

    @NonNull
    public final WebView albumWebView;

    /**
     * The subclass passes views already cast from its mapped array, and _localFieldCount is the
     * number of observed fields, which is 0 in the subclass shown.
     */
    protected ActivityPreviewAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar albumTitleBar, TextView albumTitleBarText, WebView albumWebView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.albumTitleBar = albumTitleBar;
        this.albumTitleBarText = albumTitleBarText;
        this.albumWebView = albumWebView;
    }

    @NonNull
  public static ActivityPreviewAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @NonNull
    @Deprecated
  public static ActivityPreviewAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return androidx.databinding.ViewDataBinding.<ActivityPreviewAlbumBinding>inflateInternal(inflater, R.layout.activity_preview_album, root, attachToRoot, component);
  }

    @NonNull
  public static ActivityPreviewAlbumBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @NonNull
    @Deprecated
  public static ActivityPreviewAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // A null parent with attachToRoot false returns a root that is not attached, so the caller
      // must add it to a hierarchy itself.
      return androidx.databinding.ViewDataBinding.<ActivityPreviewAlbumBinding>inflateInternal(inflater, R.layout.activity_preview_album, null, false, component);
  }

    @NonNull
  public static ActivityPreviewAlbumBinding bind(@NonNull View view) {
      return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
    @Deprecated
  public static ActivityPreviewAlbumBinding bind(@NonNull View view, @Nullable Object component) {
      // The cast relies on the library returning the binding class registered for
      // activity_preview_album; a view from another layout would fail here.
      return (ActivityPreviewAlbumBinding)bind(component, view, R.layout.activity_preview_album);
  }
}
