/*
 * Turns the launch data held by PaymentLauncher.instance into request maps for card, AVL,
 * order-status and generic payment calls, and adds the checks, formatting and small Android
 * helpers the payment screens use. The builders read charge items, merchant and customer data
 * straight from the launch model rather than from arguments, so they only give full results once
 * PaymentLauncher has been given a launch model. The amount helpers parse quantities and prices
 * from the item strings and round up to two decimals, and buildChargeItems and toOrderItems pass
 * amounts through toWesternDigits. The loading dialog is a single shared instance that init shows
 * and reset dismisses.
 */
package app.payment.util

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.PatternsCompat
import com.zaltevex.fawrypay.utils.loader.LoadingDialog
import app.model.BillLineItem
import app.model.LabelledItem
import app.payment.PaymentLauncher
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Utility functions and constants used across the payment flow.
 *
 * Centralises:
 *  - Context extensions (toast, location)
 *  - Permission helpers
 *  - Payment parameter builders (one per transaction type)
 *  - Amount calculation helpers
 *  - Input validation (card type, email, phone, URL)
 *  - Rounding / formatting utilities
 *  - UI helpers (copy-to-clipboard, address formatting)
 */
object PaymentUtils {
    /**
     * Exposed as a static field so Java callers can write PaymentUtils.instance to reach this
     * singleton.
     */
    @JvmField val instance = this

    // ─── Permissions ──────────────────────────────────────────────────────────

