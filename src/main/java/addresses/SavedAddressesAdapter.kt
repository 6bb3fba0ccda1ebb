/*
 * Lists the saved addresses as AddressAdapter does. Under the selected address only, it adds one
 * row for each delivery type of each courier passed to updateCouriers. The couriers and the chosen
 * type are kept here. A tap on a type records it, tells the Listener and rebinds that address so
 * the highlight moves.
 */
package addresses

import adapter.AddressAdapter
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.DeliveryAddress
import app.model.DeliveryData
import app.model.DeliveryInfo
import app.payment.LayoutIds
import app.payment.ViewIds

/** Saved addresses; under the chosen one, the couriers that deliver there, one row per delivery type. */
class SavedAddressesAdapter(
    private val activity: Activity,
    private val addresses: ArrayList<DeliveryAddress>,
    private val listener: Listener
) : RecyclerView.Adapter<SavedAddressesAdapter.ViewHolder>() {
    private var couriers = ArrayList<DeliveryInfo>()
    private var chosenCourier: DeliveryData? = null

    fun updateCouriers(couriers: ArrayList<DeliveryInfo>) {
        this.couriers = couriers
        // A type is chosen automatically only when there is exactly one courier with exactly one
        // type; one courier with two types, or two couriers, leaves nothing chosen.
        chosenCourier = couriers.singleOrNull()?.deliveryDataModels?.singleOrNull()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.item_address, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = addresses[position]
        AddressAdapter.bindAddress(holder.itemView, address, position)
        holder.itemView.setOnClickListener {
            // Clears the couriers so the ones shown before do not appear under the newly tapped
            // address.
            couriers = ArrayList()
            listener.onItemSelected(holder.adapterPosition)
        }
        val list = holder.itemView.findViewById<LinearLayout>(ViewIds.llCouriers)
        // Needed because a recycled row still holds the courier rows from an earlier bind.
        list.removeAllViews()
        if (!address.isSelected) return
        for (courier in couriers) for (type in courier.deliveryDataModels.orEmpty()) {
            val row = LayoutInflater.from(activity).inflate(LayoutIds.item_choose_courier, list, false)
            row.findViewById<TextView>(ViewIds.tvCourier).text = "${courier.name} ${type.name}: ${type.shippingFees} EGP"
            row.isSelected = type == chosenCourier
            row.setOnClickListener {
                // Stores the courier's name on the chosen type, so the listener receives which
                // courier the type belongs to.
                type.displayName = courier.name
                chosenCourier = type
                listener.onCourierSelected(type)
                notifyItemChanged(holder.adapterPosition)
            }
            list.addView(row)
        }
    }

    override fun getItemCount() = addresses.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun onItemSelected(position: Int)
        fun onCourierSelected(deliveryDatModel: DeliveryData)
    }
}
