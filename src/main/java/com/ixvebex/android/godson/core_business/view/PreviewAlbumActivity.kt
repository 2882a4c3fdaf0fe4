/*
 * Shows a web album page inside a WebView. The album id and name come from intent extras: the id
 * builds the page URL under the configured web base, and the name becomes the toolbar title.
 * WebView settings enable JavaScript, zoom, DOM storage and fit-to-screen layout before the page
 * loads. A WebViewClient keeps every link the page follows inside the same WebView.
 */
package com.ixvebex.android.godson.core_business.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.godson.core_business.R

class PreviewAlbumActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private var titleBar: Toolbar? = null
    private var titleBarText: TextView? = null

    companion object {
        private val TAG = PreviewAlbumActivity::class.java.simpleName
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_album)

        webView = findViewById(R.id.album_webView)
        titleBar = findViewById(R.id.album_title_bar)
        titleBarText = findViewById(R.id.album_title_bar_text)

        // A missing extra defaults to 0, giving an "/album/0?source=app" URL.
        val albumId: Long = intent.getLongExtra("albumId", 0L)
        // For albumId 12 this gives the web base URL followed by "/album/12?source=app".
        val url = AppConfig.getWebUrl()+"/album/" +albumId + "?source=app"

        // Falls back to the error string when no album name is passed.
        titleBarText?.text = intent.getStringExtra("albumName") ?: getString(R.string.error_album_data)
        titleBar?.setNavigationOnClickListener {
            finish()
        }

        Log.i(TAG, "预览相册：$url")
        val setting: WebSettings = webView.settings
        setting.javaScriptEnabled = true  //支持js
        setting.useWideViewPort = true  //将图片调整到适应webView的大小
        setting.loadWithOverviewMode = true // 缩放至屏幕的大小
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.allowFileAccess=  true
        setting.setSupportZoom(true)  //支持缩放
        setting.builtInZoomControls = true //支持缩放

        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        setting.domStorageEnabled = true
        setting.loadsImagesAutomatically = true
        // Lets page media start without a tap.
        setting.mediaPlaybackRequiresUserGesture = false
        // Lays the content out as a single column.
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.loadUrl(url)
        webView.webViewClient = object : WebViewClient() {
            // Loads each requested URL in this WebView and returns true, so navigation never
            // leaves the activity; a null request loads nothing but still returns true.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.let {
                    webView.loadUrl(it.url.toString())
                }

                return true

            }
        }

    }
}