    val locationPermissions = arrayListOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Every permission must be granted for true; an empty list gives true because all() on no
     * elements is true.
     */
    fun hasPermissions(context: Context, permissions: ArrayList<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Reports whether the shared loading dialog is on screen, that is, whether init ran without a
     * later reset.
     */
    fun isInitialized() = loader.isShowing

    fun hasPermission(mActivity: Activity, mPermission: String) =
        ContextCompat.checkSelfPermission(mActivity, mPermission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(mActivity: Activity, mPermission: String, requestCode: Int) =
        ActivityCompat.requestPermissions(mActivity, arrayOf(mPermission), requestCode)

    /**
     * Fills a fresh DisplayMetrics from the activity's default display and returns its width in
     * pixels.
     */
    fun getScreenWidth(mActivity: Activity): Int {
        return DisplayMetrics().also {
            mActivity.windowManager
                .defaultDisplay
                .getMetrics(it)
        }.widthPixels
    }

    // ─── Payment parameter builders ───────────────────────────────────────────

    /**
     * Builds the params for a payment request.
     *
     * Order channel, taxes, tips and table id are only sent on the payment
     * screen; taxes only for [paymentMethod] `"CARD"` and tips only when above zero.
     */
    fun buildPaymentParams(
        paymentMethod: String,
        tips: Double = 0.0,
        taxes: Double = 0.0
    ): HashMap<String, Any?> {

        // The amount sent is the rounded-up total of items and addons, taken from the item icon
        // prices.
        val amount   = calculateTotal()
        // The taxes value sent is the value-based subtotal plus the extra taxes argument, so a
        // subtotal of 100.0 with taxes 14.0 sends 114.0.
        val taxesSum = calculateSubtotal() + taxes
        // buildChargeItems dereferences the charge item list with !!, so this builder throws when
        // the launch model has no charge items.
        val items    = buildChargeItems()

        val launchModel   = PaymentLauncher.instance.launchModel
        val merchantModel = launchModel?.launchMerchantModel
        val customerModel = launchModel?.launchCustomerModel
        val isEn          = PaymentLauncher.instance.languages == PaymentLauncher.Language.ENGLISH
        // isPayment controls the last four keys, which are null on any screen other than PAYMENT.
        val isPayment     = PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.PAYMENT

        // merchantCode uses the merchant description when it is non-null, otherwise the header,
        // otherwise an empty string; an empty customer code becomes null so the value is never an
        // empty string.
        return hashMapOf(
            "merchantCode"        to (if (merchantModel?.description != null) merchantModel.description else merchantModel?.header ?: ""),
            "customerName"        to customerModel?.customerName,
            "customerMobile"      to customerModel?.customerMobile,
            "customerEmail"       to customerModel?.customerEmail,
            "scheduledTime"       to launchModel?.scheduledTime?.time,
            "customerProfileId"   to customerModel?.customerProfileId,
            "merchantRefNum"      to merchantModel?.footer,
            "currencyCode"        to "EGP",
            "branchCode"          to launchModel?.branchCode,
            "serviceTypeCode"     to launchModel?.serviceTypeCode,
            "customerCif"         to customerModel?.customerCode?.takeIf { it.isNotEmpty() },
            "amount"              to toWesternDigits(String.format("%.2f", amount)),
            "paymentMethod"       to paymentMethod,
            "description"         to "example description",
            "language"            to (if (isEn) "en-gb" else "ar-gb"),
            "chargeItems"         to items,
            "paymentSource"          to "SDK_ANDROID",
            "orderPlacementChannel"  to if (isPayment) "app" else null,
            "taxes"                  to if (isPayment && paymentMethod == "CARD") taxesSum else null,
            "tips"                   to if (isPayment && tips > 0) tips else null,
            "tableId"                to if (isPayment) launchModel?.transactionCount else null
        )
    }

    /** Builds params for an AVL payment request. */
    fun buildAvlPaymentParams(
        paymentMethod: String,
        customProperties: ArrayList<Any>?,
        avlExtras: ArrayList<Any>?,
        price: Double?
    ): HashMap<String, Any?> {
        // AVL requests carry one fixed item whose price and original price are both the price
        // argument, with quantity "1".
        val items = arrayListOf<Any>(
            hashMapOf(
                "itemId"        to "item_AVL",
                "price"         to price,
                "quantity"      to "1",
                "originalPrice" to price
            )
        )

        val launchModel   = PaymentLauncher.instance.launchModel
        val merchantModel = launchModel?.launchMerchantModel
        val customerModel = launchModel?.launchCustomerModel
        val isEn          = PaymentLauncher.instance.languages == PaymentLauncher.Language.ENGLISH

        // The amount is formatted from price; a null price formats as the text "null" through the
        // %.2f conversion in Java's Formatter rather than throwing.
        return hashMapOf(
            "merchantCode"      to merchantModel?.header,
            "customerName"      to customerModel?.customerName,
            "customerMobile"    to customerModel?.customerMobile,
            "customerEmail"     to customerModel?.customerEmail,
            "scheduledTime"     to launchModel?.scheduledTime?.time,
            "customerProfileId" to customerModel?.customerProfileId,
            "currencyCode"      to "EGP",
            "branchCode"        to launchModel?.branchCode,
            "serviceTypeCode"   to launchModel?.serviceTypeCode,
            "customerCif"       to customerModel?.customerCode?.takeIf { it.isNotEmpty() },
            "amount"            to toWesternDigits(String.format("%.2f", price)),
            "merchantRefNum"    to launchModel?.reference,
            "paymentMethod"     to paymentMethod,
            "description"       to "example description",
            "chargeItems"       to items,
            "language"          to (if (isEn) "en-gb" else "ar-gb"),
            "customProperties"  to if (PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.AVL) customProperties else null
        )
    }

    /**
     * Builds the request params for the given order reference. The launch signature
     * is used when present, otherwise one is hashed from the order and merchant data.
     */
    fun buildOrderStatusParams(orderRefNumber: String): HashMap<String, Any?> {
        // The merchant header acts as the merchant account and is part of the hashed text.
        val launchModel      = PaymentLauncher.instance.launchModel
        val launchMerchantCode = launchModel?.launchMerchantModel?.header
        // The fallback signature text is the order reference, the merchant header, the literal
        // "ar-eg" and the merchant placeholder joined with nothing between them; a null header or
        // placeholder is inserted as "null".
        val signature        = launchModel?.signature
            ?: Sha256Hasher.instance.hash("$orderRefNumber$launchMerchantCode" + "ar-eg${launchModel?.launchMerchantModel?.placeholder}")

        return hashMapOf(
            "merchantAccount" to launchMerchantCode,
            "orderRefNo"      to orderRefNumber,
            "lang"            to "ar-eg",
            "signature"       to signature
        )
    }

    /** Builds the request body for a payment request, including return URL and signature. */
    fun buildRequestParams(): HashMap<String, Any?> {
        // The amount comes from the same item total as buildPaymentParams, and the signature is
        // taken only from the launch model, with no fallback hash here.
        val total       = calculateTotal()
        val items       = buildChargeItems()
        val launchModel = PaymentLauncher.instance.launchModel

        return hashMapOf(
            "merchantCode"      to launchModel?.launchMerchantModel?.header,
            "customerName"      to launchModel?.launchCustomerModel?.customerName,
            "merchantRefNum"    to launchModel?.launchMerchantModel?.footer,
            "customerMobile"    to launchModel?.launchCustomerModel?.customerMobile,
            "customerEmail"     to launchModel?.launchCustomerModel?.customerEmail,
            "language"          to (if (PaymentLauncher.instance.languages == PaymentLauncher.Language.ENGLISH) "en-gb" else "ar-gb"),
            "customerProfileId" to launchModel?.launchCustomerModel?.customerProfileId,
            "amount"            to toWesternDigits(String.format("%.2f", total)),
            "description"       to "example description",
            "chargeItems"       to items,
            "returnUrl"         to "https://www.google.com",
            "signature"         to launchModel?.signature,
            "paymentSource"     to "SDK_ANDROID"
        )
    }

    // ─── Amount helpers ───────────────────────────────────────────────────────

    /** Sum of item values × quantities, including addons, rounded up to two decimals. */
    fun calculateSubtotal(): Double {
        // Each item adds label times value and each addon adds its label times its value; label is
        // the quantity here and must parse as an Int, or toInt throws NumberFormatException.
        var sum = 0.0
        if (PaymentLauncher.launchModel?.chargeItems != null) {
            for (item in PaymentLauncher.launchModel?.chargeItems!!) {
                // An item is skipped when either its value or its label is null, while an addon
                // with a value but a null label throws on the !!.
                item.value?.let { value -> item.label?.let { sum += it.toInt() * value } }
                item.children?.forEach { addon ->
                    addon.value?.let { sum += addon.label!!.toInt() * it }
                }
            }
        }
        // The running sum is rounded up once at the end, not per item.
        return roundUpTwoDecimals(sum)
    }

    /**
     * Sum of [LabelledItem.note] prices × quantities for items with a non-zero
     * price and a note price above zero, plus the prices of their addons.
     */
    fun calculatePaidTotal(): Double {
        // Prices here come from note strings while addons still use icon prices, for example
        // quantity "2", icon "10", note "8" and one addon of quantity "1" at icon "3" gives 2 × 8
        // + 1 × 3 = 19.0.
        var sum = 0.0
        if (PaymentLauncher.launchModel?.chargeItems != null) {
            for (item in PaymentLauncher.launchModel?.chargeItems!!) {
                // Items with a zero icon price are skipped whatever their note, and a null icon or
                // note throws on the !!.
                if (item.icon!!.toDouble() == 0.0) continue
                if (item.note!!.toDouble() > 0.0) {
                    sum += item.label!!.toInt() * item.note!!.toDouble()
                    item.children?.forEach { addon ->
                        addon.icon?.let { sum += addon.label!!.toInt() * it.toDouble() }
                    }
                }
            }
        }
        return roundUpTwoDecimals(sum)
    }

    /** Total amount charged: sum of price × quantity for all items and their addons. */
    fun calculateTotal(): Double {
        // Every item and addon must have a numeric quantity label and icon price, for example
        // quantity "2" at "12.5" plus one addon of quantity "1" at "3" gives 28.0.
        var sum = 0.0
        if (PaymentLauncher.launchModel?.chargeItems != null) {
            for (item in PaymentLauncher.launchModel?.chargeItems!!) {
                sum += (item.label!!.toInt() * item.icon!!.toDouble())
                item.children?.forEach { addon ->
                    sum += addon.label!!.toInt() * addon.icon!!.toDouble()
                }
            }
        }
        return roundUpTwoDecimals(sum)
    }

    // ─── Charge items builder ─────────────────────────────────────────────────

    fun buildChargeItems(): ArrayList<HashMap<String, Any?>> {
        val items = arrayListOf<HashMap<String, Any?>>()
        // One map is built per charge item, in list order; the price is the icon value formatted
        // to two decimals, and addons go through toOrderItems.
        for (item in PaymentLauncher.instance.launchModel?.chargeItems!!) {
            items.add(
                hashMapOf(
                    "itemId"           to item.code,
                    "description"      to item.url,
                    "price"            to toWesternDigits(String.format("%.2f", item.icon!!.toDouble())),
                    "quantity"         to item.label,
                    "variantCode"      to item.color,
                    "earningRuleId"    to item.hint,
                    "reservationCodes" to item.options,
                    "imageUrl"         to item.type,
                    "specialRequest"   to item.reference,
                    "originalPrice"    to (if (item.note.isNullOrEmpty()) null else toWesternDigits(String.format("%.2f", item.note!!.toDouble()))),
                    "width"            to item.currency,
                    "height"           to item.date,
                    "weight"           to item.name,
                    "addons"           to toOrderItems(item.children),
                    "collectionCode"   to item.subtitle,
                    "itemSKU"          to item.imageUrl
                )
            )
        }
        // originalPrice is null when the note is null or empty, otherwise its numeric value
        // formatted to two decimals and converted to Latin digits.
        return items
    }

    // ─── Validation ───────────────────────────────────────────────────────────

    fun isValidEmail(email: String?) =
        if (email == null || email.isEmpty() || email.isBlank()) false
        else Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Accepts 11 digits in Latin or Arabic-Indic form: "01", then 0, 1, 2 or 5, then eight digits,
     * so "01012345678" matches and "01312345678" or a leading "+20" does not; mixed digit scripts
     * also match.
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean =
        Pattern.compile("^(01|٠١)([0-2٠-٢5٥]{1}[0-9٠-٩]{8})$").matcher(phoneNumber).matches()

    /**
     * The URL is lowercased with the English locale before matching, so case never changes the
     * result.
     */
    fun isValidUrl(potentialUrl: String) =
        PatternsCompat.WEB_URL.matcher(potentialUrl.lowercase(Locale.ENGLISH)).matches()

    /**
     * The pattern uses the device's default locale, so month and digit output can differ by
     * locale, while formatDateTime pins the English locale.
     */
    fun formatDate(timeMillis: Long): String =
        SimpleDateFormat("dd.MM.yyyy").format(Date(timeMillis).time)

    fun formatDateTime(timeMillis: Long): String =
        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(Date(timeMillis).time)

    /**
     * Builds a Calendar for the given milliseconds and formats it in the default locale, with a
     * 12-hour clock and AM/PM marker.
     */
    fun formatDateTime12h(timeMillis: Long): String =
        SimpleDateFormat("dd MMM yyyy hh:mm a").format(Calendar.getInstance().apply {
            timeInMillis = timeMillis
        }.time)

    // ─── Rounding ─────────────────────────────────────────────────────────────

    fun floorToTwoDecimals(value: Double): Double = kotlin.math.floor(value * 100) / 100
    /**
     * Building the BigDecimal from toString keeps the decimal text of the double, so 0.1 stays 0.1
     * instead of its binary expansion, which would round up to 0.11 at two decimals.
     */
    fun roundUpFourDecimals(num: Double): Double =
        BigDecimal(num.toString()).setScale(4, RoundingMode.UP).toDouble()
    /**
     * RoundingMode.UP rounds away from zero, so 12.341 becomes 12.35 and -1.231 becomes -1.24,
     * while 12.34 stays unchanged; floorToTwoDecimals instead turns 2.679 into 2.67.
     */
    fun roundUpTwoDecimals(num: Double): Double =
        BigDecimal(num.toString()).setScale(2, RoundingMode.UP).toDouble()

    // ─── UI helpers ───────────────────────────────────────────────────────────

    /** Replaces non-Latin digits with Latin ones and the Arabic decimal separator with a dot. */
    fun toWesternDigits(arabicStr: String): String {
        val stringBuilder = StringBuilder()
        for (c in arabicStr.toCharArray()) {
            // String.format follows the default locale and can produce Arabic-Indic digits and the
            // Arabic decimal separator, e.g. "١٢٫٥٠" becomes "12.50", or a decimal comma, e.g.
            // "12,50" becomes "12.50". Any other character is kept unchanged.
            if (Character.isDigit(c)) stringBuilder.append(Character.getNumericValue(c))
            else if (c == '\u066b') stringBuilder.append(".")
            else if (c == ',') stringBuilder.append(".")
            else stringBuilder.append(c)
        }
        // Each digit is replaced by its numeric value, so digits of any script Character.isDigit
        // accepts come out as Latin digits.
        return stringBuilder.toString()
    }

    fun copyToClipboard(activity: Activity, text: String) {
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("lable", text) ?: return)
    }

    /**
     * Shows a short toast; showToast wraps this extension for callers that pass a Context as an
     * argument.
     */
    fun Context.makeToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun showToast(context: Context, msg: String) = context.makeToast(msg)

    /**
     * Only afterTextChanged forwards the text; a null Editable reaches the callback as the string
     * "null", because Kotlin's toString on a null value returns "null".
     */
    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) =
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { afterTextChanged.invoke(editable.toString()) }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

