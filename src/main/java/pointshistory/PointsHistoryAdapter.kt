/*
 * Binds LoyaltyPointsHistoryItem records into RecyclerView rows, with an AsyncListDiffer holding
 * the list being shown. A caller hands new lists to the public differ. The differ compares them on
 * a background thread using the nested callback and sends the row updates back to this adapter.
 * getItemCount and onBindViewHolder both read differ.currentList, so the count and the bound rows
 * come from the same list. Binding picks localized branch and status fields by the language code
 * from AppContext.
 */
package pointshistory

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.model.LoyaltyPointsHistoryItem
import app.payment.util.AppContext
import app.payment.util.PaymentUtils

class PointsHistoryAdapter: RecyclerView.Adapter<PointsHistoryAdapter.PointsHistoryViewHolder>() {
    private val diffCallback = PointsHistoryDiffCallback()
    /**
     * Public so the fragment can call submitList; the differ dispatches insert, remove and change
     * notifications to this adapter.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    inner class PointsHistoryViewHolder(view: View): RecyclerView.ViewHolder(view)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PointsHistoryViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.itemView.apply {
            // historyId 1042 shows as "#1042".
            findViewById<TextView>(ViewIds.pointsId).text = "#" + item.historyId

            // English shows branch.hint and transactionStatus.message, Arabic shows branch.label
            // and transactionStatus.title; any other code leaves the branch and status views
            // untouched.
            when(AppContext.getLanguageCode()){
                "en" -> {
                    // Holders are recycled, so each case sets visibility explicitly; a null field
                    // hides both the branch label and the title.
                    if (item.branch?.hint != null) {
                        findViewById<TextView>(ViewIds.branchTitle).text = item.branch?.hint
                        findViewById<TextView>(ViewIds.branchLabel).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.branchTitle).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.branchLabel).visibility = View.GONE
                        findViewById<TextView>(ViewIds.branchTitle).visibility = View.GONE
                    }
                    findViewById<TextView>(ViewIds.statusLabel).text = item.transactionStatus?.message
                }
                "ar" -> {
                    if (item.branch?.label != null) {
                        findViewById<TextView>(ViewIds.branchTitle).text = item.branch?.label
                        findViewById<TextView>(ViewIds.branchLabel).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.branchTitle).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.branchLabel).visibility = View.GONE
                        findViewById<TextView>(ViewIds.branchTitle).visibility = View.GONE
                    }
                    findViewById<TextView>(ViewIds.statusLabel).text = item.transactionStatus?.title
                }
            }

            // A null transactionDate throws NullPointerException here.
            val dateTime = item.transactionDate!!

            findViewById<TextView>(ViewIds.dateTime).text = PaymentUtils.formatDateTime12h(dateTime)
            // With points 50 and amount 5 this reads "50 <pointsText> = 5 <currencyText>", both
            // texts taken from the context's string resources.
            findViewById<TextView>(ViewIds.redeemAmount).text = "${item.points} ${context.getString(StringIds.pointsText)} = ${item.amount} ${context.getString(StringIds.currencyText)}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointsHistoryViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the row's layout params are resolved.
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_points_history, parent, false)
        return PointsHistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    class PointsHistoryDiffCallback: DiffUtil.ItemCallback<LoyaltyPointsHistoryItem>() {
        /**
         * Matching historyIds mark the same entry, so DiffUtil can report moves and in-place
         * changes instead of a remove plus an insert.
         */
        override fun areItemsTheSame(oldItem: LoyaltyPointsHistoryItem, newItem: LoyaltyPointsHistoryItem): Boolean {
            return oldItem.historyId == newItem.historyId
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: LoyaltyPointsHistoryItem, newItem: LoyaltyPointsHistoryItem): Boolean {
            return (oldItem == newItem)
        }
    }
}
