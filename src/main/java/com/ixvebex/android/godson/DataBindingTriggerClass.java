/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvebex.android.godson;

public class DataBindingTriggerClass {
}
