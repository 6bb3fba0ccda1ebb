/*
 * Works out the fee for a payment method from the order total returned by
 * PaymentUtils.calculateTotal. When the method has no extra-fee tiers, getFee uses the method's
 * own fees. Otherwise it looks up the card's account type and takes the first tier for that type
 * whose range holds the total. If none fits, it falls back to getDefaultFee, which tries CAF tiers
 * that have no account type and then the method's own fees. Each fee amount is a fixed part plus a
 * percentage of the total, clamped by clampFee.
 */
package app.pricing

import app.model.AccountType2
import app.model.PaymentMethod
import app.payment.util.PaymentUtils

object PaymentCalculator {

    /**
     * Returns 0.0 when paymentMethod is null. A tier range excludes its minimum and includes its
     * maximum: with min 100 and max 500, a total of 100 misses the tier and 500 hits it. A tier
     * missing either bound never matches.
     */
    fun getFee(
        paymentMethod: PaymentMethod?,
        accountTypeDataModels: ArrayList<AccountType2>? = null,
        cardNumber: String? = null
    ): Double {
        val fullAmount = PaymentUtils.calculateTotal()
        paymentMethod?.let { method ->
            if (method.paymentMethodExtraFees.isNullOrEmpty()) {
                val percentageFees = method.percentageFees ?: 0.0
                val minPercentageFees = method.minPercentageFees ?: 0.0
                // A missing maximum leaves the percentage part uncapped, and a missing minimum
                // floors it at zero.
                val maxPercentageFees = method.maxPercentageFees ?: Double.MAX_VALUE
                val fixedFee = method.fixedFees ?: 0.0
                return fixedFee + clampFee(percentageFees, minPercentageFees, maxPercentageFees, fullAmount)
            } else {
                if (accountTypeDataModels != null && cardNumber != null) {
                    val accountType = findAccountType(accountTypeDataModels, cardNumber)
                    if (accountType != null) {
                        method.paymentMethodExtraFees?.forEach { paymentMethodExtraFee ->
                            if (paymentMethodExtraFee.accountTypeCode != null && paymentMethodExtraFee.accountTypeCode == accountType.acctTypeCode) {
                                if (
                                    paymentMethodExtraFee.maxTierAmount != null &&
                                    fullAmount <= paymentMethodExtraFee.maxTierAmount!! &&
                                    paymentMethodExtraFee.minTierAmount != null &&
                                    fullAmount > paymentMethodExtraFee.minTierAmount!!
                                ) {
                                    val percentageFees = paymentMethodExtraFee.percentageFees ?: 0.0
                                    val minPercentageFees = paymentMethodExtraFee.minPercentageFees ?: 0.0
                                    val maxPercentageFees = paymentMethodExtraFee.maxPercentageFees ?: Double.MAX_VALUE
                                    val fixedFee = paymentMethodExtraFee.fixedFees ?: 0.0
                                    return fixedFee + clampFee(percentageFees, minPercentageFees, maxPercentageFees, fullAmount)
                                }
                            }
                        }
                        // No tier for this account type covers the total, so the account-less
                        // defaults decide.
                        return getDefaultFee(method)
                    } else {
                        return getDefaultFee(method)
                    }
                } else {
                    // Without an account type list or a card number, the account-specific tiers
                    // are skipped entirely.
                    return getDefaultFee(method)
                }
            }
        }

        return 0.0
    }

    /**
     * Only tiers with fee type "CAF" and no account type code are considered, and the first match
     * in list order wins. If none covers the total, the method's own fees apply, but the result is
     * 0.0 when the method has no extra-fee list at all.
     */
    fun getDefaultFee(paymentMethod: PaymentMethod): Double {
        val fullAmount = PaymentUtils.calculateTotal()
        paymentMethod.paymentMethodExtraFees?.forEach {
            if (it.feesTypeLookup != null && it.feesTypeLookup == "CAF") {
                if (
                    it.accountTypeCode == null && // default fee in case CAF tiers
                    it.maxTierAmount != null &&
                    fullAmount <= it.maxTierAmount!! &&
                    it.minTierAmount != null &&
                    fullAmount > it.minTierAmount!!
                ) {
                    val percentageFees = it.percentageFees ?: 0.0
                    val minPercentageFees = it.minPercentageFees ?: 0.0
                    val maxPercentageFees = it.maxPercentageFees ?: Double.MAX_VALUE
                    val fixedFee = it.fixedFees ?: 0.0
                    return fixedFee + clampFee(
                        percentageFees,
                        minPercentageFees,
                        maxPercentageFees,
                        fullAmount
                    )
                }
            }
        }
        // no default CAF tier covers the total: the method's own fees apply
        if (!paymentMethod.paymentMethodExtraFees.isNullOrEmpty()) {
            val percentageFees = paymentMethod.percentageFees ?: 0.0
            val minPercentageFees = paymentMethod.minPercentageFees ?: 0.0
            val maxPercentageFees = paymentMethod.maxPercentageFees ?: Double.MAX_VALUE
            val fixedFee = paymentMethod.fixedFees ?: 0.0
            return fixedFee + clampFee(percentageFees, minPercentageFees, maxPercentageFees, fullAmount)
        }
        return 0.0
    }

    /**
     * Scans every account type without stopping, so if the card number appears under several, the
     * last one in the list is returned; the result is null when none lists it.
     */
    fun findAccountType(accountTypeDataModels: ArrayList<AccountType2>, cardNumber: String): AccountType2? {
        var accountType: AccountType2? = null
        accountTypeDataModels.forEach { accountType2 ->
            val cards = accountType2.paNumbers?.filter { cardNumber == it } as ArrayList<String>?
            if (cards != null && cards.size > 0) {
                accountType = accountType2
            }
        }
        return accountType
    }

    /**
     * Example: fees 2.5 and total 1000 give 25; with min 5 and max 20 the result is 20, and a
     * total of 100 (giving 2.5) is raised to 5. If minFees exceeds maxFees the range is empty, and
     * maxFees is returned whenever the amount reaches it.
     */
    fun clampFee(
            fees: Double,
            minFees: Double,
            maxFees: Double,
            total: Double
    ): Double {
        val newAmount = fees * total / 100
        return if (newAmount in minFees..maxFees) {
            newAmount
        } else if (newAmount >= maxFees) {
            maxFees
        } else if (newAmount <= minFees) {
            minFees
        } else {
            newAmount
        }
    }

    // percentage rate of the matching CAF tier, or of the method itself when it has no extra fees
    fun getFixedFee(paymentMethod: PaymentMethod?): Double {
        val fullAmount = PaymentUtils.calculateTotal()
        paymentMethod?.let { method ->
            if (method.paymentMethodExtraFees.isNullOrEmpty()) {
                return method.percentageFees ?: 0.0
            } else {
                // Unlike getDefaultFee, this ignores accountTypeCode, so the first CAF tier
                // covering the total is used even when it belongs to a specific account type. No
                // match returns 0.0 rather than the method's own rate.
                method.paymentMethodExtraFees?.forEach {
                    if (
                        it.feesTypeLookup != null && it.feesTypeLookup == "CAF" &&
                        it.maxTierAmount != null &&
                        fullAmount <= it.maxTierAmount!! &&
                        it.minTierAmount != null &&
                        fullAmount > it.minTierAmount!!
                    ) {
                        return it.percentageFees ?: 0.0
                    }
                }
            }
        }
        return 0.0
    }
}
