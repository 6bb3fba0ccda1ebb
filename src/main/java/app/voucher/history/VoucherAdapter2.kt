/*
 * Shows reward vouchers in a RecyclerView, one inflated item per entry in the given list. Each
 * bind writes the gift value, either as a percentage or as an amount in currency, writes its
 * points cost, and routes button taps to the OnVoucherClickListener with that row's voucher.
 */
package app.voucher.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import app.model.RewardResponse as FinanceVoucher2
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds

class VoucherAdapter2(
    vouchersValuesList: ArrayList<FinanceVoucher2>,
    private val clickCallbacks: OnVoucherClickListener
) : RecyclerView.Adapter<VoucherAdapter2.VoucherViewHolder>() {

    /**
     * This is the same list object passed in, not a copy, so the caller's later edits change what
     * getItemCount and binding see.
     */
    private val vouchers: ArrayList<FinanceVoucher2> = vouchersValuesList

    /**
     * The holder keeps no view references, so each bind looks its views up again with
     * findViewById.
     */
    inner class VoucherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the item view itself.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_voucher, parent, false)
        return VoucherViewHolder(view)
    }

    override fun getItemCount(): Int = vouchers.size

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        val voucher = vouchers[position]
        val giftType: String? = voucher.gift?.giftType
        // A missing gift or amount shows as 0.0. For example, amount 50.0 with PERCENTAGE gives
        // "50.0 % " plus the percent label.
        val giftValue = voucher.gift?.amount ?: 0.0

        // String?.equals is null-safe. With giftType null it returns false, so the currency branch
        // runs, e.g. "50.0 " followed by the currency string.
        if(giftType.equals("PERCENTAGE")) {
            holder.itemView.findViewById<TextView>(ViewIds.voucher_value).text = "$giftValue % " + holder.itemView.context.getString(
                StringIds.percent_label)
        }else{
            holder.itemView.findViewById<TextView>(ViewIds.voucher_value).text = "$giftValue " + holder.itemView.context.getString(
                StringIds.currency)
        }
        // With no gift or no points this is 0.0, shown as "0.0" between the label and the unit.
        val discountRate = voucher.gift?.points ?: 0.0
        // Renders as the points label, a space, the points it costs, a space, then the points unit.
        holder.itemView.findViewById<TextView>(ViewIds.voucher_points).text =
            holder.itemView.context.getText(StringIds.points_label).toString() + " " +
                    discountRate + " " + holder.itemView.context.getString(StringIds.points_unit)
        // The listener is replaced on every bind, so a recycled view always reports the voucher it
        // was bound to last.
        holder.itemView.findViewById<AppCompatButton>(ViewIds.voucher_button).setOnClickListener {
            clickCallbacks.onVoucherClick(voucher)
        }
    }

    interface OnVoucherClickListener {
        fun onVoucherClick(voucher: FinanceVoucher2)
    }
}
