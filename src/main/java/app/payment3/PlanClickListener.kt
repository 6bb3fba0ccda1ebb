/*
 * One call for each plan tapped, carrying the chosen PaymentPlan.
 */
package app.payment3

import app.model.PaymentPlan

/** Told when the customer picks an installment plan. */
interface PlanClickListener {
    fun onPlanSelected(plan: PaymentPlan)
}
