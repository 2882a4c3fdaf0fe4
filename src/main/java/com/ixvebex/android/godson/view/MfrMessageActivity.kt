/*
 * Plain class holding only a private tag constant, no behaviour.
 */
package com.ixvebex.android.godson.view

class MfrMessageActivity {

    companion object {
        private const val TAG = "MfrMessageActivity"
    }
}
