/*
 * Wraps Forsa create-transaction responses in one Serializable list holder.
 */
package app.model

import java.io.Serializable

data class ForsaPlansBundle(
    val forsaPlans : ArrayList<ForsaCreateTrxResponse>
) : Serializable {

}
