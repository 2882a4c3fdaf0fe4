/*
 * Turns an inflated layout's root view into the matching binding object for this module, and
 * answers the reverse lookups the data binding library asks for. A layout resource id is first
 * translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local id, which selects a switch case.
 * That case checks the root view's tag string before constructing the binding. The same tag
 * strings are the keys of InnerLayoutIdLookup, so getLayoutId and getDataBinder agree on which tag
 * belongs to which layout. Binding variable ids are turned back into names through InnerBrLookup,
 * whose numbers mirror BR, and layouts of other modules are left to the mappers returned by
 * collectDependencies.
 */
package com.ixvebex.android.godson.core_business;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.databinding.ActivityBasicSettingBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityCameraBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityFeedbackBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityFirstPageBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityPhoneBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityPreviewAlbumBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivitySettingBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivitySettingReadBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivitySuitableBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.ActivityUploadFilmBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.AsdBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.CameraItemBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.DialogCategorySelectorBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.DialogSettingLayoutBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.DialogSyncModeDiffBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.FragmentSuitableBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.LayoutDialogCategorySelectorItemBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.LayoutSettingDialogCardBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.LayoutSettingDialogModeBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.LayoutSettingDialogSizeBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.LayoutSettingDialogTypeBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.PhoneItemBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.SettingItem2BindingImpl;
import com.ixvebex.android.godson.core_business.databinding.SettingItemBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.UploadImageListOneColumnItemBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.UploadImageListThreeColumnsItemBindingImpl;
import com.ixvebex.android.godson.core_business.databinding.UploadImageListTwoColumnsItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every table is static and filled once, so one instance can serve every
 * lookup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 and run to 28 without gaps; 0 is kept free because SparseIntArray.get
   * returns 0 for a key it does not hold, which getDataBinder reads as "not a layout of this
   * module".
   */
  private static final int LAYOUT_ACTIVITYBASICSETTING = 1;

  private static final int LAYOUT_ACTIVITYCAMERA = 2;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 3;

  private static final int LAYOUT_ACTIVITYFIRSTPAGE = 4;

  private static final int LAYOUT_ACTIVITYMAIN = 5;

  private static final int LAYOUT_ACTIVITYPHONE = 6;

  private static final int LAYOUT_ACTIVITYPREVIEWALBUM = 7;

  private static final int LAYOUT_ACTIVITYSETTING = 8;

  private static final int LAYOUT_ACTIVITYSETTINGREAD = 9;

  private static final int LAYOUT_ACTIVITYSUITABLE = 10;

  private static final int LAYOUT_ACTIVITYUPLOADFILM = 11;

  private static final int LAYOUT_ASD = 12;

  private static final int LAYOUT_CAMERAITEM = 13;

  private static final int LAYOUT_DIALOGCATEGORYSELECTOR = 14;

  private static final int LAYOUT_DIALOGSETTINGLAYOUT = 15;

  private static final int LAYOUT_DIALOGSYNCMODEDIFF = 16;

  private static final int LAYOUT_FRAGMENTSUITABLE = 17;

  private static final int LAYOUT_LAYOUTDIALOGCATEGORYSELECTORITEM = 18;

  private static final int LAYOUT_LAYOUTSETTINGDIALOGCARD = 19;

  private static final int LAYOUT_LAYOUTSETTINGDIALOGMODE = 20;

  private static final int LAYOUT_LAYOUTSETTINGDIALOGSIZE = 21;

  private static final int LAYOUT_LAYOUTSETTINGDIALOGTYPE = 22;

  private static final int LAYOUT_PHONEITEM = 23;

  private static final int LAYOUT_SETTINGITEM = 24;

  private static final int LAYOUT_SETTINGITEM2 = 25;

  private static final int LAYOUT_UPLOADIMAGELISTONECOLUMNITEM = 26;

  private static final int LAYOUT_UPLOADIMAGELISTTHREECOLUMNSITEM = 27;

  private static final int LAYOUT_UPLOADIMAGELISTTWOCOLUMNSITEM = 28;

  /**
   * Maps an R.layout resource id to its local id and is sized for the 28 layouts put into it
   * below; a layout given a switch case but not added here makes getDataBinder return null for it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(28);

  static {
    // Example: R.layout.activity_camera is stored with value 2, so getDataBinder lands on case
    // LAYOUT_ACTIVITYCAMERA for that resource id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_basic_setting, LAYOUT_ACTIVITYBASICSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_camera, LAYOUT_ACTIVITYCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_first_page, LAYOUT_ACTIVITYFIRSTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_phone, LAYOUT_ACTIVITYPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_preview_album, LAYOUT_ACTIVITYPREVIEWALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_read, LAYOUT_ACTIVITYSETTINGREAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_suitable, LAYOUT_ACTIVITYSUITABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upload_film, LAYOUT_ACTIVITYUPLOADFILM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.asd, LAYOUT_ASD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_item, LAYOUT_CAMERAITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_category_selector, LAYOUT_DIALOGCATEGORYSELECTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_setting_layout, LAYOUT_DIALOGSETTINGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_sync_mode_diff, LAYOUT_DIALOGSYNCMODEDIFF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_suitable, LAYOUT_FRAGMENTSUITABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_dialog_category_selector_item, LAYOUT_LAYOUTDIALOGCATEGORYSELECTORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_dialog_card, LAYOUT_LAYOUTSETTINGDIALOGCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_dialog_mode, LAYOUT_LAYOUTSETTINGDIALOGMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_dialog_size, LAYOUT_LAYOUTSETTINGDIALOGSIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_setting_dialog_type, LAYOUT_LAYOUTSETTINGDIALOGTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_item, LAYOUT_PHONEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_item, LAYOUT_SETTINGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_item_2, LAYOUT_SETTINGITEM2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upload_image_list_one_column_item, LAYOUT_UPLOADIMAGELISTONECOLUMNITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upload_image_list_three_columns_item, LAYOUT_UPLOADIMAGELISTTHREECOLUMNSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upload_image_list_two_columns_item, LAYOUT_UPLOADIMAGELISTTWOCOLUMNSITEM);
  }

  /**
   * Returns the binding for a single root view, or null when layoutId is not one of this module's
   * layouts. The view must carry the tag string naming its layout: a missing tag raises
   * RuntimeException and a tag of another layout raises IllegalArgumentException, so a view
   * inflated from one layout is never bound with another layout's binding class.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here, which skips straight to the null return so the caller can
    // try another mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to belong here, so views of other modules'
      // layouts are never checked by this method.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares with String.equals, which returns false for a tag that is not a String,
      // so such a tag falls through to that case's throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBASICSETTING: {
          // Worked case: for R.layout.activity_basic_setting the local id is 1, and only a tag
          // equal to "layout/activity_basic_setting_0" builds ActivityBasicSettingBindingImpl; any
          // other tag value is echoed in the exception message.
          if ("layout/activity_basic_setting_0".equals(tag)) {
            return new ActivityBasicSettingBindingImpl(component, view);
          }
          // Throwing instead of returning null means a mis-tagged view fails here rather than
          // being treated as an unknown layout, and the message shows the tag actually found.
          throw new IllegalArgumentException("The tag for activity_basic_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAMERA: {
          if ("layout/activity_camera_0".equals(tag)) {
            return new ActivityCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new ActivityFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFIRSTPAGE: {
          if ("layout/activity_first_page_0".equals(tag)) {
            return new ActivityFirstPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_first_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPHONE: {
          if ("layout/activity_phone_0".equals(tag)) {
            return new ActivityPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPREVIEWALBUM: {
          if ("layout/activity_preview_album_0".equals(tag)) {
            return new ActivityPreviewAlbumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_preview_album is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGREAD: {
          if ("layout/activity_setting_read_0".equals(tag)) {
            return new ActivitySettingReadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_read is invalid. Received: " + tag);
        }
        // activity_suitable and fragment_suitable are separate layouts with separate local ids (10
        // and 17) and separate tag strings.
        case  LAYOUT_ACTIVITYSUITABLE: {
          if ("layout/activity_suitable_0".equals(tag)) {
            return new ActivitySuitableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_suitable is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPLOADFILM: {
          if ("layout/activity_upload_film_0".equals(tag)) {
            return new ActivityUploadFilmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_upload_film is invalid. Received: " + tag);
        }
        case  LAYOUT_ASD: {
          if ("layout/asd_0".equals(tag)) {
            return new AsdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for asd is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAITEM: {
          if ("layout/camera_item_0".equals(tag)) {
            return new CameraItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCATEGORYSELECTOR: {
          if ("layout/dialog_category_selector_0".equals(tag)) {
            return new DialogCategorySelectorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_category_selector is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSETTINGLAYOUT: {
          if ("layout/dialog_setting_layout_0".equals(tag)) {
            return new DialogSettingLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_setting_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSYNCMODEDIFF: {
          if ("layout/dialog_sync_mode_diff_0".equals(tag)) {
            return new DialogSyncModeDiffBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sync_mode_diff is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUITABLE: {
          if ("layout/fragment_suitable_0".equals(tag)) {
            return new FragmentSuitableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_suitable is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDIALOGCATEGORYSELECTORITEM: {
          if ("layout/layout_dialog_category_selector_item_0".equals(tag)) {
            return new LayoutDialogCategorySelectorItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_dialog_category_selector_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGDIALOGCARD: {
          if ("layout/layout_setting_dialog_card_0".equals(tag)) {
            return new LayoutSettingDialogCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_dialog_card is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGDIALOGMODE: {
          if ("layout/layout_setting_dialog_mode_0".equals(tag)) {
            return new LayoutSettingDialogModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_dialog_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGDIALOGSIZE: {
          if ("layout/layout_setting_dialog_size_0".equals(tag)) {
            return new LayoutSettingDialogSizeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_dialog_size is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGDIALOGTYPE: {
          if ("layout/layout_setting_dialog_type_0".equals(tag)) {
            return new LayoutSettingDialogTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_dialog_type is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEITEM: {
          if ("layout/phone_item_0".equals(tag)) {
            return new PhoneItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for phone_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGITEM: {
          if ("layout/setting_item_0".equals(tag)) {
            return new SettingItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_item is invalid. Received: " + tag);
        }
        // setting_item and setting_item_2 are distinct layouts whose tags differ only in the "_2"
        // part, so each tag is matched in full, not by prefix.
        case  LAYOUT_SETTINGITEM2: {
          if ("layout/setting_item_2_0".equals(tag)) {
            return new SettingItem2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_item_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_UPLOADIMAGELISTONECOLUMNITEM: {
          if ("layout/upload_image_list_one_column_item_0".equals(tag)) {
            return new UploadImageListOneColumnItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upload_image_list_one_column_item is invalid. Received: " + tag);
        }
        case  LAYOUT_UPLOADIMAGELISTTHREECOLUMNSITEM: {
          if ("layout/upload_image_list_three_columns_item_0".equals(tag)) {
            return new UploadImageListThreeColumnsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upload_image_list_three_columns_item is invalid. Received: " + tag);
        }
        // Last case; the switch has no default, since the lookup only yields 1 to 28 and each of
        // those has a case.
        case  LAYOUT_UPLOADIMAGELISTTWOCOLUMNSITEM: {
          if ("layout/upload_image_list_two_columns_item_0".equals(tag)) {
            return new UploadImageListTwoColumnsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upload_image_list_two_columns_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, because every case either
    // returns or throws.
    return null;
  }

  /**
   * Variant taking several root views; only the tag of views[0] is read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so reading views[0] below cannot go
    // out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose first view has no tag still throws here, before the switch is
      // reached.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for every layout id this method ends in the null return below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view's tag string to its R.layout id; null or an unrecognised tag gives
   * 0. Example: "layout/phone_item_0" gives R.layout.phone_item, while "layout/phone_item" without
   * the suffix gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The boxed value is null for a missing key, hence the check before unboxing, which would
    // otherwise throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for a binding id, such as 5 giving "presenter"; an id outside 0 to 6
   * gives null because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list on each call holding the mappers of three other modules, so their layouts
   * and variable ids can be resolved as well; the capacity 3 matches the entries added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixvebex.android.app_base.DataBinderMapperImpl());
    result.add(new io.dradevo.bindingadapterx.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is filled only on first use, when Java initialises the
   * class. Its keys must stay equal to the BR constants, or convertBrIdToString names the wrong
   * variable.
   */
  private static class InnerBrLookup {
    /**
     * Sized for the seven ids 0 to 6 put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "imgDetail");
      sKeys.put(2, "item");
      sKeys.put(3, "itemClick");
      sKeys.put(4, "itemControl");
      sKeys.put(5, "presenter");
      sKeys.put(6, "vm");
    }
  }

  /**
   * Maps a tag string to its R.layout id, the inverse of what the switch in getDataBinder checks;
   * each key must equal the string compared in the matching case, or getLayoutId and getDataBinder
   * disagree.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 28 matches the number of tags put below, one per layout in the switch.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(28);

    static {
      // Each key is the layout name with "layout/" in front and "_0" after it, the same form every
      // switch case compares against.
      sKeys.put("layout/activity_basic_setting_0", R.layout.activity_basic_setting);
      sKeys.put("layout/activity_camera_0", R.layout.activity_camera);
      sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
      sKeys.put("layout/activity_first_page_0", R.layout.activity_first_page);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_phone_0", R.layout.activity_phone);
      sKeys.put("layout/activity_preview_album_0", R.layout.activity_preview_album);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_setting_read_0", R.layout.activity_setting_read);
      sKeys.put("layout/activity_suitable_0", R.layout.activity_suitable);
      sKeys.put("layout/activity_upload_film_0", R.layout.activity_upload_film);
      sKeys.put("layout/asd_0", R.layout.asd);
      sKeys.put("layout/camera_item_0", R.layout.camera_item);
      sKeys.put("layout/dialog_category_selector_0", R.layout.dialog_category_selector);
      sKeys.put("layout/dialog_setting_layout_0", R.layout.dialog_setting_layout);
      sKeys.put("layout/dialog_sync_mode_diff_0", R.layout.dialog_sync_mode_diff);
      sKeys.put("layout/fragment_suitable_0", R.layout.fragment_suitable);
      sKeys.put("layout/layout_dialog_category_selector_item_0", R.layout.layout_dialog_category_selector_item);
      sKeys.put("layout/layout_setting_dialog_card_0", R.layout.layout_setting_dialog_card);
      sKeys.put("layout/layout_setting_dialog_mode_0", R.layout.layout_setting_dialog_mode);
      sKeys.put("layout/layout_setting_dialog_size_0", R.layout.layout_setting_dialog_size);
      sKeys.put("layout/layout_setting_dialog_type_0", R.layout.layout_setting_dialog_type);
      sKeys.put("layout/phone_item_0", R.layout.phone_item);
      sKeys.put("layout/setting_item_0", R.layout.setting_item);
      sKeys.put("layout/setting_item_2_0", R.layout.setting_item_2);
      sKeys.put("layout/upload_image_list_one_column_item_0", R.layout.upload_image_list_one_column_item);
      sKeys.put("layout/upload_image_list_three_columns_item_0", R.layout.upload_image_list_three_columns_item);
      sKeys.put("layout/upload_image_list_two_columns_item_0", R.layout.upload_image_list_two_columns_item);
    }
  }
}
