/*
 * Sets up a WebView to forward its navigation and progress to a listener. It then downloads the
 * URL's text on a new thread and posts the content, or the exception, back through the WebView's
 * thread.
 */
package web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URL

/**
 * Loads a page into a WebView: it fetches the page off the main thread and hands its content to
 * the listener, and forwards the WebView's navigation and progress to it.
 */
class WebPageLoader(private val webView: WebView, private val url: String, private val listener: WebLoadListener) {

    @SuppressLint("SetJavaScriptEnabled")
    fun load() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = listener.shouldOverrideUrlLoading(view, url)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = listener.onPageStarted(view, url, favicon)
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) = listener.onProgressChanged(view, newProgress)
        }
        listener.onLoading()
        // Each load() starts its own thread. readText reads the whole response as UTF-8, and any
        // failure, including a malformed URL, goes to onError.
        Thread {
            try {
                val content = URL(url).readText()
                // post runs the callback on the WebView's UI thread, the only thread that may
                // touch the view.
                webView.post { listener.onContentLoaded(url, content) }
            } catch (e: Exception) {
                webView.post { listener.onError(e) }
            }
        }.start()
    }
}
