/*
 * Gson response giving a customer status string with its own response code and description, on top
 * of BaseResponse.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class GetCustomerStatus(
    @c_2("customerStatus")
    val customerStatus: String? = null, 
    @c_2("responseCode")
    val responseCode: String? = null, 
    @c_2("responseDesc")
    val responseDesc: String? = null
) : BaseResponse()
