/*
 * Shows the user's saved cards in a bottom sheet and reports the chosen card, or a cancel, through
 * CardSelectionListener. onCreateView inflates and keeps the root view, and onViewCreated wires
 * the buttons and then either an empty-state message or a CardAdapter list. onActivityCreated runs
 * after that and adjusts system UI flags on the same view. A tap on a card row stores that card
 * and confirms at once, close and done confirm whatever is stored, and cancel calls onCancel
 * instead of the selection callback.
 */
package app.alvibex

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.CardInfo
import app.payment.LayoutIds
import app.payment.ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AlviBexSheet(private val mContext: Context, private val list: ArrayList<CardInfo>,val callback: CardSelectionListener,private val initialCard: CardInfo?) : BottomSheetDialogFragment() {
    lateinit var chooseCardView: View
    /**
     * Starts null even when initialCard is given, so closing before any tap reports no card; only
     * a row tap sets it.
     */
    var selectedCard: CardInfo? = null



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        @Suppress("DEPRECATION")
        chooseCardView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE) or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // Needs three ancestors above the fragment view; if any of them is missing, the
        // non-nullable cast throws.
        val dialogView = view?.parent?.parent?.parent as View
        dialogView.setFitsSystemWindows(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
         chooseCardView = inflater.inflate(LayoutIds.bottomsheetchoosecard, container, false)
        return chooseCardView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { confirmSelection() }
        requireView().findViewById<TextView>(ViewIds.tvChooseCardDone).setOnClickListener { confirmSelection() }
        requireView().findViewById<TextView>(ViewIds.tvChooseCardCancel).setOnClickListener {
            callback.onCancel()
            dismiss()
        }

        // With no cards, only the close icon and the empty message are shown, and the list gets no
        // adapter.
        if(list.isNullOrEmpty()){
            requireView().findViewById<TextView>(ViewIds.tvChooseCardDone).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.ivClose).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvEmptyArr).visibility = View.VISIBLE
        }else {
            val rv: RecyclerView = requireView().findViewById(ViewIds.rvCards)
            rv.adapter = CardAdapter(mContext, list, object : CardAdapter.OnCardSelectedListener {
                override fun onCardSelected(card: CardInfo) {
                    selectedCard = card
                    val rv: RecyclerView = requireView().findViewById<RecyclerView>(ViewIds.rvCards)
                    // Rebinds every row so the adapter's new selectedPosition moves the highlight
                    // before the sheet closes.
                    rv.adapter!!.notifyDataSetChanged()
                    confirmSelection()
                }
            },initialCard)
        }
    }

    private fun confirmSelection() {
        selectedCard?.let{
            callback.onCardSelected(it)
        }
        dismiss()
    }

    interface CardSelectionListener {
        fun onCardSelected(card: CardInfo?)
        fun onCancel()
    }
}
