/*
 * Checks under Robolectric what PaymentCalculator.getFee returns for payment methods parsed from
 * JSON with Gson, once the merchant app has pressed payment.
 */
package app.pricing

import app.merchantApp
import app.model.PaymentMethod
import app.press
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentCalculatorTest {
    private fun method(json: String): PaymentMethod = Gson().fromJson(json, PaymentMethod::class.java)

    @Test
    fun aMethodsFeeIsItsDefaultTierOrItsOwnPercentageCappedOnlyByAConfiguredMaximum() {
        merchantApp().press("payment") // the example's order: 61.00
        // 3 fixed plus 2.5% of 61.00 (1.525) gives 4.525.
        assertEquals(4.525, PaymentCalculator.getFee(method("""{"fixedFees": 3, "percentageFees": 2.5}""")), 1e-9)
        // 1% of 61.00 is 0.61, which the 0.5 maximum cuts to 0.5.
        assertEquals(0.5, PaymentCalculator.getFee(method("""{"percentageFees": 1, "maxPercentageFees": 0.5}""")), 1e-9)
        val tiers = """[{"feesTypeLookup": "CAF", "accountTypeCode": "GOLD", "minTierAmount": 0, "maxTierAmount": 1000, "percentageFees": 5},
            {"feesTypeLookup": "CAF", "minTierAmount": 0, "maxTierAmount": 1000, "fixedFees": 7}]"""
        // 61.00 lies in the 0–1000 range, so the untyped tier's fixed 7 is expected in place of
        // the method's own 1.
        assertEquals(7.0, PaymentCalculator.getFee(method("""{"fixedFees": 1, "paymentMethodExtraFees": $tiers}""")), 1e-9)
        // With the ranges cut to 0–50, no tier holds 61.00, so the method's own fixed 1 stands.
        assertEquals(1.0, PaymentCalculator.getFee(method("""{"fixedFees": 1, "paymentMethodExtraFees": ${tiers.replace("1000", "50")}}""")), 1e-9)
    }
}
