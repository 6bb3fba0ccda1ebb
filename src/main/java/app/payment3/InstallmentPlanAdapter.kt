/*
 * Shows each installment option as a selectable row and reports the chosen plan to a
 * PlanClickListener. A plan whose paymentPlanId is -1 is the full-payment row and shows the fixed
 * amount. Every other plan's row works out a monthly installment and an upfront fee from
 * PaymentUtils.calculateTotal(), adjusted by installmentFee and discount. selectedId is the only
 * selection state: bind reads it to pick a background, and the click handler overwrites it and
 * then rebinds every row.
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
import app.model.InstallmentOption
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils
import java.util.Locale

/**
 * selectedId is changed by the click handler as well as by the caller. A null selectedId means no
 * row is highlighted. installmentFee and discount adjust the base of every plan except full
 * payment, and amount is used only on the full-payment row.
 */
class InstallmentPlanAdapter(private val mContext: Context, var data: ArrayList<InstallmentOption>, var selectedId: Int?,var installmentFee:Double,var discount:Double,var amount : Double,val callBacks:PlanClickListener) : RecyclerView.Adapter<InstallmentPlanAdapter.PlanViewHolder>() {

   override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
      holder.bind(position)
   }

   override fun getItemCount(): Int {
      return data.size
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
      val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_installment, parent, false)
      return PlanViewHolder(view)
   }

   inner class PlanViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

      fun bind(position: Int) {
         // Each bind sets the background, because a recycled row may still carry another row's
         // highlight.
         val selected = selectedId != null && selectedId == data[position].id

         itemView.findViewById<LinearLayout>(ViewIds.llRoot).background =
            ResourcesCompat.getDrawable(mContext.resources, if (selected) ColorRes.bg_selected else ColorRes.bg_default, null)
         // Every option must carry an installmentPlan, or bind throws a NullPointerException.
         var installmentPlan = data[position].installmentPlan!!
         if (installmentPlan.paymentPlanId==-1) {

            itemView.findViewById<TextView>(ViewIds.tvInterest).visibility = View.INVISIBLE
            // A recycled row may still show another plan's upfront fee.
            itemView.findViewById<TextView>(ViewIds.tvUpfrontFees).visibility = View.INVISIBLE



            itemView.findViewById<TextView>(ViewIds.tvDuration).text = mContext.getString(StringIds.fullPayment)

            itemView.findViewById<TextView>(ViewIds.tvAmount).text = amount.toString()+" EGP"
         } else {
            // This undoes the INVISIBLE that the full-payment branch may have left on a recycled
            // row.
            itemView.findViewById<TextView>(ViewIds.tvInterest).visibility = View.VISIBLE
            var rate = installmentPlan.rate ?: 0.0
            var upfrontFees = installmentPlan.upfrontFees ?: 0.0
            var noOfMonths = installmentPlan.noOfMonths
            // The base ignores amount. Traced example: base 1000, rate 10 and 5 months give (1000
            // + 100) / 5 = 220, shown as 220.00 EGP.
            var monthlyInstallment =
               PaymentUtils.calculateTotal() + installmentFee - discount
            // This must run before monthlyInstallment is reassigned, because the fee is a
            // percentage of the undivided base. For example, a base of 1000 with upfrontFees 5
            // gives 50.
            var upfrontAmount = upfrontFees * monthlyInstallment / 100

             monthlyInstallment =
               (monthlyInstallment + (monthlyInstallment * rate / 100)) / noOfMonths


            itemView.findViewById<TextView>(ViewIds.tvDuration).text = installmentPlan.noOfMonths.toString()+" "+mContext.getString(StringIds.months)

            itemView.findViewById<TextView>(ViewIds.tvAmount).text = String.format(Locale.ENGLISH,"%.2f",PaymentUtils.floorToTwoDecimals(monthlyInstallment )) +" EGP"
            itemView.findViewById<TextView>(ViewIds.tvInterest).text = rate.toString()+mContext.getString(StringIds.interestSuffix)
            // A fee of zero or less hides the label and clears its text.
            if (upfrontAmount>0) {
               itemView.findViewById<TextView>(ViewIds.tvUpfrontFees).visibility = View.VISIBLE
               itemView.findViewById<TextView>(ViewIds.tvUpfrontFees).text = String.format(Locale.ENGLISH,"%.2f",PaymentUtils.roundUpTwoDecimals(upfrontAmount))+" EGP "+mContext.getString(StringIds.upfrontFeesLabel)
            } else {
               itemView.findViewById<TextView>(ViewIds.tvUpfrontFees).visibility = View.INVISIBLE
               itemView.findViewById<TextView>(ViewIds.tvUpfrontFees).text=""
            }
         }

         itemView.findViewById<LinearLayout>(ViewIds.llRoot).setOnClickListener {
            // Tapping the row that is already selected does nothing: there is no callback and no
            // redraw.
            if (selectedId == null || selectedId != data[position].id) {
               selectedId = data[position].id

               data[position].installmentPlan?.let { callBacks.onPlanSelected(it) }
               // Rebinding every row is what removes the highlight from the row that was selected
               // before.
               notifyDataSetChanged()
            }
         }
      }
   }
}
