/*
 * Checks the payment helpers: phone and email validation, turning locale-formatted amounts back
 * into Latin digits with a decimal point, and rounding up to two places.
 */
package app.payment.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentUtilsTest {
    @Test
    fun phoneNumbersAreElevenDigitsOfAnEgyptianMobile() {
        assertTrue(PaymentUtils.isValidPhoneNumber("01012345678"))
        // Arabic-Indic digits count like Latin ones, while ten digits, a 013 prefix and a stray
        // bar are refused.
        assertTrue(PaymentUtils.isValidPhoneNumber("٠١٥١٢٣٤٥٦٧٨"))
        assertFalse(PaymentUtils.isValidPhoneNumber("0101234567"))
        assertFalse(PaymentUtils.isValidPhoneNumber("01312345678"))
        assertFalse(PaymentUtils.isValidPhoneNumber("01|12345678"))
    }

    @Test
    fun emailsMustBeAddresses() {
        assertTrue(PaymentUtils.isValidEmail("mona@example.com"))
        assertFalse(PaymentUtils.isValidEmail(" "))
        assertFalse(PaymentUtils.isValidEmail("mona@"))
    }

    @Test
    fun amountsFormattedInTheDevicesLocaleAreSentWithLatinDigitsAndADecimalPoint() {
        val device = java.util.Locale.getDefault()
        try {
            // Each locale formats 1234.5 differently, with a decimal comma or with non-Latin
            // digits, and toWesternDigits must bring both back to 1234.50.
            for (locale in listOf(java.util.Locale.GERMANY, java.util.Locale("ar", "EG"))) {
                java.util.Locale.setDefault(locale)
                assertEquals("1234.50", PaymentUtils.toWesternDigits(String.format("%.2f", 1234.5)))
            }
        } finally {
            // Restoring the default in finally keeps a failed assertion from leaving later tests
            // in another locale.
            java.util.Locale.setDefault(device)
        }
    }

    @Test
    fun amountsRoundUpAwayFromZero() {
        // 12.341 becomes 12.35 and -1.231 becomes -1.24, both moving away from zero, while 0.1
        // already has two places and stays as it is.
        assertEquals(12.35, PaymentUtils.roundUpTwoDecimals(12.341), 0.0)
        assertEquals(-1.24, PaymentUtils.roundUpTwoDecimals(-1.231), 0.0)
        assertEquals(0.1, PaymentUtils.roundUpTwoDecimals(0.1), 0.0)
    }
}
