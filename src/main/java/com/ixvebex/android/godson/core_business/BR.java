/*
 * Integer ids for binding variables; InnerBrLookup in DataBinderMapperImpl maps each of these
 * numbers back to its variable name.
 */
package com.ixvebex.android.godson.core_business;

public class BR {
  public static final int _all = 0;

  public static final int imgDetail = 1;

  public static final int item = 2;

  public static final int itemClick = 3;

  public static final int itemControl = 4;

  public static final int presenter = 5;

  public static final int vm = 6;
}
