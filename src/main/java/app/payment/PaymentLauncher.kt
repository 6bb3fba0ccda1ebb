/*
 * Holds one shared launch state for the payment flow and opens BaseActivity once a launch request
 * passes its checks. Each start method first initializes the SDK with the application. It then
 * stores the callback, screen, language and launch model in this object's properties and writes
 * the base URL, API path and merchant description into shared config. After URL validation it
 * hands a PaymentAction to the callback's startAction. When execute runs, the action rechecks that
 * screen is unchanged and validates the model, then either starts BaseActivity and calls
 * onSuccess, or logs a message and calls reset.
 */
package app.payment

import android.app.Activity
import android.content.Intent
import app.callback.AnalyticsLogger
import app.callback.PaymentAction
import app.di.SdkInitializer
import app.model.ZaltevexLaunchModel as LaunchModel
import app.model.PaymentMethod as PaymentType
import app.payment.util.ApiConfig
import app.payment.util.PaymentUtils
import com.zaltevex.fawrypay.ui.BaseActivity

object PaymentLauncher {
    /**
     * Exposes the object itself as a static field, so Java callers can write
     * PaymentLauncher.instance.
     */
    @JvmField val instance = this

    /**
     * Set by every start call and read back inside the deferred actions; reset sets it to null.
     */
    var callback: AnalyticsLogger? = null
        private set
    /**
     * Public setter, unlike its neighbours. Pending actions compare it with the screen they were
     * created for, so assigning it from outside makes them do nothing.
     */
    var screen: PaymentScreen? = null
    /**
     * Starts as ALL and can only be assigned inside this object; reset leaves it untouched.
     */
    var paymentMethod: PaymentMethod? = PaymentMethod.ALL
        private set
    var languages: Language? = null
        private set


    /**
     * Replaced by each start call. reset does not clear it, so it outlives a failed launch.
     */
    var launchModel: LaunchModel? = null
        private set

    /**
     * Only ANONYMOUS, LOGIN_FOR_ANONYMOUS and MANAGE_CARDS are set by name here; startScreen
     * accepts any value as target.
     */
    enum class PaymentScreen {
        PAYMENT,
        LOGIN,
        MANAGE_ADDRESS,
        SELECT_ADDRESS,
        MANAGE_CARDS,
        CART_DETAIL,
        CHOOSE_DELIVERY_LOCATION,
        ADDRESS_SHIPPING,
        LOYALTY_POINTS,
        CREATE_VOUCHER,
        CHOSEN_ADDRESS,
        ANONYMOUS,
        LOGIN_FOR_ANONYMOUS,
        AVL,
        CARD_TOKENIZATION
    }

    /**
     * Clears callback, screen and languages but keeps launchModel and paymentMethod. Actions call
     * it after a failed check; a successful launch returns before reaching it.
     */
    fun reset(){
        callback = null
        screen = null
        languages = null
    }

    /**
     * The when tests the stored paymentMethod property, not the receiver. With the default ALL,
     * any receiver gives -1. CREDIT_CARD and ZALTEVEX_PAY map to the model helper ids, while
     * ONLINE, WALLET and null give -1.
     */
    fun PaymentMethod.getType(): Int {
        return when (paymentMethod) {
            PaymentMethod.ALL -> {
                -1
            }

            PaymentMethod.CREDIT_CARD -> {
                PaymentType.getPayUsingCcId()
            }

            PaymentMethod.ZALTEVEX_PAY -> {
                PaymentType.getPayAtZaltevexId()
            }

            else -> {
                -1
            }
        }
    }


    enum class PaymentMethod {
        ALL,
        ONLINE,
        CREDIT_CARD,
        ZALTEVEX_PAY,
        WALLET,
    }

    enum class Language {
        ENGLISH,
        ARABIC,
    }

    enum class LocationMode {
        MATRIX, GEOLOCATION
    }

