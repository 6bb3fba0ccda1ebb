package com.zaltevex.fawrypay.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.payment.LayoutIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils
import web.WebLoadListener
import web.WebPageLoader
import java.io.UnsupportedEncodingException

internal class MigsAuthenticationActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_REQUEST_BODY_MAP = "REQUEST_BODY_MAP"
        private const val EXTRA_REQUEST_URL = "REQUEST_URL"
        private const val EXTRA_RETURN_URL = "RETURN_URL"

        /** Opens the card issuer's 3-D Secure page, which comes back to the return URL the charges send. */
        fun intent(context: Context, redirectUrl: String?): Intent = Intent(context, MigsAuthenticationActivity::class.java)
            .putExtra(EXTRA_REQUEST_URL, redirectUrl)
            .putExtra(EXTRA_RETURN_URL, "https://www.google.com")
    }

    private var requestBodyMap: HashMap<String, String>? = null
    private var webView: WebView? = null
    private var requestUrl: String? = null
    private var returnUrl: String? = null
    private var referenceNumber: String? = null

    private fun loadAuthPage(webView: WebView, url: String, context: Context) {
        val onLoadingListener = object : WebLoadListener {
            override fun onLoading() {
                PaymentUtils.init(context)
            }

            override fun onProgressChanged(view: WebView, progress: Int) {
                // Below 100 the loader is re-initialised on every progress step. At 100 it is
                // reset.
                if (progress < 100) {
                    PaymentUtils.init(context)
                } else {
                    PaymentUtils.reset()
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            }

            // returnUrl must be non-null. A URL that contains it is not loaded and hands off to
            // finishWithAuthResult instead.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                PaymentUtils.reset()
                if (url.contains(returnUrl!!)) {
                    finishWithAuthResult(url)
                    return true
                }
                return false
            }

            override fun onError(exception: Exception) {
                PaymentUtils.reset()
            }

            // The fetched content is shown with url as its base URL, so relative links resolve
            // against the page it came from.
            override fun onContentLoaded(url: String, content: String) {
                webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null)
                PaymentUtils.reset()
            }
        }

        WebPageLoader(webView, url, onLoadingListener).load()
    }

    private fun finishWithAuthResult(url: String) {
        // The result is set only when the URL also starts with returnUrl. It carries the final URL
        // under "3DS_AUTHENTICATION" plus the reference number.
        if (url.startsWith(returnUrl!!)) {
            try {
                val intent = Intent()
                intent.putExtra("3DS_AUTHENTICATION", url)
                intent.putExtra("referenceNumber", referenceNumber)
                setResult(RESULT_OK, intent)
                webView!!.stopLoading()
                finish()
            } catch (e: UnsupportedEncodingException) {
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestBodyMap =
                getIntent().getSerializableExtra(EXTRA_REQUEST_BODY_MAP) as HashMap<String, String>?
        requestUrl = intent.getStringExtra(EXTRA_REQUEST_URL)
        // "?" is appended before splitting. For example ".../3ds/ABC" becomes ".../3ds/ABC?", so
        // the last segment "ABC?" loses its last character.
        requestUrl += "?"
        returnUrl = intent.getStringExtra(EXTRA_RETURN_URL)

        // If "3ds/" is absent, split returns the whole URL as its only element.
        val segments = requestUrl!!.split("3ds/")

        // The reference number is taken from the last segment after "3ds/"
        referenceNumber = segments[segments.size - 1].dropLast(1)

        setContentView(LayoutIds.activity_migs_authentication)
        webView = findViewById(ViewIds.web_view)

        if (requestUrl != null) {
            loadAuthPage(webView!!, requestUrl!!, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // PaymentUtils is reset on destroy even if a page load was still in progress.
        PaymentUtils.reset()
    }
}
