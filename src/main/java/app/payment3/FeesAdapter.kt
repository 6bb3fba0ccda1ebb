/*
 * Binds installment plan models into rows that show admin fees, interest rate and month count,
 * with the interest view always hidden. The row whose model id equals selectedItem's id gets the
 * bg_selected background, and every other row gets bg_default. The adapter never changes
 * selectedItem itself. A tap only reports the model, parentPosition and the row index to the
 * listener, and the listener decides whether to rebuild adapters with a new selection.
 */
package app.payment3

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.ForsaInstallmentPlanModels
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.ViewIds

class FeesAdapter(
    val parentPosition: Int,
    private val selectedItem: ForsaInstallmentPlanModels?,
    private val list: ArrayList<ForsaInstallmentPlanModels>,
    val onChildItemClick: OnFeeClickListener
) : RecyclerView.Adapter<FeesAdapter.FeesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeesViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutIds.item_installment, parent, false)
        return FeesViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FeesViewHolder, position: Int) {
        val model = list[position]
        holder.interestView.visibility = View.GONE
        // A null adminFees or amount is rendered by the string template as the text "null".
        holder.upfrontFeesView.text = "Admin Fees is ${model.adminFees?.amount}"
        holder.amountView.text = "${model.interestRate} Month/EGP"
        holder.durationView.text = "${model.months} Month"
        // Both branches set a background because a recycled row would otherwise keep the highlight
        // from its previous bind.
        if (list.isNullOrEmpty().not() && selectedItem != null && selectedItem.id == list[position].id)
            holder.itemView.findViewById<LinearLayout>(ViewIds.llRoot).background =
                ResourcesCompat.getDrawable(holder.itemView.context.resources, ColorRes.bg_selected, null) else
            holder.itemView.findViewById<LinearLayout>(ViewIds.llRoot).background =
                ResourcesCompat.getDrawable(holder.itemView.context.resources, ColorRes.bg_default, null)
    }

    override fun getItemCount(): Int {
        return if (list.isNullOrEmpty()) 0 else {
            list.size
        }
    }

    inner class FeesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var interestView: TextView = itemView.findViewById(ViewIds.tvInterest)
        internal var durationView: TextView = itemView.findViewById(ViewIds.tvDuration)
        internal var upfrontFeesView: TextView = itemView.findViewById(ViewIds.tvUpfrontFees)
        internal val amountView: TextView = itemView.findViewById(ViewIds.tvAmount)

        init {
            // layoutPosition is read when the tap happens, so the reported index and model match
            // the row's current place in the list.
            itemView.setOnClickListener { onChildItemClick.onChildItemClick(list[layoutPosition], parentPosition, layoutPosition) }
        }
    }

    /**
     * Implemented by CategoryAdapter, which both tracks the selection and passes the click on.
     */
    interface OnFeeClickListener {
        fun onChildItemClick(modelItem: ForsaInstallmentPlanModels, parentClickPosition: Int,
                             childClickPosition: Int)
    }
}