    // ─── Location ─────────────────────────────────────────────────────────────

    fun reverseGeocode(context: Context, lat: Double, lng: Double): Address? = try {
        // Asks for at most one result and returns the first, or null when the geocoder returns no
        // list, an empty list or throws IOException.
        Geocoder(context, Locale.getDefault())
            .getFromLocation(lat, lng, 1)
            ?.firstOrNull()
    } catch (_: IOException) { null }

    /**
     * Addresses are stored as segments joined by this separator; formatting swaps every separator
     * for ", " for display.
     */
    fun formatAddress(address: String): String {
        val sep = "\$#!\$"
        return address.replace(sep, ", ", true)
    }

    fun parseApartmentNumber(address: String): String {
        val sep      = "\$#!\$"
        // With limit 8 the eighth segment keeps any further separators, and a missing segment
        // yields an empty string, for example "a$#!$b$#!$c$#!$d$#!$12" gives building "12" and
        // floor "".
        val segments = address.split(sep, ignoreCase = true, limit = 8)
        return if (segments.size >= 7) segments[6] else ""
    }

    /**
     * The building number is segment index 4, the fifth part of the stored address.
     */
    fun parseBuildingNumber(address: String): String {
        val sep      = "\$#!\$"
        val segments = address.split(sep, ignoreCase = true, limit = 8)
        return if (segments.size >= 5) segments[4] else ""
    }

