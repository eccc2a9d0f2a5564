/*
 * Shows one web page whose address and heading arrive as intent extras, with a progress spinner
 * standing in for the page while it loads. onCreate reads the extras, installs the inner client,
 * enables pinch zoom without on-screen buttons and starts the load. The client then swaps
 * visibility between the spinner and the WebView on each page start, link and finish, so the page
 * appears only after loading ends.
 */
package com.syreren.planetradiocity.ui.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.base.BaseActivity

class ActivityWebView() : BaseActivity() {

    private var homeResp: MutableMap<String, String>? = null
    private var url = ""
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // With extras present, a missing "webpage_url" or "webpage_title" key makes the !! throw;
        // with no extras, both fields keep their empty defaults.
        if (intent?.extras != null) {
            url = intent?.extras?.getString("webpage_url")!!
            title = intent?.extras?.getString("webpage_title")!!
        }

        val spinnerProgress = findViewById<ProgressBar>(R.id.progressHome)
        spinnerProgress.setVisibility(View.VISIBLE)
        findViewById<WebView>(R.id.webView).webViewClient = myWebClient()

        var webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false


        findViewById<WebView>(R.id.webView).loadUrl(url)

        val txtTitle = findViewById<TextView>(R.id.tvScreenTitleWebView)
        txtTitle.setText(title)

        val imgBack = findViewById<ImageView>(R.id.imgBackWebView)
        imgBack.setOnClickListener {
            finish()

        }
    }


    inner class myWebClient : WebViewClient() {

        /**
         * Returning true after loading the link in the same view keeps navigation inside this
         * screen; the WebView stays hidden until onPageFinished shows it again.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val spinnerProgress = findViewById<ProgressBar>(R.id.progressHome)
            spinnerProgress.setVisibility(View.VISIBLE)
            findViewById<WebView>(R.id.webView).setVisibility(View.GONE)

            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            val spinnerProgress = findViewById<ProgressBar>(R.id.progressHome)
            spinnerProgress.setVisibility(View.GONE)
            findViewById<WebView>(R.id.webView).setVisibility(View.VISIBLE)

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val spinnerProgress = findViewById<ProgressBar>(R.id.progressHome)
            spinnerProgress.setVisibility(View.VISIBLE)
            findViewById<WebView>(R.id.webView).setVisibility(View.GONE)

        }
    }

}
