/*
 * Shows cart items in a RecyclerView and edits their quantities in place. Each bind wires + and −
 * to changeQuantity, which changes the item in the shared list, redraws its row and reports the
 * price change. The listener can then keep a running total without reading the list.
 */
package cart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.CartItem
import app.payment.LayoutIds
import app.payment.ViewIds

/** The cart's rows; + and − change an item's quantity and report the unit price added or taken. */
class CartAdapter(
    private val items: ArrayList<CartItem>,
    private val listener: PriceChangeListener
) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CartViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.item_cart, parent, false))

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(ViewIds.tvTitle).text = item.productTitle
        holder.itemView.findViewById<TextView>(ViewIds.tvPrice).text = "${item.price} EGP"
        holder.itemView.findViewById<TextView>(ViewIds.tvQuantity).text = item.quantity.toString()
        holder.itemView.findViewById<TextView>(ViewIds.btnPlus).setOnClickListener { changeQuantity(holder, 1) }
        holder.itemView.findViewById<TextView>(ViewIds.btnMinus).setOnClickListener {
            // Minus does nothing at quantity 0, so this button never takes a quantity below 0. The
            // quantity must be set, or !! throws.
            if (item.quantity!! > 0) changeQuantity(holder, -1)
        }
    }

    private fun changeQuantity(holder: CartViewHolder, step: Int) {
        // The item is looked up by the holder's position at click time. Example: price 10.0 and
        // step 1 take quantity 1 to 2 and send 10.0, which moves a total of 61.0 to 71.0.
        val item = items[holder.adapterPosition]
        item.quantity = item.quantity!! + step
        notifyItemChanged(holder.adapterPosition)
        listener.onPriceChanged(step * item.price!!)
    }

    override fun getItemCount() = items.size

    class CartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface PriceChangeListener {
        fun onPriceChanged(price: Double)
    }
}
