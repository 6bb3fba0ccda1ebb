/*
 * Keeps an application Context in a companion object. applyContext sets the default Locale and
 * that context's resource configuration to the language in PaymentLauncher.languages, and a null
 * language counts as English.
 */
package app.payment.util

import android.content.Context
import android.content.res.Configuration
import app.payment.PaymentLauncher
import app.payment.PaymentLauncher.Language
import java.util.Locale

class AppContext {
    companion object {
        lateinit var mContext: Context

        fun applyContext(context: Context) {
            // The assignment must come first because applyLocale reads mContext, which is lateinit
            // and throws until it is set.
            mContext = context
            applyLocale(getLanguageCode())
        }

        fun getLanguageCode(): String {
            val language = PaymentLauncher.languages
            return when (language) {
                null, Language.ENGLISH -> "en"
                Language.ARABIC -> "ar"
            }
        }

        private fun applyLocale(languageCode: String) {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)

            val config = Configuration()
            config.setLocale(locale)

            mContext.resources.updateConfiguration(config, mContext.resources.displayMetrics)
        }
    }
}
