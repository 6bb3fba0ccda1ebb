/*
 * Binds each CardInfo to a row that shows the masked number, the holder name and a brand icon, and
 * marks one row as selected. The selection starts from the card passed in, which is matched by
 * token while rows are bound. A tap then moves the selection to the tapped row and hands that card
 * to OnCardSelectedListener. AlviBexSheet's listener then calls notifyDataSetChanged so the
 * highlight moves.
 */
package app.alvibex

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.CardInfo
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.ViewIds

internal class CardAdapter(private val context: Context, val list: ArrayList<CardInfo>, val callback: OnCardSelectedListener, var selectedCard: CardInfo?) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {
    /**
     * Null until a bound row matches selectedCard's token or a row is tapped; while it is null, no
     * row is highlighted.
     */
    var selectedPosition: Int? = null
    internal interface OnCardSelectedListener {
        fun onCardSelected(card: CardInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(LayoutIds.itemchoosecard, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        selectedCard?.let{
            // Example: if the initial card's token equals that of the item at index 2, binding
            // index 2 sets selectedPosition to 2.
            if(list.get(position).token == it.token){
                selectedPosition = position
            }
        }
        holder.bind(list[position], selectedPosition)
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clCardItem).setOnClickListener {
            selectedPosition = position
            // Clearing the initial card stops later binds from moving the highlight back to it.
            selectedCard = null
            callback.onCardSelected(list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CardInfo, selectedPosition: Int?) {
             // Compares against adapterPosition, the holder's current position, not the position
             // argument of onBindViewHolder.
             val background =if(selectedPosition == adapterPosition) ColorRes.bg_selected else ColorRes.bg_default
            itemView.findViewById<ImageView>(ViewIds.ivCardSelection).setBackgroundResource(background)
            itemView.findViewById<TextView>(ViewIds.tvCardNumber).text = "xxx-" + item.lastFourDigits
            itemView.findViewById<TextView>(ViewIds.tv_card_holder).text = item.cardHolderName
            // Brand matching is a case-sensitive substring check; a brand that matches none of the
            // three leaves the icon unchanged.
            if (item.brand.orEmpty().contains("MasterCard")) {
                itemView.findViewById<AppCompatImageView>(ViewIds.ivCardBrand).setImageResource(ColorRes.mastercardicon)
            } else if (item.brand.orEmpty().contains("VisaCard") ||
                item.brand.orEmpty().contains("Visa Card")
            ) {
                itemView.findViewById<AppCompatImageView>(ViewIds.ivCardBrand).setImageResource(ColorRes.visaicon)
            } else if (item.brand.orEmpty().contains("Acme Card")) {
                itemView.findViewById<AppCompatImageView>(ViewIds.ivCardBrand).setImageResource(ColorRes.beanosicon)
            }
        }
    }
}
