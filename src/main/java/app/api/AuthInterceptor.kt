/*
 * Intercepts each OkHttp request passing through it. If the device has no Wi-Fi or cellular
 * network, it fails at once with NoInternetException. Otherwise it rewrites the request so that it
 * declares and accepts JSON. Requests whose URL contains one of a fixed set of card, customer and
 * promo path fragments also get an Authorization bearer header built from PaymentLauncher's launch
 * model.
 */
package app.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.payment.PaymentLauncher
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor constructor(private val context: Context) : Interceptor {

    /**
     * On API 23 and above, only a Wi-Fi or cellular transport on the active network counts as
     * online; older versions check the active network's legacy type instead. Any other transport,
     * or a missing connectivity service, reads as offline.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                when {
                    connectivityManager == null -> false
                    else -> connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.let {
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    } ?: false
                }
            else -> connectivityManager?.activeNetworkInfo?.let {
                it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_MOBILE
            } ?: false
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        if (!isNetworkAvailable(context)) throw NoInternetException()
        var request = chain.request()
        val builder: Request.Builder

        // these endpoints also carry the customer's bearer token
        if(request.url.toString().contains("cards/cardToken") || request.url.toString().contains("customers/auth-data") || request.url.toString().contains("merchant/promo/vouchers/buy") || request.url.toString().contains("merchant/promo/customer-vouchers") || request.url.toString().contains("merchant/promo/customer-points") || request.url.toString().contains("merchant/promo/program/vouchers")) {
            // header() replaces any existing value of the same name rather than adding a second
            // one. The endpoint match above is a substring test on the whole URL, query string
            // included.
            builder = request.newBuilder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote)
        } else {
            builder = request.newBuilder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
        }
        request = builder.build()

        return chain.proceed(request)
    }
}
