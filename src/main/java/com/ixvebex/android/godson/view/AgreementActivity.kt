package com.ixvebex.android.godson.view

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * The user agreement and privacy policy, opened by the Flutter route "AgreementActivity" and by the
 * agreement link of FirstActivity's wake-up login dialog.
 */
class AgreementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(AGREEMENT_URL)
    }

    companion object {
        /** The same page as the one-tap login's privacy link (AutoNumberLogin). */
        const val AGREEMENT_URL = "https://h.example/agreement/flash-wizard-user-agreement-and-privacy-policy.html"
    }
}
