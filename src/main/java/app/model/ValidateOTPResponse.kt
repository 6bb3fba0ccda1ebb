/*
 * Gson-mapped OTP validation result extending BaseResponse, with a nullable validity flag,
 * response code and description that toString prints.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class ValidateOTPResponse(
	@field:c_2("oTPisValid") var oTPisValid: Boolean? = null,
	@field:c_2("responseCode") var responseCode: String? = null,
	@field:c_2("responseDesc") var responseDesc: String? = null
) : BaseResponse() {
    override fun toString(): String {
        return "ValidateOTPResponse(oTPisValid=$oTPisValid, responseCode=$responseCode, responseDesc=$responseDesc)"
    }
}
