/*
 * Shows a help page in a WebView and picks the page from the launching intent and the running app.
 * onCreate sets up the toolbar, the WebView settings and a client that keeps every link inside the
 * same view. onResume sets the title each time; on its first call only, it builds the URL from a
 * per-app base and a topic path, reports the opening through LogConfig and loads the page.
 */
package com.ixvebex.android.godson.core_business.view

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

class HelpActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private var pageLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_web_view)
        webView = findViewById(R.id.help_webView)

        findViewById<Toolbar>(R.id.help_title_bar).apply {
            setNavigationOnClickListener { finish() }
        }

        webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            allowContentAccess = false
            domStorageEnabled = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gets default handling; any other link loads in this WebView, and
                // returning true stops the default load.
                if (request == null) return false
                webView.loadUrl(request.url.toString())
                return true
            }
        }
    }


    /**
     * The page is loaded on the first resume only, so navigation is kept when the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        var title: String? = intent?.getStringExtra("title")
        // The title comes from the "title" extra, or the help center root string when that extra
        // is missing or blank.
        if(title.isNullOrBlank()) title = getString(R.string.help_center_root)
        findViewById<TextView>(R.id.tv_title_bar)?.apply {
            text = title
        }

        if (pageLoaded) return
        var topicUrlPart: String? = intent?.getStringExtra("topic")
        // Without a "topic" extra, the help center root path for the running app is used.
        if(topicUrlPart.isNullOrBlank()) topicUrlPart = when(AppConfig.app){
            App.Godson -> HelpTopicEnum.HelpCenterRoot.topicPath
            App.Piufoto -> HelpTopicEnum.HelpCenterRoot.piufotoTopicPath!!
        }

        LogConfig.reportLater(
            UMengEventEnum.MANUAL_OPENED,
            mapOf(LogName.help_topic.name to topicUrlPart)
        )

        val urlBase = when(AppConfig.app){
            App.Godson -> "http://faq.example/"
            App.Piufoto -> ""
        }

        // The URL is the base plus the topic; for Piufoto the base is empty, so the topic path is
        // the whole URL.
        webView.loadUrl(urlBase + topicUrlPart)
        pageLoaded = true
    }

}
