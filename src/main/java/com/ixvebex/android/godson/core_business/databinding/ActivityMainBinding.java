/*
 * Gives typed, direct access to the views of the activity_main layout and to one bindable
 * MainViewModel variable. It also offers static factories that either inflate that layout or
 * attach to a view tree already inflated from it. The abstract class fixes the public surface,
 * while a concrete subclass supplies setVm and the binding mechanics and hands every view to the
 * constructor. Callers get an instance through inflate or bind, read the view fields directly
 * instead of calling findViewById, and may pass a view model through setVm. Each view field is
 * final and set once in the constructor, so it refers to the same view object for the life of the
 * binding.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.components.ColorfulFontTextView;
import com.ixvebex.android.godson.core_business.view.components.FontTextView;
import com.ixvebex.android.godson.core_business.view.components.TopTipsBar;
import com.ixvebex.android.godson.core_business.view.components.VerticalSeekBar;
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;
import com.moos.library.CircleProgressView;

/**
 * Subclasses must call the single protected constructor with every view already looked up, because
 * the view fields are final and nothing else assigns them. getVm reads the mVm field that the
 * subclass's setVm writes.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Each view field below is annotated non-null so callers can use it without a null check. That
   * holds only because the subclass passes a real view for every constructor argument.
   */
  @NonNull
  public final ConstraintLayout aiPickStatistics;

  @NonNull
  public final FontTextView btnMore;

  @NonNull
  public final TextView cameraModel;

  @NonNull
  public final LinearLayout cameraStatusBtn;

  @NonNull
  public final TextView cameraStatusBtnText;

  @NonNull
  public final FontTextView cardIcon;

  @NonNull
  public final LinearLayout cardSelect;

  @NonNull
  public final TextView cardSelectBtn;

  @NonNull
  public final ColorfulFontTextView cftvUploadCategoryTag;

  @NonNull
  public final ConstraintLayout clAiPickStaticShowDetail;

  @NonNull
  public final ConstraintLayout clAllCached;

  @NonNull
  public final ConstraintLayout clAllCachedDetail;

  @NonNull
  public final ConstraintLayout clMainStatusSyncMode;

  @NonNull
  public final ConstraintLayout clUploadCategorySelector;

  @NonNull
  public final FontTextView closeCloudStorageTips;

  @NonNull
  public final LinearLayout cloudStorageTips;

  @NonNull
  public final TextView connectProtocol;

  /**
   * Progress ring view from an external library; callers set it up through that library's own
   * methods, not through the binding.
   */
  @NonNull
  public final CircleProgressView cpvMainCurrentImageProgress;

  @NonNull
  public final ImageView currentUploadImgUrl;

  @NonNull
  public final ImageView emptyView;

  @NonNull
  public final LinearLayout errorConnectLayout;

  @NonNull
  public final ImageView errorConnectLayoutImg;

  @NonNull
  public final FontTextView ftvCacheAllMoreIcon;

  @NonNull
  public final FontTextView ftvMainAiPickStatisticsIcon;

  @NonNull
  public final FontTextView ftvMainPreviewAlbum;

  @NonNull
  public final FontTextView ftvMainStatusSyncMode;

  @NonNull
  public final VerticalSeekBar imageListVerticalSeekBar;

  @NonNull
  public final TextView imageListVerticalSeekBarId;

  @NonNull
  public final ImageView ivErrorConnectLayoutQrcode;

  @NonNull
  public final ImageView ivNotConnectServiceQrcode;

  @NonNull
  public final ConstraintLayout llMainTitleBar;

  @NonNull
  public final ImageView loadingImg;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final TextView mainAlbumName;

  @NonNull
  public final TextView mainUserInfo;

  @NonNull
  public final TextView mainUserTel;

  @NonNull
  public final LinearLayout modeSelect;

  @NonNull
  public final TextView modeSelectBtn;

  @NonNull
  public final FontTextView modeSelectBtnArrow;

  @NonNull
  public final FontTextView navigationBtn;

  @NonNull
  public final LinearLayout notConnectLayout;

  @NonNull
  public final ImageView notConnectLayoutImg;

  @NonNull
  public final TextView notConnectStatusDescText;

  @NonNull
  public final TextView notConnectStatusTitleText;

  @NonNull
  public final Button onekeyBtn;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FontTextView recyclerViewStyle;

  @NonNull
  public final LinearLayout sizeSelect;

  @NonNull
  public final TextView sizeSelectBtn;

  @NonNull
  public final TopTipsBar tipsContent;

  @NonNull
  public final TextView tvAiPickStatisticsText;

  @NonNull
  public final TextView tvAllCached;

  @NonNull
  public final TextView tvLoadCachedImages;

  @NonNull
  public final TextView tvMainCurrentImageName;

  @NonNull
  public final TextView tvMainCurrentImageProgress;

  @NonNull
  public final TextView tvMainCurrentNetworkSpeed;

  @NonNull
  public final TextView tvMainStatusSyncMode;

  @NonNull
  public final TextView tvNotConnectHelper;

  @NonNull
  public final TextView tvNotConnectText;

  @NonNull
  public final TextView tvSelectedUploadCategory;

  @NonNull
  public final TextView tvUploadCategoryTitle;

  /**
   * Declared as plain View, like vMainStatusDivideLine and vMainTopBg below, so only View methods
   * can be reached without a cast, whatever element the layout uses here.
   */
  @NonNull
  public final View tvUploadCategoryTitleDivider;

  @NonNull
  public final TabLayout uploadTabLayout;

  @NonNull
  public final LinearLayout usbStatusBtn;

  @NonNull
  public final TextView usbStatusBtnText;

  @NonNull
  public final RelativeLayout vMainPreviewAlbum;

  @NonNull
  public final View vMainStatusDivideLine;

  @NonNull
  public final View vMainTopBg;

  /**
   * Backing field for the view model variable: the subclass's setVm writes it and getVm reads it.
   * The Bindable annotation gives it an id in BR, and that is the id setVariable matches.
   */
  @Bindable
  protected MainViewModel mVm;

  /**
   * Takes the binding component, the root of the inflated tree and the count of observable local
   * fields, then one argument per view in the same order as the field declarations. Arguments are
   * stored as they arrive, with no lookups or checks. Passing two views of the same type in
   * swapped order therefore wires both fields to the wrong views without any error.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout aiPickStatistics, FontTextView btnMore, TextView cameraModel,
      LinearLayout cameraStatusBtn, TextView cameraStatusBtnText, FontTextView cardIcon,
      LinearLayout cardSelect, TextView cardSelectBtn, ColorfulFontTextView cftvUploadCategoryTag,
      ConstraintLayout clAiPickStaticShowDetail, ConstraintLayout clAllCached,
      ConstraintLayout clAllCachedDetail, ConstraintLayout clMainStatusSyncMode,
      ConstraintLayout clUploadCategorySelector, FontTextView closeCloudStorageTips,
      LinearLayout cloudStorageTips, TextView connectProtocol,
      CircleProgressView cpvMainCurrentImageProgress, ImageView currentUploadImgUrl,
      ImageView emptyView, LinearLayout errorConnectLayout, ImageView errorConnectLayoutImg,
      FontTextView ftvCacheAllMoreIcon, FontTextView ftvMainAiPickStatisticsIcon,
      FontTextView ftvMainPreviewAlbum, FontTextView ftvMainStatusSyncMode,
      VerticalSeekBar imageListVerticalSeekBar, TextView imageListVerticalSeekBarId,
      ImageView ivErrorConnectLayoutQrcode, ImageView ivNotConnectServiceQrcode,
      ConstraintLayout llMainTitleBar, ImageView loadingImg, LinearLayout loadingLayout,
      ProgressBar loadingProgress, TextView loadingText, TextView mainAlbumName,
      TextView mainUserInfo, TextView mainUserTel, LinearLayout modeSelect,
      TextView modeSelectBtn, FontTextView modeSelectBtnArrow, FontTextView navigationBtn,
      LinearLayout notConnectLayout, ImageView notConnectLayoutImg,
      TextView notConnectStatusDescText, TextView notConnectStatusTitleText, Button onekeyBtn,
      RecyclerView recyclerView, FontTextView recyclerViewStyle, LinearLayout sizeSelect,
      TextView sizeSelectBtn, TopTipsBar tipsContent, TextView tvAiPickStatisticsText,
      TextView tvAllCached, TextView tvLoadCachedImages, TextView tvMainCurrentImageName,
      TextView tvMainCurrentImageProgress, TextView tvMainCurrentNetworkSpeed,
      TextView tvMainStatusSyncMode, TextView tvNotConnectHelper, TextView tvNotConnectText,
      TextView tvSelectedUploadCategory, TextView tvUploadCategoryTitle,
      View tvUploadCategoryTitleDivider, TabLayout uploadTabLayout, LinearLayout usbStatusBtn,
      TextView usbStatusBtnText, RelativeLayout vMainPreviewAlbum, View vMainStatusDivideLine,
      View vMainTopBg) {
    // The parent must be set up first, as Java requires; it keeps the root view and component that
    // later rebinds and the static bind path rely on.
    super(_bindingComponent, _root, _localFieldCount);
    this.aiPickStatistics = aiPickStatistics;
    this.btnMore = btnMore;
    this.cameraModel = cameraModel;
    this.cameraStatusBtn = cameraStatusBtn;
    this.cameraStatusBtnText = cameraStatusBtnText;
    this.cardIcon = cardIcon;
    this.cardSelect = cardSelect;
    this.cardSelectBtn = cardSelectBtn;
    this.cftvUploadCategoryTag = cftvUploadCategoryTag;
    this.clAiPickStaticShowDetail = clAiPickStaticShowDetail;
    this.clAllCached = clAllCached;
    this.clAllCachedDetail = clAllCachedDetail;
    this.clMainStatusSyncMode = clMainStatusSyncMode;
    this.clUploadCategorySelector = clUploadCategorySelector;
    this.closeCloudStorageTips = closeCloudStorageTips;
    this.cloudStorageTips = cloudStorageTips;
    this.connectProtocol = connectProtocol;
    this.cpvMainCurrentImageProgress = cpvMainCurrentImageProgress;
    this.currentUploadImgUrl = currentUploadImgUrl;
    this.emptyView = emptyView;
    this.errorConnectLayout = errorConnectLayout;
    this.errorConnectLayoutImg = errorConnectLayoutImg;
    this.ftvCacheAllMoreIcon = ftvCacheAllMoreIcon;
    this.ftvMainAiPickStatisticsIcon = ftvMainAiPickStatisticsIcon;
    this.ftvMainPreviewAlbum = ftvMainPreviewAlbum;
    this.ftvMainStatusSyncMode = ftvMainStatusSyncMode;
    this.imageListVerticalSeekBar = imageListVerticalSeekBar;
    this.imageListVerticalSeekBarId = imageListVerticalSeekBarId;
    this.ivErrorConnectLayoutQrcode = ivErrorConnectLayoutQrcode;
    this.ivNotConnectServiceQrcode = ivNotConnectServiceQrcode;
    this.llMainTitleBar = llMainTitleBar;
    this.loadingImg = loadingImg;
    this.loadingLayout = loadingLayout;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
    this.mainAlbumName = mainAlbumName;
    this.mainUserInfo = mainUserInfo;
    this.mainUserTel = mainUserTel;
    this.modeSelect = modeSelect;
    this.modeSelectBtn = modeSelectBtn;
    this.modeSelectBtnArrow = modeSelectBtnArrow;
    this.navigationBtn = navigationBtn;
    this.notConnectLayout = notConnectLayout;
    this.notConnectLayoutImg = notConnectLayoutImg;
    this.notConnectStatusDescText = notConnectStatusDescText;
    this.notConnectStatusTitleText = notConnectStatusTitleText;
    this.onekeyBtn = onekeyBtn;
    this.recyclerView = recyclerView;
    this.recyclerViewStyle = recyclerViewStyle;
    this.sizeSelect = sizeSelect;
    this.sizeSelectBtn = sizeSelectBtn;
    this.tipsContent = tipsContent;
    this.tvAiPickStatisticsText = tvAiPickStatisticsText;
    this.tvAllCached = tvAllCached;
    this.tvLoadCachedImages = tvLoadCachedImages;
    this.tvMainCurrentImageName = tvMainCurrentImageName;
    this.tvMainCurrentImageProgress = tvMainCurrentImageProgress;
    this.tvMainCurrentNetworkSpeed = tvMainCurrentNetworkSpeed;
    this.tvMainStatusSyncMode = tvMainStatusSyncMode;
    this.tvNotConnectHelper = tvNotConnectHelper;
    this.tvNotConnectText = tvNotConnectText;
    this.tvSelectedUploadCategory = tvSelectedUploadCategory;
    this.tvUploadCategoryTitle = tvUploadCategoryTitle;
    this.tvUploadCategoryTitleDivider = tvUploadCategoryTitleDivider;
    this.uploadTabLayout = uploadTabLayout;
    this.usbStatusBtn = usbStatusBtn;
    this.usbStatusBtnText = usbStatusBtnText;
    this.vMainPreviewAlbum = vMainPreviewAlbum;
    this.vMainStatusDivideLine = vMainStatusDivideLine;
    this.vMainTopBg = vMainTopBg;
  }

  /**
   * Left to the subclass, which decides whether storing a new view model also schedules a rebind.
   */
  public abstract void setVm(@Nullable MainViewModel vm);

  /**
   * Returns the value last stored by setVm, or null if none has been set yet or null was passed.
   */
  @Nullable
  public MainViewModel getVm() {
    return mVm;
  }

  /**
   * Uses the process-wide default binding component. The root parent supplies layout parameters
   * for the inflated tree, and with attachToRoot true the tree is also added to root, as in
   * LayoutInflater.inflate.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload taking an explicit component; inflateInternal inflates R.layout.activity_main and
   * returns the binding built for that layout.
   */
  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the tree is attached nowhere and the XML root's layout
   * attributes are not turned into LayoutParams. This suits setContentView, which supplies its own
   * parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with attachToRoot false, since a true flag would have no parent to
    // attach to.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from activity_main, such as one from a plain LayoutInflater
   * call, using the default component.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind finds the binding for this layout id and view; the cast
    // assumes that layout id maps to this class.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
