/*
 * Shows the saved addresses as item_address rows and reports taps by position through
 * OnAddressClickListener. Filling a row is done in the companion's bindAddress, so
 * SavedAddressesAdapter fills its rows the same way.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.DeliveryAddress
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils

/** Saved addresses to choose one from; a tap on a row chooses it. */
class AddressAdapter(
    private val context: Context,
    private val addresses: ArrayList<DeliveryAddress>,
    private val listener: OnAddressClickListener
) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.item_address, parent, false))

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        bindAddress(holder.itemView, addresses[position], position)
        // adapterPosition is read at click time, so the listener gets the row's current position
        // even if items moved after binding.
        holder.itemView.setOnClickListener { listener.onAddressClick(holder.adapterPosition) }
    }

    override fun getItemCount() = addresses.size

    class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnAddressClickListener {
        fun onAddressClick(position: Int)
    }

    companion object {
        /** Fills an item_address row: its number, the address, the receiver and whether it is chosen. */
        fun bindAddress(row: View, address: DeliveryAddress, position: Int) {
            val context = row.context
            // Numbered from 1: the row at position 0 shows the StringIds.address text followed by
            // "1".
            row.findViewById<TextView>(ViewIds.tvTitle).text = "${context.getText(StringIds.address)} ${position + 1}"
            // A null address leaves this field without text, because let then yields null.
            row.findViewById<TextView>(ViewIds.tvAddress).text = address.address?.let { PaymentUtils.formatAddress(it) }
            row.findViewById<TextView>(ViewIds.tvName).text = address.receiverName
            row.findViewById<TextView>(ViewIds.tvPhoneNo).text = address.receiverMobile
            row.findViewById<TextView>(ViewIds.tvSelect).text = context.getText(if (address.isSelected) StringIds.selected else StringIds.select)
            // The delete control is hidden in every row bound here.
            row.findViewById<View>(ViewIds.tvDelete).visibility = View.GONE
        }
    }
}
