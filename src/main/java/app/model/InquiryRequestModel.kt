/*
 * Request body pairing a mobile number with the products being asked about.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class InquiryRequestModel (
    @c_2("mobileNumber")
    var mobileNumber: String? = null,
    @c_2("productList")
    var productList: ArrayList<ProductList>? = null
)
