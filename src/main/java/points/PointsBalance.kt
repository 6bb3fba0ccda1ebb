package points

import app.model.BaseResponse
import com.google.gson.annotations.SerializedName as c_2

/** The reply to buying a voucher with points: the voucher's code and the points left. */
class PointsBalance(
    @c_2("voucherCode")
    val voucherCode: String? = null,
    @c_2("balance")
    val balance: Double? = null
) : BaseResponse()
