/*
 * Renders saved cards in a RecyclerView, one row per CardInfo, showing a masked number, the holder
 * name and, for recognised brands, a brand icon. Rows are inflated from
 * LayoutIds.item_manage_cards and filled by CardViewHolder.bind.
 */
package app.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.CardInfo
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.ViewIds

class CardsAdapter(
    private val list:ArrayList<CardInfo>?,
    private val clickCallBacks: CardClickCallBacks
) : RecyclerView.Adapter<CardsAdapter.CardViewHolder>() {

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this non-null assertion is only reached when
        // the list has items.
        holder.bind(list!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_manage_cards, parent, false)
        return CardViewHolder(view)
    }

    override fun getItemCount() = if (!list.isNullOrEmpty()) list.size else 0

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: CardInfo) {
            val cardNumber:TextView = itemView.findViewById(ViewIds.tvCardNumber)
            // Only the last four digits are shown, e.g. "4242" becomes "xxx-4242".
            cardNumber.text = "xxx-"+item.lastFourDigits
            val cardHolder:TextView = itemView.findViewById(ViewIds.tv_card_holder)
            cardHolder.text = item.cardHolderName
            // Brands are matched by case-sensitive substring in this order. A null brand becomes
            // "" and matches nothing, and when nothing matches the image view is left as it was.
            if(item.brand.orEmpty().contains("MasterCard")){
                val cardBrand:AppCompatImageView = itemView.findViewById(ViewIds.ivCardBrand)
                cardBrand.setImageResource(ColorRes.mastercardicon)
            }else if(item.brand.orEmpty().contains("VisaCard") || item.brand.orEmpty().contains("Visa Card")){
                val cardBrand:AppCompatImageView = itemView.findViewById(ViewIds.ivCardBrand)
                cardBrand.setImageResource(ColorRes.visaicon)
            }else if(item.brand.orEmpty().contains("Beanos Card")){
                val cardBrand:AppCompatImageView = itemView.findViewById(ViewIds.ivCardBrand)
                cardBrand.setImageResource(ColorRes.beanosicon)
            }
        }
    }

    interface CardClickCallBacks
}
