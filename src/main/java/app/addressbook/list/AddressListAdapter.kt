/*
 * Shows a nullable list of delivery addresses in a RecyclerView. Each row is inflated from one
 * item layout, and the view holder fills in the address, receiver name and phone. The adapter then
 * adds a numbered title and wires the select and delete taps to the AddressClickListener. The
 * adapter keeps a reference to the list passed in, so the row count and the bound data follow that
 * list.
 */
package app.addressbook.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.DeliveryAddress as Address2
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils

class AddressListAdapter(
    mContext: Context,
    private val addresses: ArrayList<Address2>?,
    private val clickCallbacks: AddressClickListener
) : RecyclerView.Adapter<AddressListAdapter.AddressViewHolder>() {
    private val context: Context = mContext

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount reports 0 rows for a null list, so no
        // row is bound in that case.
        holder.bind(addresses!![position])

        // Numbered title, e.g. "<label> 1"
        holder.itemView.findViewById<TextView>(ViewIds.tvTitle)
            .text = "${holder.itemView.context.getText(StringIds.address)} ${position + 1}"

        holder.itemView.findViewById<TextView>(ViewIds.tvSelect)
            .setOnClickListener {
                // The position is captured when the row is bound, and the click looks the address
                // up again at that index; the id is force-unwrapped, so an address without an id
                // throws here.
                clickCallbacks.onAddressSelected(position, addresses[position].id!!)
            }

        holder.itemView.findViewById<TextView>(ViewIds.tvDelete)
            .setOnClickListener {
                clickCallbacks.onAddressDeleted(position)
            }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutIds.item_address, parent, false)
        return AddressViewHolder(view)
    }


    override fun getItemCount(): Int {


        // A null list and an empty list both give 0 rows.
        return if (addresses.isNullOrEmpty()) {
            0
        } else {
            addresses!!.size
        }
    }




    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Address2) {

            // When the address is null the text is set to null and the field shows nothing.
            itemView.findViewById<TextView>(ViewIds.tvAddress).text =
                item.address?.let { PaymentUtils.formatAddress(it) }
            itemView.findViewById<TextView>(ViewIds.tvName).text = item.receiverName
            itemView.findViewById<TextView>(ViewIds.tvPhoneNo).text = item.receiverMobile
        }


    }

    interface AddressClickListener {

        fun onAddressSelected(position: Int, selectedAddressId: Int)


        fun onAddressDeleted(position: Int)
    }
}
