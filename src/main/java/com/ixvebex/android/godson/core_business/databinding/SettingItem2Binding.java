/*
 * Declares typed view handles and two bindable variables for the setting_item_2 layout, leaving
 * setItem and setItemControl to the implementing class. Callers get an instance from inflate,
 * which inflates the layout and builds the binding in one step, or from bind, which wraps a view
 * already inflated from that layout. The overloads without a component argument pass
 * DataBindingUtil's default component. getItem and getItemControl return whatever the last setter
 * stored.
 */
package com.ixvebex.android.godson.core_business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvebex.android.godson.core_business.R;
import com.ixvebex.android.godson.core_business.view.item.SettingItem;
import com.ixvebex.android.godson.core_business.view.item.SettingItemData;

public abstract class SettingItem2Binding extends ViewDataBinding {
    @NonNull
    public final LinearLayout settingItemContent;

    @NonNull
    public final TextView settingItemContentIntro;

    @NonNull
    public final TextView settingItemContentSize;

    @NonNull
    public final TextView settingItemLine;

    /**
     * Holds the row's data; the implementation reads its intro, selected state and name when
     * binding.
     */
    @Bindable
    protected SettingItem mItem;

    /**
     * Holds the control object; the implementation stores it but derives no view value from it.
     */
    @Bindable
    protected SettingItemData mItemControl;

    /**
     * Takes views already located by the implementing class in the order content, intro, size,
     * line. _localFieldCount is how many observable fields the subclass watches.
     */
    protected SettingItem2Binding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout settingItemContent,
        TextView settingItemContentIntro,
        TextView settingItemContentSize,
        TextView settingItemLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.settingItemContent = settingItemContent;
        this.settingItemContentIntro = settingItemContentIntro;
        this.settingItemContentSize = settingItemContentSize;
        this.settingItemLine = settingItemLine;
    }

    public abstract void setItem(@Nullable SettingItem item);

    @Nullable
    public SettingItem getItem() {
        return mItem;
    }

    public abstract void setItemControl(@Nullable SettingItemData itemControl);

    @Nullable
    public SettingItemData getItemControl() {
        return mItemControl;
    }

    @NonNull
    public static SettingItem2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static SettingItem2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.setting_item_2 and adds it to root when attachToRoot is true;
        // otherwise root only supplies layout parameters. It returns the binding tied to the
        // inflated view.
        return ViewDataBinding.<SettingItem2Binding>inflateInternal(inflater, R.layout.setting_item_2, root, attachToRoot, component);
    }

    @NonNull
    public static SettingItem2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static SettingItem2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Passing a null parent and false creates the view on its own, without parent layout
        // parameters, so the caller must add it to a hierarchy.
        return ViewDataBinding.<SettingItem2Binding>inflateInternal(inflater, R.layout.setting_item_2, null, false, component);
    }

    @NonNull
    public static SettingItem2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static SettingItem2Binding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from R.layout.setting_item_2, because that
        // layout id decides which binding class is built.
        return (SettingItem2Binding)bind(component, view, R.layout.setting_item_2);
    }
}
