/*
 * Stand-in for the payment back end, for tests and the example app: a small HTTP server on
 * 127.0.0.1 (okhttp's MockWebServer with its own dispatch) that answers the PaymentApi endpoints
 * some job calls. It keeps its state in memory, seeded from backend-data.json, and computes each
 * answer from the request and that state. It takes no money.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

class PaymentBackend {
    private val server = MockWebServer()
    private val data: JsonObject = PaymentBackend::class.java.getResourceAsStream("backend-data.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject }
    private var nextId = 1000

    /** Every request received, newest last. */
    val requests = mutableListOf<RecordedRequest>()

    /** The base URL a merchant passes to the launcher. */
    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    fun start(): PaymentBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(this@PaymentBackend) {
                    requests.add(request)
                    return answer(request)
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        val body = request.body.clone().readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        return when {
            request.method == "POST" && path.endsWith("/service/") -> service(body)
            path.endsWith("/promo/coupons/validate") -> coupon(request, body)
            path.endsWith("/customers/auth-data") || path.contains("/merchant/promo/") -> loyalty(request, path, body)
            path.endsWith("/cards/cardToken") -> cards(request, body)
            path.endsWith("/card-holder-name") -> cardHolderName(request, body)
            path.contains("/customers/addresses") -> addresses(request, path, body)
            path.endsWith("/couriers/") -> reply(200, body.str("governorateCode")?.let { data.getAsJsonObject("couriers").get(it) } ?: JsonArray())
            path.endsWith("/lookups/govs") -> reply(200, data.getAsJsonArray("governorates"))
            path.endsWith("/payments/charge") -> charge(body)
            path.contains("/valU/") || path.contains("/forsa/") || path.contains("/souhoola/") -> consumerFinance(request, path, body)
            path.endsWith("/merchant/installment-plans") -> reply(200, JsonArray().apply {
                data.getAsJsonArray("installmentPlans").map { it.asJsonObject }.forEach { plan ->
                    add(JsonObject().apply {
                        addProperty("id", plan.get("id").asInt)
                        add("installmentPlan", JsonObject().apply {
                            addProperty("id", plan.get("id").asInt); addProperty("noOfMonths", plan.get("noOfMonths").asInt)
                            addProperty("rate", plan.num("rate")); addProperty("upfrontFees", plan.num("upfrontFees")); addProperty("nameEN", plan.str("bank"))
                            add("accountType", JsonObject().apply { addProperty("acctTypeCode", "BANK"); add("paNs", plan.getAsJsonArray("bins").deepCopy()) })
                        })
                    })
                }
            })
            path.endsWith("/mobile-wallet/check-payment") -> checkPayment(body)
            path.contains("/3ds/") -> threeDSecure(path.substringAfterLast("/"))
            else -> reply(404, JsonObject().apply { addProperty("statusDescription", "No such endpoint: ${request.method} $path") })
        }
    }

    /** service/: the merchant's info for GetMerchantInfoRq, by its code or secure key. */
    private fun service(body: JsonObject): MockResponse {
        val account = body.getAsJsonObject("merchant")?.get("accountNumber")?.asString
        val merchant = merchant(account) ?: return status(9901, "Merchant $account not found")
        return when (body.get("messagCode")?.asString) {
            "GetMerchantInfoRq" -> ok(JsonObject().apply {
                add("paymentMethods", merchant.getAsJsonArray("paymentMethods").deepCopy())
                addProperty("shippingStatus", merchant.get("shippingStatus").asString)
                add("accountTypeDataModels", JsonArray())
            })
            else -> status(9902, "Unknown message ${body.get("messagCode")}")
        }
    }

    /** The loyalty endpoints: each needs the customer's bearer token, and answers 403 without it. */
    private fun loyalty(request: RecordedRequest, path: String, body: JsonObject): MockResponse {
        val customer = customer(request) ?: return forbidden()
        if (path.endsWith("/customers/auth-data")) return reply(200, JsonObject().apply {
            add("walletAccounts", JsonArray().apply {
                val points = customer.get("points").asDouble
                add(JsonObject().apply {
                    addProperty("accountTypeCode", "LYA")
                    addProperty("balance", points)
                    addProperty("monetaryValue", points * data.getAsJsonObject("loyaltyProgram").get("pointValue").asDouble)
                })
                add(JsonObject().apply { addProperty("accountTypeCode", "SDA"); addProperty("balance", customer.get("cash").asDouble) })
            })
            addProperty("mobileNumber", customer.get("mobile").asString)
            addProperty("email", customer.get("email").asString)
        })
        val url = request.requestUrl!!
        val merchantAccNo = url.queryParameter("merchantAccNo") ?: body.get("merchantAccNo")?.asString
        val mobileNo = url.queryParameter("mobileNo") ?: body.get("mobileNo")?.asString
        if (merchantAccNo != customer.get("merchant").asString || mobileNo != customer.get("mobile").asString) {
            return status(9912, "No customer $mobileNo at merchant $merchantAccNo")
        }
        val program = data.getAsJsonObject("loyaltyProgram").getAsJsonArray("vouchers")
        return when {
            path.endsWith("/customer-points") -> ok(JsonObject().apply {
                val history = customer.getAsJsonArray("pointsHistory")
                add("loyaltyTransactionModels", page(history, url.queryParameter("page"), url.queryParameter("size")))
                addProperty("resultCount", history.size())
            })
            path.endsWith("/customer-vouchers") -> ok(JsonObject().apply {
                val vouchers = customer.getAsJsonArray("vouchers")
                add("vouchers", page(vouchers, url.queryParameter("page"), url.queryParameter("size")))
                addProperty("totalElements", vouchers.size())
            })
            path.endsWith("/program/vouchers") -> reply(200, JsonArray().apply { program.forEach { add(JsonObject().apply { add("gift", it.deepCopy()) }) } })
            path.endsWith("/vouchers/buy") -> {
                val gift = program.map { it.asJsonObject }.firstOrNull { it.get("amount").asDouble == body.get("amount")?.asDouble }
                    ?: return status(9913, "No such voucher")
                val points = customer.get("points").asDouble
                val cost = gift.get("points").asDouble
                if (points < cost) return status(9914, "Not enough points: $points of $cost")
                customer.addProperty("points", points - cost)
                val id = nextId++
                val code = "V${merchantAccNo.hashCode().toUInt() % 10000u}-$id"
                val now = System.currentTimeMillis()
                customer.getAsJsonArray("vouchers").add(JsonObject().apply {
                    addProperty("couponId", id); addProperty("couponCode", code); addProperty("maskedCode", "****" + code.takeLast(4))
                    addProperty("discountType", gift.get("giftType").asString); addProperty("discountAmount", gift.get("amount").asDouble)
                    addProperty("status", "ACTIVE"); addProperty("creationDate", now); addProperty("couponExpiry", now + 30L * 86400000)
                    addProperty("point", cost)
                })
                customer.getAsJsonArray("pointsHistory").add(JsonObject().apply {
                    addProperty("id", id); addProperty("points", -cost); addProperty("transactionDate", now)
                    add("transactionStatus", JsonObject().apply { addProperty("message", "Redeemed"); addProperty("title", "مستبدلة") })
                })
                ok(JsonObject().apply { addProperty("voucherCode", code); addProperty("balance", points - cost) })
            }
            else -> reply(404, JsonObject().apply { addProperty("statusDescription", "No such endpoint: $path") })
        }
    }

    /** Orders by reference number: the merchant, the method, the amount paid and whether it is paid. */
    private val orders = HashMap<String, JsonObject>()

    /**
     * payments/charge: records an order for the items sent (their prices times quantities, plus the
     * method's fees and the chosen courier's fee, less a valid coupon, plus a bank installment plan's
     * interest and upfront fees on that) and answers with its reference number. The signature is
     * SHA-256 of merchant code, merchant reference, profile id, method, amount (and the wallet
     * number for a wallet) and the secure key; a wrong one is refused with 403.
     */
    private fun charge(body: JsonObject): MockResponse {
        val merchant = merchant(body.str("merchantCode")) ?: return status(9901, "Merchant not found")
        val method = body.str("paymentMethod").orEmpty()
        val wallet = body.str("debitMobileWalletNo").orEmpty()
        // what the charge pays with goes into the signature in this order, where present
        val means = listOf("debitMobileWalletNo", "cardNumber", "cardExpiryYear", "cardExpiryMonth", "cardToken", "cvv", "installmentPlanId")
            .mapNotNull { body.str(it) }.joinToString("")
        val signed = sha256(merchant.str("code") + body.str("merchantRefNum") + body.str("customerProfileId").orEmpty() +
            method + body.str("amount") + means + merchant.str("secureKey"))
        // the card form signs without the profile id, and the amount as a number
        val cardFormSigned = sha256(merchant.str("code") + body.str("merchantRefNum") + method +
            body.str("amount")?.toDouble() + means + merchant.str("secureKey"))
        val financed = method == "VALU" || method == "Forsa"
        if (financed) {
            val bill = body.getAsJsonObject("valUBillData") ?: JsonObject()
            val phone = bill.str("mobileNumber").orEmpty()
            if (!financeSigned(body, phone)) return forbidden()
            // ValU pays an order whose code was checked; Forsa checks the code sent when its plan was opened
            val key = if (method == "VALU") bill.str("orderRefNo") else phone
            val checked = method != "VALU" || validatedOrders.remove(key)
            val code = if (method == "VALU") bill.str("otpValue") else body.str("otpValue")
            if (!checked || code == null || code != codes.remove(key)) return status(9906, "Wrong or expired code")
        } else if (body.str("signature") != signed && !(method == "CARD" && body.str("signature") == cardFormSigned)) return forbidden()
        // a CARD charge pays by the merchant's card method
        val settings = merchant.getAsJsonArray("paymentMethods").map { it.asJsonObject }
            .firstOrNull { it.str("code") == method || (method == "CARD" && it.str("code") == "PayUsingCC") }
        if (settings == null || settings.get("enable")?.asBoolean == false) {
            return reply(200, JsonObject().apply {
                addProperty("statusCode", 9902); addProperty("statusDescription", "$method is not available"); addProperty("paymentMethod", method)
            })
        }
        val items = body.getAsJsonArray("chargeItems")?.sumOf { it.asJsonObject.num("price") * it.asJsonObject.num("quantity") } ?: 0.0
        val discount = body.getAsJsonObject("couponValidationRequest")?.let { discount(merchant, it.str("coupon"), items) } ?: 0.0
        val fees = settings.num("fixedFees") + items * settings.num("percentageFees") / 100
        val shipping = (body.get("selectedDeliveryType") as? JsonObject)?.num("shippingFees") ?: 0.0
        // a plan's rate and upfront fees are percentages of the amount with fees less the discount, as the checkout shows
        val plan = data.getAsJsonArray("installmentPlans").map { it.asJsonObject }.firstOrNull { it.str("id") == body.str("installmentPlanId") }
        val net = items + fees - discount
        val interest = net * (plan?.num("rate") ?: 0.0) / 100
        val upFrontFees = net * (plan?.num("upfrontFees") ?: 0.0) / 100
        val total = net + shipping + interest + upFrontFees
        val card = body.str("cardNumber") ?: body.str("cardToken")
        if (card != null && card in data.getAsJsonArray("declinedCards").map { it.asString }) return status(9905, "The card was declined")
        val ref = "${9000000 + nextId++}"
        val order = JsonObject().apply {
            addProperty("referenceNumber", ref); addProperty("merchantRefNumber", body.str("merchantRefNum"))
            addProperty("merchant", merchant.str("code")); addProperty("paymentMethod", method)
            addProperty("orderAmount", "%.2f".format(items)); addProperty("paymentAmount", "%.2f".format(total))
            addProperty("zaltevexFees", fees); addProperty("amount", items); addProperty("fees", fees); addProperty("discount", discount)
            addProperty("shippingFees", shipping)
            addProperty("interestAmount", interest); addProperty("upFrontFees", upFrontFees)
            val status = if (card != null || financed) "PAID" else "UNPAID"
            addProperty("total", total); addProperty("orderStatus", status); addProperty("status", status)
            addProperty("expirationTime", System.currentTimeMillis() + 2 * 86400000L)
            if (method == "MWALLET") addProperty("walletQr", "data:image/png;base64," + qr(ref))
            if (wallet.isNotEmpty()) addProperty("debitMobileWalletNo", wallet)
        }
        orders[ref] = order
        val returnUrl = body.str("returnUrl")
        if (body.get("enable3DS")?.asBoolean == true && returnUrl != null &&
            data.getAsJsonArray("threeDSecureBins").any { card.orEmpty().startsWith(it.asString) }) {
            // paid once the issuer's page passes the card
            order.addProperty("orderStatus", "UNPAID")
            pendingCharges[ref] = order to returnUrl
            return ok(JsonObject().apply { add("nextAction", JsonObject().apply { addProperty("redirectUrl", "${baseUrl}3ds/$ref") }) })
        }
        return ok(order.deepCopy())
    }

    /** Codes sent to customers: by ValU order id, or by phone for a Forsa plan. */
    private val codes = HashMap<String, String>()
    private val validatedOrders = HashSet<String>()

    /** The code last sent for a ValU order or to a Forsa customer's phone, as the customer reads it. */
    fun codeSentTo(orderOrPhone: String): String? = synchronized(this) { codes[orderOrPhone] }

    /** Consumer-finance requests are signed with the ValU signature: the customer's phone is what pays. */
    private fun financeSigned(charge: JsonObject, phone: String): Boolean {
        val merchant = merchant(charge.str("merchantCode")) ?: return false
        return charge.str("signature") == sha256(merchant.str("code") + charge.str("merchantRefNum") + (charge.str("customerProfileId") ?: "null") +
            "VALU" + charge.str("amount") + phone + merchant.str("secureKey"))
    }

    /**
     * ValU (customer status, plans for the amount, code sent and checked), Forsa (plans by category;
     * opening one sends a code) and Souhoola (sign-in with phone and password).
     */
    private fun consumerFinance(request: RecordedRequest, path: String, body: JsonObject): MockResponse {
        val finance = data.getAsJsonObject("consumerFinance")
        fun listed(key: String, phone: String?) = finance.getAsJsonArray(key).any { it.asString == phone }
        fun code(key: String) = "%06d".format(kotlin.random.Random.nextInt(1000000)).also { codes[key] = it }
        fun valu(ok: Boolean, description: String, reply: JsonObject = JsonObject()) = reply(200, reply.apply {
            addProperty("responseCode", if (ok) "0" else "1"); addProperty("responseDesc", description)
        })
        if (path.endsWith("/status")) {
            val phone = path.substringBeforeLast("/status").substringAfterLast("/")
            return valu(listed("valuCustomers", phone), if (listed("valuCustomers", phone)) "Active" else "Not a ValU customer")
        }
        val charge = body.getAsJsonObject("chargeRequest") ?: JsonObject()
        return when {
            path.endsWith("/valU/installment-plans") -> {
                val inquiry = body.getAsJsonObject("inquiryRequestModel")
                if (!financeSigned(charge, inquiry.str("mobileNumber").orEmpty())) return forbidden()
                val product = inquiry.getAsJsonArray("productList")[0].asJsonObject
                val financedAmount = product.num("productPrice") - product.num("downPayment") - product.num("cashbackAmount") - product.num("toUAmount")
                if (financedAmount <= 0) return valu(false, "Nothing left to finance")
                valu(true, "Plans", JsonObject().apply {
                    add("productList", JsonArray().apply { add(JsonObject().apply {
                        addProperty("orderId", "VALU-${nextId++}"); addProperty("financedAmount", financedAmount)
                        add("tenureList", JsonArray().apply { finance.getAsJsonArray("valuTenures").forEach { t ->
                            val months = t.asJsonObject.num("months")
                            add(JsonObject().apply {
                                addProperty("tenorMonth", months.toInt()); addProperty("adminFees", t.asJsonObject.num("adminFees"))
                                addProperty("downPayment", product.num("downPayment"))
                                addProperty("emi", Math.round(financedAmount * (1 + t.asJsonObject.num("yearlyRate") / 100 * months / 12) / months * 100) / 100.0)
                            })
                        } })
                    }) })
                })
            }
            path.endsWith("/valU/customers/verify") -> {
                val verification = body.getAsJsonObject("valUCustomerVerificationRequest")
                if (!financeSigned(charge, verification.str("mobileNumber").orEmpty())) return forbidden()
                code(verification.str("orderId").orEmpty())
                valu(true, "Code sent")
            }
            path.endsWith("/valU/otp-validate") -> {
                val check = body.getAsJsonObject("valUOtpValidationRequest")
                if (!financeSigned(charge, check.str("mobileNumber").orEmpty())) return forbidden()
                val valid = check.str("otp") == codes[check.str("orderId")]
                if (valid) validatedOrders.add(check.str("orderId")!!)
                valu(valid, if (valid) "Valid code" else "Wrong code")
            }
            path.endsWith("/forsa/installment-plans") -> {
                val phone = body.str("customerMobileNumber")
                if (!financeSigned(charge, phone.orEmpty())) return forbidden()
                if (!listed("forsaCustomers", phone)) return reply(404, JsonObject().apply { addProperty("description", "Not a Forsa customer") })
                val plans = finance.getAsJsonArray("forsaCategories").map { it.asJsonObject.deepCopy() }
                val chosen = body.str("paymentId") ?: return reply(200, JsonArray().apply { plans.forEach { add(it) } })
                val category = plans.firstOrNull { c -> c.getAsJsonArray("forsaInstallmentPlanModels").any { it.asJsonObject.str("id") == chosen } }
                    ?: return reply(404, JsonObject().apply { addProperty("description", "No plan $chosen") })
                code(phone!!)
                reply(200, JsonArray().apply { add(category.apply { addProperty("orderRefNumber", "FORSA-${nextId++}") }) })
            }
            else -> {
                val phone = body.str("customerMobileNumber")
                if (!financeSigned(charge, phone.orEmpty())) return forbidden()
                val customer = finance.getAsJsonArray("souhoolaCustomers").map { it.asJsonObject }
                    .firstOrNull { it.str("mobile") == phone && it.str("password") == body.str("customerPassword") }
                    ?: return reply(401, JsonObject().apply { addProperty("description", "Wrong phone or password") })
                reply(200, JsonObject().apply {
                    addProperty("zaltevexReferenceNumber", "SOUHOOLA-${nextId++}"); add("installmentPlans", customer.getAsJsonArray("plans"))
                })
            }
        }
    }

    /** Card charges waiting for the issuer's 3-D Secure page, by reference number. */
    private val pendingCharges = HashMap<String, Pair<JsonObject, String>>()

    /** mobile-wallet/check-payment: whether the order was paid; 200 when it was. */
    private fun checkPayment(body: JsonObject): MockResponse {
        val order = orders[body.str("orderRefNo")] ?: return status(9903, "No order ${body.str("orderRefNo")}")
        val merchant = merchant(order.str("merchant"))!!
        if (body.str("signature") != sha256(order.str("referenceNumber") + body.str("merchantAccount") + "ar-eg" + merchant.str("secureKey"))) {
            return forbidden()
        }
        return if (order.str("orderStatus") == "PAID") ok(order.deepCopy()) else status(9904, "The order is not paid yet")
    }

    /** The customer paid an order in the wallet app or at an outlet. */
    fun pay(referenceNumber: String) = synchronized(this) {
        orders.getValue(referenceNumber).apply { addProperty("orderStatus", "PAID"); addProperty("status", "PAID") }
    }

    /** The wallet number an order was charged to, if any. */
    fun walletOf(referenceNumber: String) = synchronized(this) { orders[referenceNumber]?.str("debitMobileWalletNo") }

    /** merchant/promo/coupons/validate: the discount a coupon gives on the items sent. */
    private fun coupon(request: RecordedRequest, body: JsonObject): MockResponse {
        val merchant = merchant(request.requestUrl!!.queryParameter("merchantAccNo")) ?: return status(9901, "Merchant not found")
        val amount = body.get("purchaseAmount")?.asDouble ?: 0.0
        val code = body.str("coupon")
        val discount = discount(merchant, code, amount) ?: return reply(400, JsonObject().apply {
            addProperty("statusCode", 9905); addProperty("statusDescription", "The coupon $code is not valid")
        })
        return ok(JsonObject().apply {
            addProperty("discountAmount", discount)
            addProperty("giftDescription", coupons(merchant, code)!!.str("description"))
        })
    }

    private fun coupons(merchant: JsonObject, code: String?) = data.getAsJsonArray("coupons").map { it.asJsonObject }
        .firstOrNull { it.str("code") == code && it.str("merchant") == merchant.str("code") }

    private fun discount(merchant: JsonObject, code: String?, amount: Double): Double? = coupons(merchant, code)?.let {
        if (it.has("percent")) amount * it.num("percent") / 100 else minOf(amount, it.num("amount"))
    }

    /** A picture standing in for the wallet's QR code: one bar per digit of the reference number. */
    private fun qr(ref: String): String {
        val image = java.awt.image.BufferedImage(ref.length * 4, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until image.width) for (y in 0 until image.height) {
            image.setRGB(x, y, if (x % 4 < 2 && y < 4 + ref[x / 4].digitToInt()) 0x000000 else 0xFFFFFF)
        }
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.num(key: String): Double = get(key)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0

    private val pendingCards = HashMap<String, Triple<JsonObject, JsonObject, String>>()

    /**
     * cards/cardToken: the customer's saved cards (GET), adding one (POST) and deleting one
     * (DELETE). Each needs the customer's bearer token and the signature the SDK computes from the
     * merchant code, the profile id, the card token (on delete) and the merchant's secure key.
     */
    private fun cards(request: RecordedRequest, body: JsonObject): MockResponse {
        val url = request.requestUrl!!
        val merchantCode = url.queryParameter("merchantCode") ?: body.get("merchantCode")?.asString
        val profileId = url.queryParameter("customerProfileId") ?: body.get("customerProfileId")?.asString
        val merchant = merchant(merchantCode)
        val cardToken = url.queryParameter("cardToken").orEmpty()
        val signed = request.method == "POST" ||
            url.queryParameter("signature") == sha256(merchantCode + profileId + cardToken + merchant?.get("secureKey")?.asString)
        // without a bearer token, a signed list or a new card names the customer by profile id
        val customer = customer(request) ?: data.getAsJsonArray("customers").map { it.asJsonObject }
            .firstOrNull { request.getHeader("Authorization")?.removePrefix("Bearer").isNullOrBlank() && request.method != "DELETE" && signed && it.str("profileId") == profileId }
        if (customer == null || merchant == null || customer.get("profileId").asString != profileId || !signed) {
            return forbidden()
        }
        val cards = customer.getAsJsonArray("cards")
        return when (request.method) {
            "GET" -> ok(JsonObject().apply { add("cards", cards.deepCopy()) })
            "DELETE" -> {
                val card = cards.firstOrNull { it.asJsonObject.get("token").asString == cardToken }
                    ?: return status(9931, "No card $cardToken")
                cards.remove(card)
                ok(JsonObject())
            }
            else -> {
                val number = body.get("cardNumber")?.asString.orEmpty()
                val month = body.get("expiryMonth")?.asString?.toIntOrNull() ?: 0
                val year = 2000 + (body.get("expiryYear")?.asString?.toIntOrNull() ?: 0)
                val now = java.time.YearMonth.now()
                if (number.length != 16 || number.any { !it.isDigit() }) return status(9932, "Invalid card number")
                if (month !in 1..12 || java.time.YearMonth.of(year, month).isBefore(now)) return status(9933, "The card has expired")
                val card = JsonObject().apply {
                    addProperty("token", "tok-${number.take(4)}-${number.takeLast(4)}-${nextId++}")
                    addProperty("firstSixDigits", number.take(6)); addProperty("lastFourDigits", number.takeLast(4))
                    addProperty("brand", when (number[0]) { '4' -> "Visa Card"; '5' -> "MasterCard"; else -> "Card" })
                    addProperty("cardHolderName", body.get("cardHolderName")?.asString); addProperty("creationDate", System.currentTimeMillis())
                }
                val returnUrl = body.str("returnUrl")
                if (returnUrl != null && data.getAsJsonArray("threeDSecureBins").any { number.startsWith(it.asString) }) {
                    // the issuer's 3-D Secure page decides; the card is kept once it passes
                    val ref = "${nextId++}"
                    pendingCards[ref] = Triple(card, customer, returnUrl)
                    return ok(JsonObject().apply {
                        add("nextAction", JsonObject().apply { addProperty("redirectUrl", "${baseUrl}3ds/$ref") })
                    })
                }
                cards.add(card)
                ok(JsonObject().apply { add("card", card.deepCopy()) })
            }
        }
    }

    /** customer-api/customers/card-holder-name: names the holder of the customer's saved card. */
    private fun cardHolderName(request: RecordedRequest, body: JsonObject): MockResponse {
        val url = request.requestUrl!!
        val customer = data.getAsJsonArray("customers").map { it.asJsonObject }.firstOrNull {
            it.str("profileId") == url.queryParameter("customerProfileId") && it.str("merchant") == url.queryParameter("merchantAccountNumber")
        } ?: return forbidden()
        val card = customer.getAsJsonArray("cards").map { it.asJsonObject }.firstOrNull { it.str("token") == body.str("accountId") }
            ?: return status(9931, "No card ${body.str("accountId")}")
        card.addProperty("cardHolderName", body.str("cardHolderName"))
        return ok(JsonObject())
    }

    /** The card issuer's 3-D Secure page: it passes the card and sends the browser back with the result. */
    private fun threeDSecure(ref: String): MockResponse {
        pendingCharges[ref]?.let { (order, returnUrl) ->
            order.addProperty("orderStatus", "PAID")
            val back = returnUrl.toHttpUrl().newBuilder().addQueryParameter("statusCode", "200")
            listOf("referenceNumber", "orderAmount", "zaltevexFees", "paymentAmount", "orderStatus", "paymentMethod")
                .forEach { back.addQueryParameter(it, order.str(it)) }
            return redirect(back.build().toString())
        }
        val (card, customer, returnUrl) = pendingCards[ref] ?: return reply(404, JsonObject())
        if (!customer.getAsJsonArray("cards").contains(card)) customer.getAsJsonArray("cards").add(card)
        val back = returnUrl.toHttpUrl().newBuilder()
            .addQueryParameter("statusCode", "200").addQueryParameter("statusDescription", "Card verified")
            .addQueryParameter("token", card.get("token").asString).addQueryParameter("lastFourDigits", card.get("lastFourDigits").asString)
            .addQueryParameter("creationDate", card.get("creationDate").asString).build()
        return redirect(back.toString())
    }

    private fun redirect(back: String) = MockResponse().setHeader("Content-Type", "text/html")
        .setBody("<html><head><meta http-equiv=\"refresh\" content=\"0;url=$back\"></head><body>Verifying your card…</body></html>")

    private fun sha256(text: String) = java.security.MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }

    /** Page `page` (from 0) of `size` items. */
    private fun page(items: JsonArray, page: String?, size: String?): JsonArray {
        val n = size?.toInt() ?: items.size()
        return JsonArray().apply { items.drop((page?.toInt() ?: 0) * n).take(n).forEach { add(it.deepCopy()) } }
    }

    /**
     * customers/addresses: the customer's address book. GET lists it, POST adds, PUT replaces the
     * address with the body's id, DELETE …/{id} removes one. A governorate is sent as a label;
     * the book keeps the whole governorate its code names.
     */
    private fun addresses(request: RecordedRequest, path: String, body: JsonObject): MockResponse {
        val book = customer(request)?.getAsJsonArray("addresses") ?: return forbidden()
        fun saved(id: Int?) = book.firstOrNull { it.asJsonObject.get("id").asInt == id }
        if (request.method == "GET") return reply(200, book)
        if (request.method == "DELETE") {
            book.remove(saved(path.substringAfterLast("/").toIntOrNull()) ?: return reply(404, JsonObject()))
            return reply(200, JsonObject())
        }
        val address = body.deepCopy()
        body.getAsJsonObject("governorate")?.let { label ->
            address.add("governorate", data.getAsJsonArray("governorates").first { it.asJsonObject.str("code") == label.str("code") })
        }
        if (request.method == "PUT") book.remove(saved(body.get("id")?.asInt) ?: return reply(404, JsonObject()))
        else address.addProperty("id", nextId++)
        book.add(address)
        return reply(200, address)
    }

    /** The customer whose bearer token the request carries. */
    private fun customer(request: RecordedRequest): JsonObject? = request.getHeader("Authorization")?.removePrefix("Bearer ")
        .let { token -> data.getAsJsonArray("customers").map { it.asJsonObject }.firstOrNull { it.get("token").asString == token } }

    private fun forbidden() = MockResponse().setStatus("HTTP/1.1 403 Forbidden")

    private fun merchant(id: String?): JsonObject? = data.getAsJsonArray("merchants").map { it.asJsonObject }
        .firstOrNull { it.get("code").asString == id || it.get("secureKey").asString == id }

    private fun ok(reply: JsonObject) = reply(200, reply.apply {
        addProperty("statusCode", 200)
        addProperty("statusDescription", "Operation done successfully")
    })

    private fun status(code: Int, description: String) = reply(200, JsonObject().apply {
        addProperty("statusCode", code)
        addProperty("statusDescription", description)
    })

    private fun reply(httpCode: Int, json: Any) = MockResponse().setResponseCode(httpCode)
        .setHeader("Content-Type", "application/json").setBody(Gson().toJson(json))
}
