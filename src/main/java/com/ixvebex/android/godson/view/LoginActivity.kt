/*
 * Bare activity whose onCreate only calls the superclass. finishActivity lets callers close it,
 * and a repository object is created with each instance.
 */
package com.ixvebex.android.godson.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest

class LoginActivity : AppCompatActivity() {

    private val repository = HTTPRequest()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun finishActivity() {
        finish()
    }

    companion object {

        val TAG = "LoginActivity"
    }
}
