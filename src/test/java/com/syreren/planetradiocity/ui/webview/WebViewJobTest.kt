/*
 * Follows the app's start to the GDPR screen, taps the last link in its consent text and checks
 * ActivityWebView: its title, the URL it loads, how the spinner and WebView swap as the page-load
 * callbacks arrive, and that its back button closes it.
 */
package com.syreren.planetradiocity.ui.webview

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.common.ActivityGDPR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebViewJobTest {

    @Test
    fun showsTheTitleLoadsTheBackendsPageAndBackClosesIt() {
        AppFlow.startApp()
        val gdpr = AppFlow.follow(ActivityGDPR::class.java)
        val consent = gdpr.findViewById<TextView>(R.id.tvGDPR)
        val spanned = consent.text as Spanned
        // The clickable span that starts latest in the text is taken as the cookie policy link;
        // the !! fails the test when the text has no clickable spans at all.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java).maxByOrNull { spanned.getSpanStart(it) }!!.onClick(consent)

        val page = AppFlow.follow(ActivityWebView::class.java)
        val url = Host.backend.baseUrl + "cookiepolicy"
        assertEquals("Cookie Policy", page.findViewById<TextView>(R.id.tvScreenTitleWebView).text.toString())
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Fetches the same URL over HTTP, because the shadowed WebView only records the URL it was
        // given and never shows the page.
        assertTrue(URL(url).readText().contains("<title>Cookie Policy</title>"))
        val spinner = page.findViewById<ProgressBar>(R.id.progressHome)
        // The spinner is showing before any page callback has arrived.
        assertEquals(View.VISIBLE, spinner.visibility)
        // What the WebView reports to its client as it loads the page: started, then finished.
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, url, null)
        assertEquals(View.GONE, web.visibility)
        client.onPageFinished(web, url)
        assertEquals(View.GONE, spinner.visibility)
        assertEquals(View.VISIBLE, web.visibility)

        page.findViewById<ImageView>(R.id.imgBackWebView).performClick()
        // Back finishes the activity at once rather than stepping back through the WebView's
        // history.
        assertTrue(page.isFinishing)
    }
}
