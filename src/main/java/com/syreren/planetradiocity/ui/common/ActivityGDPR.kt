/*
 * Shows the consent screen. onCreate builds a label-to-URL map from the cached home response in
 * DataConstant.home. When that map exists, it renders the consent message with two red clickable
 * links, one for the privacy policy and one for the cookie policy, each opening ActivityWebView
 * with the base URL joined to the matching map entry. Pressing the accept button subscribes to
 * notifications, stores "1" under DataConstant.KEY_GDPR, starts ActivityLogin and finishes this
 * activity. If the home data or its item list is null, the map stays uninitialized and the text
 * view keeps whatever the layout gives it.
 */
package com.syreren.planetradiocity.ui.common

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

class ActivityGDPR : AppCompatActivity() {
    private var prefrenceHelper: PrefrenceHelper? = null
    /**
     * Maps each item's label to its media_url; assigned only when both DataConstant.home and its
     * home_item list are non-null, so every read must first check isInitialized, as onCreate does.
     */
    private lateinit var homeResp: Map<String, String>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)
        if (DataConstant.home != null) {
            if (DataConstant.home!!.home_item != null) {
                // toMap keeps the last item when two items share a label.
                homeResp = DataConstant.home!!.home_item!!.map { it.label to it.media_url }.toMap()
            }
        }
        prefrenceHelper = PrefrenceHelper(this)
        if (::homeResp.isInitialized) {
            // A missing "privacy" or "cookiepolicy" key makes the lookup return null, and Kotlin
            // string concatenation then appends the text "null" to the base URL.
            var strPrivacyUrl = DataConstant.home!!.base_url + homeResp.get("privacy")
            var strCookiesUrl =
                DataConstant.home!!.base_url + homeResp.get("cookiepolicy")
            // The leading space in " Privacy Policy" separates it from the message, because
            // singleTextView appends the pieces with no separator of its own.
            singleTextView(
                findViewById<AppCompatTextView>(R.id.tvGDPR),
                resources.getString(R.string.gdpr_message),
                " Privacy Policy",
                "Cookie Policy",
                strPrivacyUrl,
                strCookiesUrl
            )
        }
        findViewById<AppCompatButton>(R.id.btnAcceptGDPR).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                Utils.subscribeforNotification(this@ActivityGDPR)
                // Notification subscription is requested before the consent flag is written; the
                // flag is stored as the string "1".
                prefrenceHelper?.savePreferencesString(DataConstant.KEY_GDPR, "1")

                startActivity(Intent(this@ActivityGDPR, ActivityLogin::class.java));
                // Finishing here drops the consent screen from the back stack, so pressing back in
                // the login screen does not return to it.
                finish()

            }
        })
    }


    /**
     * Builds the text message + privacy text + " & " + cookie text and puts a ClickableSpan on
     * each link text. Each span's range is taken right after its text is appended, running from
     * length minus the text's length to length. For example, a 40-character message followed by "
     * Privacy Policy" (15 characters) gives the range 40 to 55.
     */
    private fun singleTextView(
        textView: TextView,
        strGDPR: String,
        strPrivacy: String,
        strCookies: String,
        strPrivacyUrl: String,
        strCookieUrl: String
    ) {
        var spannableStringBuilder = SpannableStringBuilder()

        spannableStringBuilder.append(strGDPR)

        spannableStringBuilder.append(strPrivacy)
        val urlSpans = spannableStringBuilder.getSpans(
            spannableStringBuilder.length - strPrivacy.length,
            spannableStringBuilder.length,
            URLSpan::class.java
        )
        spannableStringBuilder.removeSpan(urlSpans)
        spannableStringBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    try {
                        val intent = Intent(this@ActivityGDPR, ActivityWebView::class.java)
                        intent.putExtra("webpage_url", strPrivacyUrl)
                        intent.putExtra("webpage_title", strPrivacy)
                        startActivity(intent)

                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }

                // Both links draw in red without an underline, overriding the default link
                // styling.
                override fun updateDrawState(ds: TextPaint) {
                    ds.setColor(Color.RED)
                    ds.setUnderlineText(false)
                }
            },
            spannableStringBuilder.length - strPrivacy.length, spannableStringBuilder.length, 0
        )
        spannableStringBuilder.append(" & ")


        spannableStringBuilder.append(strCookies)
        spannableStringBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    try {
                        val intent = Intent(this@ActivityGDPR, ActivityWebView::class.java)
                        intent.putExtra("webpage_url", strCookieUrl)
                        intent.putExtra("webpage_title", strCookies)
                        startActivity(intent)
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.setColor(Color.RED)
                    ds.setUnderlineText(false)
                }
            },
            spannableStringBuilder.length - strCookies.length, spannableStringBuilder.length, 0
        )

        // LinkMovementMethod is what passes taps to ClickableSpan.onClick; without it the spans
        // are drawn but do not respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        textView.isClickable = true
        textView.linksClickable = true
    }
}
