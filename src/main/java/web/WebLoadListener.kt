/*
 * Holds the callbacks WebPageLoader makes: loading start, WebView navigation and progress, and
 * then either the fetched content or the error.
 */
package web

import android.graphics.Bitmap
import android.webkit.WebView

/** What WebPageLoader reports while it loads a page into a WebView. */
interface WebLoadListener {
    fun onLoading()
    fun onProgressChanged(view: WebView, progress: Int)
    fun onPageStarted(view: WebView, url: String, favicon: Bitmap?)
    /**
     * Returning true keeps the WebView from loading that URL itself.
     */
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
    fun onError(exception: Exception)
    fun onContentLoaded(url: String, content: String)
}