    fun startPayment(
        activity: Activity,
        language: Language,
        baseUrl: String?,
        zaltevexLaunchModel: LaunchModel,
        callback: AnalyticsLogger,
    ) {
        SdkInitializer.initialize(activity.application)
        PaymentLauncher.callback = callback
        // Set before the branch; the non-skip-login branch replaces it with LOGIN_FOR_ANONYMOUS.
        screen = PaymentScreen.ANONYMOUS
        languages = language
        launchModel = zaltevexLaunchModel


        // isSkipLogin picks the branch. The two differ in the screen they set, and only this one
        // demands a trailing slash on baseUrl.
        if (launchModel!!.isSkipLogin) {

            if (!baseUrl.isNullOrEmpty()) {
                ApiConfig.baseUrl = baseUrl
            }
            // The URL is stored before this check, so a value without a trailing slash still lands
            // in ApiConfig.baseUrl although the launch stops. An empty string is not stored, and
            // it fails here because lastOrNull gives null.
            if (baseUrl == null || baseUrl.lastOrNull() != '/') {
                callback.logMessage("URL should end with /")
                return
            }

            // The path is taken only if it ends in '/'; otherwise ApiConfig keeps its earlier
            // apiPath. last() throws on an empty string.
            launchModel?.apiPath?.let {
                if (it.last() == '/') {
                    ApiConfig.apiPath = it
                }
            }


            // Uses placeholder only when it has a non-whitespace character; null, "" and "   " all
            // give "-". The result overwrites the merchant description before the action runs.
            val merchantDescription = if (launchModel?.launchMerchantModel?.placeholder != null && (launchModel?.launchMerchantModel?.placeholder.isNullOrEmpty().not()) && (launchModel?.launchMerchantModel?.placeholder!!.isBlank().not())) {
                launchModel?.launchMerchantModel?.placeholder!!
            } else {
                "-"
            }
            launchModel?.launchMerchantModel?.description = merchantDescription


            // Reaching here means baseUrl was non-empty and ended in '/', so the value checked is
            // the one just passed in.
            if (!PaymentUtils.isValidUrl(ApiConfig.baseUrl)) {
                callback.logMessage("invalid Url")
                return
            }
            // The action launches only while screen is still the ANONYMOUS that this call set;
            // a later start call in between makes it do nothing.
            callback.startAction(object : PaymentAction {
                override fun execute() {
                    when (screen) {
                        PaymentScreen.ANONYMOUS -> {
                            // Checks run in order and only the first missing piece is logged;
                            // every failure falls through to reset.
                            if (launchModel == null) {
                                PaymentLauncher.callback?.logMessage("Add merchant details")
                            } else if (launchModel?.launchMerchantModel == null) {
                                PaymentLauncher.callback?.logMessage("Add merchant details")
                            } else if (launchModel?.launchMerchantModel?.placeholder == null) {
                                // Only null is rejected here; an empty or blank placeholder
                                // passes, though the description was already set to "-".
                                PaymentLauncher.callback?.logMessage("Add Secret key for payment")
                            } else if (launchModel?.chargeItems == null) {
                                PaymentLauncher.callback?.logMessage("Add items to charge user.")
                            } else {
                                // Uses the activity captured from the startPayment call. The
                                // return skips reset, so the stored state stays in place after
                                // launch.
                                activity.startActivity(Intent(activity, BaseActivity::class.java))
                                PaymentLauncher.callback?.onSuccess()
                                return
                            }
                            reset()
                        }

                        else -> {}
                    }
                }
            })
        } else {
            // This branch has no trailing-slash check, so a base URL not ending in '/' is
            // accepted.
            screen = PaymentScreen.LOGIN_FOR_ANONYMOUS
            // With a null or empty baseUrl nothing is stored, and isValidUrl below checks whatever
            // ApiConfig.baseUrl already held.
            if (!baseUrl.isNullOrEmpty()) {
                ApiConfig.baseUrl = baseUrl
            }
            launchModel?.apiPath?.let {
                if (it.last() == '/') {
                    ApiConfig.apiPath = it
                }
            }


            val merchantDescription = if (launchModel?.launchMerchantModel?.placeholder != null && (launchModel?.launchMerchantModel?.placeholder.isNullOrEmpty().not()) && (launchModel?.launchMerchantModel?.placeholder!!.isBlank().not())) {
                launchModel?.launchMerchantModel?.placeholder!!
            } else {
                "-"
            }
            launchModel?.launchMerchantModel?.description = merchantDescription


            if (!PaymentUtils.isValidUrl(ApiConfig.baseUrl)) {
                callback.logMessage("invalid Url")
                return
            }

            // Same screen guard as the skip-login action, keyed to LOGIN_FOR_ANONYMOUS instead.
            callback.startAction(object : PaymentAction {
                override fun execute() {
                    when (screen) {
                        PaymentScreen.LOGIN_FOR_ANONYMOUS -> {
                            if (launchModel == null) {
                                PaymentLauncher.callback?.logMessage("Add merchant details")
                            } else if (launchModel?.launchMerchantModel == null) {
                                PaymentLauncher.callback?.logMessage("Add merchant details")
                            } else if (launchModel?.launchMerchantModel?.placeholder == null) {
                                PaymentLauncher.callback?.logMessage("Add Secret key for payment")
                            } else if (launchModel?.chargeItems == null) {
                                PaymentLauncher.callback?.logMessage("Add items to charge user.")
                            } else {
                                activity.startActivity(Intent(activity, BaseActivity::class.java))
                                PaymentLauncher.callback?.onSuccess()
                                return
                            }
                            reset()
                        }

                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Shortcut for startScreen with MANAGE_CARDS as the target.
     */
    fun startManageCards(
        activity: Activity,
        language: Language,
        baseUrl: String?,
        zaltevexLaunchModel: LaunchModel,
        callback: AnalyticsLogger,
    ) = startScreen(PaymentScreen.MANAGE_CARDS, activity, language, baseUrl, zaltevexLaunchModel, callback)

    /**
     * Opens the given screen. Same URL and description preparation as the skip-login payment
     * flow, and the checks of card management.
     */
    fun startScreen(
        target: PaymentScreen,
        activity: Activity,
        language: Language,
        baseUrl: String?,
        zaltevexLaunchModel: LaunchModel,
        callback: AnalyticsLogger,
    ) {
        SdkInitializer.initialize(activity.application)
        PaymentLauncher.callback = callback
        // target is also captured by the action below and compared with screen when execute runs.
        screen = target
        languages = language
        launchModel = zaltevexLaunchModel

        if (!baseUrl.isNullOrEmpty()) {
            ApiConfig.baseUrl = baseUrl
        }
        // As in the skip-login flow, the URL is stored before this check, and null or empty input
        // stops here.
        if (baseUrl == null || baseUrl.lastOrNull() != '/') {
            callback.logMessage("URL should end with /")
            return
        }
        launchModel?.apiPath?.let {
            if (it.last() == '/') {
                ApiConfig.apiPath = it
            }
        }

        val merchantDescription = if (launchModel?.launchMerchantModel?.placeholder != null && (launchModel?.launchMerchantModel?.placeholder.isNullOrEmpty().not()) && (launchModel?.launchMerchantModel?.placeholder!!.isBlank().not())) {
            launchModel?.launchMerchantModel?.placeholder!!
        } else {
            "-"
        }
        launchModel?.launchMerchantModel?.description = merchantDescription


        if (!PaymentUtils.isValidUrl(ApiConfig.baseUrl)) {
            callback.logMessage("invalid Url")
            return
        }
        // Runs only while screen still equals target. A later start call with another screen makes
        // it do nothing, and so does reset, since null never equals the non-null target.
        callback.startAction(object : PaymentAction {
            override fun execute() {
                when (screen) {
                    // These screens need a customer model instead of charge items.
                    target -> {
                        // placeholder and chargeItems are not required on this path; the first
                        // missing model is logged and reset follows.
                        if (launchModel == null) {
                            PaymentLauncher.callback?.logMessage("Add acmepay launch model")
                        } else if (launchModel?.launchMerchantModel == null) {
                            PaymentLauncher.callback?.logMessage("Add merchant details")
                        } else if (launchModel?.launchCustomerModel == null) {
                            PaymentLauncher.callback?.logMessage("Add customer details")
                        } else {
                            activity.startActivity(Intent(activity, BaseActivity::class.java))
                            PaymentLauncher.callback?.onSuccess()
                            return
                        }
                        reset()
                    }
                    else -> {}
                }
            }
        })
    }


}
