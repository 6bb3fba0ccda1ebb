/*
 * Lists installment tenures as rows that show duration, admin fees and EMI. The interest label is
 * always hidden. The list stays empty until setTenures is called. Neither setTenures nor
 * setSelectedTenure refreshes the view, so the caller has to notify the adapter afterwards. A
 * click stores the tenure and reports it to the listener, but it does not rebind any rows, so the
 * highlight only moves when the rows are next bound.
 */
package app.payment3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.TenureList as InstallmentTenure
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds

class TenureListAdapter(val valuPlansClick: OnTenureClickListener,private val context: Context) :
    RecyclerView.Adapter<TenureListAdapter.TenureViewHolder>() {

    private var list: ArrayList<InstallmentTenure> = ArrayList()
    private var selectedTenure: InstallmentTenure? = null
    override fun onBindViewHolder(holder: TenureViewHolder, position: Int) {
        val item = list[position]
        holder.durationText.text = "${item.tenorMonth} "+context.getString(StringIds.months)
        holder.upfrontFeesText.text = context.getString(StringIds.adminFeesPrefix)+ " ${item.adminFees} " + context.getString(StringIds.adminFeesSuffix)
        holder.amountText.text = "${item.emi} " + context.getString(StringIds.emiSuffix)

        holder.interestText.visibility = View.GONE
        holder.upfrontFeesText.visibility = View.VISIBLE

        // Selection is matched by emi alone, so every tenure with the same emi as the selected one
        // is highlighted.
        holder.itemView.findViewById<LinearLayout>(ViewIds.llRoot).setBackground(
            ResourcesCompat.getDrawable(
                context.resources,if (selectedTenure!=null && selectedTenure!!.emi==item.emi) ColorRes.bg_selected else ColorRes.bg_default,null)
        );

        // The click listener does not call notify, so other rows keep their old background until
        // they are rebound.
        holder.itemView.setOnClickListener {
            selectedTenure = list[position]

            valuPlansClick.onTenureClick(list[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TenureViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutIds.item_installment, parent, false)
        return TenureViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (list.isEmpty()) 0 else list.size
    }


    inner class TenureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val interestText: TextView = itemView.findViewById(ViewIds.tvInterest)
        val durationText: TextView = itemView.findViewById(ViewIds.tvDuration)
        val upfrontFeesText: TextView = itemView.findViewById(ViewIds.tvUpfrontFees)
        val amountText: TextView = itemView.findViewById(ViewIds.tvAmount)
    }

    interface OnTenureClickListener {
        fun onTenureClick(tenureList: InstallmentTenure)
    }

    fun setSelectedTenure(tenure: InstallmentTenure? ) {
        this.selectedTenure=tenure;
    }
    fun setTenures(list: ArrayList<InstallmentTenure>) {
        this.list = list
    }

}
