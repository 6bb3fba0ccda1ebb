/*
 * Gson request body that pairs a charge request with an OTP validation request. Either may be
 * null, and toString prints both.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class ValidateOTPRequest(
	@field:c_2("chargeRequest") var chargeRequest: ChargeRequest? = null,
	@field:c_2("valUOtpValidationRequest") var valUOtpValidationRequest: ValUOtpValidationRequest? = null
) {
    override fun toString(): String {
        return "ValidateOTPRequest(chargeRequest=$chargeRequest, valUOtpValidationRequest=$valUOtpValidationRequest)"
    }
}
