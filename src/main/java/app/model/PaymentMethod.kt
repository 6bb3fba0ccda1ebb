package app.model

import android.graphics.drawable.Drawable
import app.model.FeesTier
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName as c_2

/***
 *
 * @param name : Payment Method name.
 * @param code : Payment Method code using it for configuration.
 * @param enable : To enable or disable Payment method.
 * @param selected : To force choose payment method.
 * @param onSelected :To do custom action when click on the payment method.
 */
class PaymentMethod {
    @c_2("name")
    var name: String? = null

    @c_2("code")
    var code: String? = null
        private set

    @c_2("enable")
    var enable: Boolean? = null
        private set

    @c_2("fixedFees")
    var fixedFees: Double? = null
        private set

    /**
     * Unlike the fee fields, selected can be changed from outside after construction; it defaults
     * to false.
     */
    @c_2("selected")
    var selected = false

    @c_2("percentageFees")
    var percentageFees: Double? = null
        private set


    @c_2("maxPercentageFees")
    var maxPercentageFees: Double? = null
        private set

    @c_2("minPercentageFees")
    var minPercentageFees: Double? = null
        private set


    @c_2("paymentMethodExtraFees")
    var paymentMethodExtraFees: MutableList<FeesTier>? = null
        private set


    /**
     * Receives a token and may return null. Its setter is private, so in this class only the
     * constructor assigns it.
     */
    var onSelected: ((token: String) -> ExternalPaymentMethodResponse?)? = null
        private set


    private var icon: Drawable? = null

    constructor()

    /**
     * Fields not taken here (percentage fees, their min and max, extra fee tiers, icon) stay null;
     * their setters are private, except icon through setIcon.
     */
    constructor(
        name: String,
        code: String,
        enable: Boolean,
        fixedFees: Double,
        selected: Boolean,
        onSelected: ((token: String) -> ExternalPaymentMethodResponse?)? = null
    ) {
        this.name = name
        this.code = code
        this.enable = enable
        this.fixedFees = fixedFees
        this.selected = selected
        this.onSelected = onSelected
    }


    /***
     * Get icon of PaymentMethod.
     * @return Drawable Icon of Payment method.
     */
    fun getIcon(): Drawable? = icon

    fun setIcon(icon: Drawable) {
        this.icon = icon
    }


    val isSelected: Boolean get() = selected

    /**
     * Maps code to a fixed id: PayAtZaltevex 0, PayUsingCC 1, CashOnDelivery 2, Installment 3.
     * Matching is exact and case-sensitive, so a null, unknown or differently cased code gives -1.
     */
    fun getPaymentMethodId(): Int {
        return if (code == PAY_AT_ZALTEVEX_CODE)
            PAY_AT_ZALTEVEX_ID
        else if (code == PAY_USING_CC_CODE)
            PAY_USING_CC_ID
        else if (code == CASH_ON_DELIVERY_CODE)
            CASH_ON_DELIVERY_ID
        else if (code == INSTALLMENT_CODE)
            INSTALLMENT_ID
        else -1
    }

    companion object {

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val PAY_AT_ZALTEVEX_ID = 0

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val PAY_USING_CC_ID = 1

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val CASH_ON_DELIVERY_ID = 2

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val INSTALLMENT_ID= 3


        @Expose(serialize = false, deserialize = false)
        @Transient
        private val PAY_AT_ZALTEVEX_CODE = "PayAtZaltevex"

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val PAY_USING_CC_CODE = "PayUsingCC"

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val CASH_ON_DELIVERY_CODE = "CashOnDelivery"

        @Expose(serialize = false, deserialize = false)
        @Transient
        private val INSTALLMENT_CODE = "Installment"


        /**
         * Only the Zaltevex and card ids are exposed here; the other ids are reachable only through
         * getPaymentMethodId.
         */
        fun getPayAtZaltevexId() = PAY_AT_ZALTEVEX_ID


        fun getPayUsingCcId() = PAY_USING_CC_ID


    }
    
}