    /**
     * The floor number is segment index 5, the sixth part.
     */
    fun parseFloorNumber(address: String): String {
        val sep      = "\$#!\$"
        val segments = address.split(sep, ignoreCase = true, limit = 8)
        return if (segments.size >= 6) segments[5] else ""
    }

    /**
     * Segment index 7 is everything after the seventh separator, including any further separators.
     */
    fun parseAdditionalDetails(address: String): String {
        val sep      = "\$#!\$"
        val segments = address.split(sep, ignoreCase = true, limit = 8)
        return if (segments.size >= 8) segments[7] else ""
    }

    // ─── Card type detection ──────────────────────────────────────────────────

    enum class CardType { MASTER_CARD, VISA, UNDEFINED }

    /**
     * Only digits are accepted, so spaces or dashes give UNDEFINED; Mastercard is checked first
     * and needs 51 to 55 plus at least five digits, while Visa needs 4 plus at least six, so
     * "4111111" is VISA and "5212345" is MASTER_CARD.
     */
    fun detectCardType(cardNumber: String?): CardType {
        if (cardNumber == null) return CardType.UNDEFINED
        val visa = Regex("^4[0-9]{6,}$")
        val mc   = Regex("^5[1-5][0-9]{5,}$")
        return when {
            mc.matches(cardNumber)   -> CardType.MASTER_CARD
            visa.matches(cardNumber) -> CardType.VISA
            else                     -> CardType.UNDEFINED
        }
    }

