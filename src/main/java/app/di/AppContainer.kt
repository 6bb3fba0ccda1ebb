/*
 * Builds the network stack on demand as a chain of lazy singletons: application, AuthInterceptor,
 * OkHttp client, Retrofit on ApiConfig.baseUrl, the PaymentApi proxy and the ApiServiceImpl
 * wrapping it. Each public getter reads its private holder, and each holder reads the getter
 * before it, so first access to storage builds every earlier link in turn.
 */
package app.di

import android.app.Application
import android.content.Context
import app.api.ApiHelper
import app.api.ApiServiceImpl
import app.api.AuthInterceptor
import app.api.PaymentApi
import app.payment.PaymentLauncher
import app.payment.PaymentLauncher.Language
import app.payment.util.ApiConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object AppContainer {

    // Core Singletons
    val application: Application get() = applicationLazy
    val client: AuthInterceptor get() = clientLazy
    val httpClient: OkHttpClient get() = httpClientLazy
    val retrofit: Retrofit get() = retrofitLazy
    val apiService: PaymentApi get() = apiServiceLazy
    val storage: ApiHelper get() = storageLazy

    // Internal Lazy Holders
    private val applicationLazy by lazy { SdkInitializer.application }
    private val clientLazy by lazy { AuthInterceptor(application) }
    private val httpClientLazy by lazy { buildHttpClient(client, application) }
    private val retrofitLazy by lazy { buildRetrofit(httpClient, ApiConfig.baseUrl) }
    private val apiServiceLazy by lazy { retrofit.create(PaymentApi::class.java) }
    /**
     * Kotlin's default lazy is synchronized, so each link is created once and then reused, even on
     * concurrent first access.
     */
    private val storageLazy by lazy { ApiServiceImpl(apiService) }

    private fun buildHttpClient(authInterceptor: AuthInterceptor, context: Context): OkHttpClient {
        val builder= OkHttpClient.Builder()
        // OkHttp runs interceptors in the order added: the auth interceptor sees the request
        // first, then the language header is set.
        builder.addInterceptor(authInterceptor)
        builder.addInterceptor(LanguageInterceptor())

        return builder.build()
    }

    private fun buildRetrofit(client: OkHttpClient, baseUrl: String): Retrofit {
        // Retrofit tries converter factories in the order added, so scalars takes String and
        // primitive bodies before Gson does.
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .client(client)
            .build()
    }

    class LanguageInterceptor  : Interceptor{

        /**
         * Fixed when the interceptor is built, once per client, so a later change to languages
         * won't reach requests. Any value other than ENGLISH gives "ar".
         */
        private val language: String = if (PaymentLauncher.instance.languages == Language.ENGLISH) "en"
        else "ar"
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .header("Accept-Language", language)
                .build()
            return chain.proceed(request)
        }
    }


}
