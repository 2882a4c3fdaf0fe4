/*
 * The data binding runtime hands this mapper a layout resource id and an inflated root view.
 * getDataBinder turns the resource id into a local constant and, once the root's tag matches,
 * builds a LayoutHolderBindingImpl. getLayoutId runs the other way, from tag to resource id, and
 * convertBrIdToString names variable ids. Lookups it cannot answer give null or 0, and
 * collectDependencies adds the base adapters mapper so the runtime consults that one as well.
 */
package io.dradevo.bindingadapterx;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.dradevo.bindingadapterx.databinding.LayoutHolderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this library's one layout, layout_holder, to its binding, and its BR ids 0 to 6 to names.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_LAYOUTHOLDER = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.dradevo.bindingadapterx.R.layout.layout_holder, LAYOUT_LAYOUTHOLDER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so a layout from elsewhere skips the block
    // and gets null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTHOLDER: {
          // The tag written on the root at build time must be exactly this string; any other tag
          // throws rather than binding the wrong layout.
          if ("layout/layout_holder_0".equals(tag)) {
            return new LayoutHolderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_holder is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // layout_holder has a single root, so no multi-view binding exists here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This is the reverse of the static table: "layout/layout_holder_0" gives
    // R.layout.layout_holder, and any other tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 6 give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested static holder is initialised only on first use, so each table is built the first time
   * it is asked for.
   */
  private static class InnerBrLookup {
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

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/layout_holder_0", io.dradevo.bindingadapterx.R.layout.layout_holder);
    }
  }
}