    /**
     * Maps the detected card type to the code string sent onward; UNDEFINED and null both give
     * "NONE".
     */
    fun cardTypeCode(cardType: CardType?): String = when (cardType) {
        CardType.MASTER_CARD -> "MC"
        CardType.VISA        -> "VC"
        else                 -> "NONE"
    }

    // ─── Order helpers ────────────────────────────────────────────────────────

    fun toOrderItems(list: ArrayList<LabelledItem>?): ArrayList<LabelledItem>? {
        // A null list gives null and an empty list gives an empty list; each addon becomes a
        // BillLineItem with only some fields copied and the rest null, and its icon converted to
        // Latin digits.
        if (list == null) return null
        val result = arrayListOf<LabelledItem>()
        for (item in list) {
            result.add(
                BillLineItem(
                    item.code,
                    item.url,
                    item.label,
                    item.icon?.let { toWesternDigits(it) },
                    null, null, null, null, null, null, null,
                    item.type,
                    item.reference,
                    item.children,
                    null, null, null,
                    item.status,
                    item.time,
                    null
                )
            )
        }
        return result
    }

    // ─── Loading dialog ───────────────────────────────────────────────────────

    private val loader = LoadingDialog.orCreateInstance
    /**
     * init shows and reset dismisses the one LoadingDialog instance shared by the whole singleton.
     */
    fun init(context: Context) = loader.show(context)
    fun reset()                 = loader.dismissDialog()
}
