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
import app.sdk.SdkInitializer
import bf.k_2
import ge.d0_2
import ge.w_2
import ge.z_2
import ye.u_2
import af.a_2

/**
 * Each getter forces its lazy holder, which forces its inputs. The first use of storage builds
 * application, client, httpClient, retrofit and apiService along that chain. Kotlin's lazy is
 * synchronized by default, so each is built once.
 */
object AppContainer {

    // Core Singletons
    val application: Application get() = applicationLazy
    val client: AuthInterceptor get() = clientLazy
    val httpClient: z_2 get() = httpClientLazy
    val retrofit: u_2 get() = retrofitLazy
    val apiService: PaymentApi get() = apiServiceLazy
    val storage: ApiHelper get() = storageLazy

    // Internal Lazy Holders
    private val applicationLazy by lazy { SdkInitializer.instance.application() }
    private val clientLazy by lazy { AuthInterceptor(application) }
    private val httpClientLazy by lazy { buildHttpClient(client, application) }
    /**
     * The base URL is read only once, when retrofit is first built.
     */
    private val retrofitLazy by lazy { buildRetrofit(httpClient, ApiConfig.instance.baseUrl) }
    private val apiServiceLazy by lazy { retrofit.b(PaymentApi::class.java) }
    private val storageLazy by lazy { ApiServiceImpl(apiService) }

    private fun buildHttpClient(authInterceptor: AuthInterceptor, context: Context): z_2 {
        val builder= z_2.a_2()
        builder.a(authInterceptor)
        builder.a(LanguageInterceptor())

        return builder.b()
    }

    private fun buildRetrofit(client: z_2, baseUrl: String): u_2 {
        return u_2.b_2()
            .a(ze.h_2.d())
            .b(k_2.f())
            .b(a_2.f())
            .d(baseUrl)
            .g(client)
            .e()
    }

    class LanguageInterceptor  : w_2{

        /**
         * This is read once, when the interceptor is built. Any language other than ENGLISH gives
         * "ar", and later language changes are not picked up.
         */
        private val language: String = if (PaymentLauncher.instance.languages == Language.ENGLISH) "en"
        else "ar"
        override fun a(chain: w_2.a_2): d0_2 {
            val request = chain.b().h()
                .a("Accept-Language", language)
                .b()
            return chain.a(request)
        }
    }


}
