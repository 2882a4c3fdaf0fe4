/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixvebex.android.godson.core.utils;

class ApplicationUtil {
}
