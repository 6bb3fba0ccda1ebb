/*
 * Shows a points-purchase result in a dialog fragment. onCreateView inflates the layout, and
 * onViewCreated fills in the voucher code and remaining balance. The copy button passes the code
 * to the listener and then dismisses the dialog.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import points.PointsBalance

/** Shows the code of a voucher just bought and the points left; its button hands the code on. */
class PointsBalanceDialog(
    private val context: Context,
    private val pointsBalance: PointsBalance,
    private val listener: Listener
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.dialog_points_balance, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.voucherCode).text = pointsBalance.voucherCode
        // The balance is formatted with toString, so 120.0 shows as "120.0" inside the points_left
        // text, and a null balance shows as "null".
        view.findViewById<TextView>(ViewIds.pointsLeft).text =
            context.getString(StringIds.points_left, pointsBalance.balance.toString())
        view.findViewById<TextView>(ViewIds.copyCode).setOnClickListener {
            // The listener runs before dismiss; a null code is passed as the text "null".
            listener.onVoucherCodeSubmitted(pointsBalance.voucherCode.toString())
            dismiss()
        }
    }

    interface Listener {
        fun onVoucherCodeSubmitted(voucherCode: String)
    }
}
