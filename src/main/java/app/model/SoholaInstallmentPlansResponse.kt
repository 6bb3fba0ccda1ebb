/*
 * installmentPlans is ArrayList<Any>, so Gson fills it with generic maps and lists instead of
 * typed plan objects.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class SoholaInstallmentPlansResponse(@c_2("zaltevexReferenceNumber") var zaltevexReferenceNumber: String? = null, @c_2("installmentPlans") var installmentPlans: ArrayList<Any>? = null) : BaseResponse()
