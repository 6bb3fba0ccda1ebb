/*
 * Shows voucher history rows in a RecyclerView, where an AsyncListDiffer works out changes between
 * lists submitted through differ. Rows are matched by couponCode and compared for content with
 * equals. getItemCount and onBindViewHolder both read differ.currentList, so count and binding
 * come from the same snapshot. Each bind fills the code, dates and discount text, then sets
 * visibility, background and colours by status. A row that is recycled across statuses shows
 * correctly only because each branch resets what it touches.
 */
package app.voucher.history

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.LoyaltyVouchersHistoryItem
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils

class VoucherAdapter : RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder>() {

    private val diffCallback = VoucherDiffCallback()
    /**
     * Public so that the owner can push new lists with submitList. The diffing runs off the main
     * thread, and currentList changes only once a result is dispatched.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Keeps no view references, so every bind looks each view up again with findViewById.
     */
    inner class VoucherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class VoucherDiffCallback : DiffUtil.ItemCallback<LoyaltyVouchersHistoryItem>() {
        override fun areItemsTheSame(oldItem: LoyaltyVouchersHistoryItem, newItem: LoyaltyVouchersHistoryItem): Boolean {
            // Identity is couponCode alone, so two items with equal codes count as one row that
            // moves or changes, not as two rows.
            return oldItem.couponCode == newItem.couponCode
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: LoyaltyVouchersHistoryItem, newItem: LoyaltyVouchersHistoryItem): Boolean {
            // Any difference that equals detects, in any field, makes the row rebind.
            return oldItem == newItem
        }
    }

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.itemView.findViewById<TextView>(ViewIds.voucherId).text = "# "+item.couponId
        // creationDate must be non-null, or the !! throws a NullPointerException during binding.
        holder.itemView.findViewById<TextView>(ViewIds.create_on_date).text = PaymentUtils.formatDateTime12h(item.creationDate!!)
        holder.itemView.findViewById<TextView>(ViewIds.voucher_code).text = item.maskedCode.toString()
        // Default text, kept when discountType is null or is neither "PERCENTAGE" nor "FIXED".
        holder.itemView.findViewById<TextView>(ViewIds.voucher_amount).text = "0.0 EGP"


        item.discountType?.let {
            when(it){
                "PERCENTAGE"->{
                    // Gives discountAmount followed by "% " and then the percentage_suffix string.
                    holder.itemView.findViewById<TextView>(ViewIds.voucher_amount).text  = item.discountAmount.toString()+"% "+holder.itemView.context.getString(StringIds.percentage_suffix)
                }

                "FIXED"->{
                    holder.itemView.findViewById<TextView>(ViewIds.voucher_amount).text  = item.discountAmount.toString()+" "+holder.itemView.context.getString(StringIds.fixed_amount_suffix)

                }
            }
        }

        // All three branches hide the redeemed-on and branch views. Background, status text and
        // colours are set in every branch, so a recycled row does not carry over the previous
        // status.
        when(item.status){
            "ACTIVE"->{
                holder.itemView.findViewById<TextView>(ViewIds.redeemed_on_label).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.redeemed_on_date).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.branch_label).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.branch_title).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(ViewIds.voucher_card).setBackgroundResource(ColorRes.active_voucher_background)
                holder.itemView.findViewById<TextView>(ViewIds.voucher_status_title).text = holder.itemView.context.getString(StringIds.voucher_status_active)
                // A recycled row may have hidden the expiry date for a consumed voucher.
                holder.itemView.findViewById<TextView>(ViewIds.voucher_expire_date).visibility = View.VISIBLE
                // couponExpiry must be non-null for an ACTIVE item, or the !! throws.
                holder.itemView.findViewById<TextView>(ViewIds.voucher_expire_date).text = PaymentUtils.formatDate(item.couponExpiry!!)
                holder.itemView.findViewById<TextView>(ViewIds.voucher_status_title).setTextColor(Color.parseColor("#EF5527"))
                holder.itemView.findViewById<TextView>(ViewIds.voucher_expire_date).setTextColor(Color.parseColor("#EF5527"))
            }
            "CONSUMED"->{
                holder.itemView.findViewById<TextView>(ViewIds.voucher_status_title).text = holder.itemView.context.getString(StringIds.voucher_status_consumed)
                holder.itemView.findViewById<TextView>(ViewIds.voucher_status_title).setTextColor(Color.parseColor("#2EB82D"))
                holder.itemView.findViewById<LinearLayout>(ViewIds.voucher_card).setBackgroundResource(ColorRes.consumed_voucher_background)
                // Hides the expiry date. The ACTIVE branch makes it visible again.
                holder.itemView.findViewById<TextView>(ViewIds.voucher_expire_date).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.redeemed_on_label).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.redeemed_on_date).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.branch_label).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.branch_title).visibility = View.GONE
            }
            else->{
                holder.itemView.findViewById<TextView>(ViewIds.redeemed_on_label).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.redeemed_on_date).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.branch_label).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.voucher_expire_date).visibility = View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.branch_title).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(ViewIds.voucher_card).setBackgroundResource(ColorRes.default_voucher_background)
                holder.itemView.findViewById<TextView>(ViewIds.voucher_status_title).text = holder.itemView.context.getString(StringIds.voucher_status_other)
                holder.itemView.findViewById<TextView>(ViewIds.voucher_status_title).setTextColor(Color.parseColor("#FF808080"))

            }
        }
   }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_voucher_history, parent, false)
        return VoucherViewHolder(view)
    }

    /**
     * Counts the diffed list, not a list of the adapter's own.
     */
    override fun getItemCount(): Int = differ.currentList.size
}
