package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil starts from: the app module's mapper and, through
 * its collectDependencies, those of core_business, app_base, bindingadapterx and the adapters library.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.ixvebex.android.godson.DataBinderMapperImpl());
  }
}
