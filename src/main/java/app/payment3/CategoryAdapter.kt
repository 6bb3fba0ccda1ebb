/*
 * Shows a list of category rows, each with a title and a nested RecyclerView whose FeesAdapter
 * lists that category's installment plans. The adapter registers itself as the click listener of
 * every FeesAdapter it creates, so a tap on any plan reaches onChildItemClick here first. There it
 * stores the chosen plan, the row index and the plan's index, asks for a full rebind so every row
 * gets a new FeesAdapter that knows the selection, and then forwards the same click to the outer
 * listener. On rebind, the row holding the selection scrolls its child list back to the tapped
 * plan.
 */
package app.payment3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ForsaCreateTrxResponse
import app.model.ForsaInstallmentPlanModels
import app.payment.LayoutIds
import app.payment.ViewIds

class CategoryAdapter(
    private val list: List<ForsaCreateTrxResponse>,
    private val onChildItemClick: FeesAdapter.OnFeeClickListener
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(),
    FeesAdapter.OnFeeClickListener {
    /**
     * Index of the tapped plan inside its row's child list. It stays null until the first tap.
     */
    private var scrollPosition: Int? = null
    /**
     * Index of the category row that holds the chosen plan. Only this row restores its child
     * scroll position on bind.
     */
    private var selectedPosition: Int? = null
    /**
     * Passed into every FeesAdapter built in onBindViewHolder, which highlights the plan whose id
     * matches it.
     */
    private var selectedItem: ForsaInstallmentPlanModels? = null
    override fun onChildItemClick(
        data: ForsaInstallmentPlanModels,
        parentClickPosition: Int,
        childClickPosition: Int
    ) {
        selectedItem = data
        // The rebind runs on a later layout pass, so the two fields set just below are already in
        // place when rows bind again.
        notifyDataSetChanged()
        selectedPosition = parentClickPosition
        scrollPosition = childClickPosition
        // The outer listener receives the same arguments the child adapter reported.
        onChildItemClick.onChildItemClick(data, parentClickPosition, childClickPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutIds.item_category_recycler, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = list[position]
        val models = category.forsaInstallmentPlanModels
        if (models != null) {
            holder.titleView.text = category.title
            // A fresh child adapter is built on each bind. It gets this row's index as its parent
            // position, and it gets this adapter as its listener so that child clicks come back
            // through onChildItemClick.
            val feesAdapter = FeesAdapter(position, selectedItem, models, this)
            holder.childRecycler.adapter = feesAdapter
        } else {
            // A recycled row must not keep another category's title and fees.
            holder.titleView.text = category.title
            holder.childRecycler.adapter = null
        }
        // Scroll the selected category's child list back to the chosen plan
        if (selectedPosition != null && position == selectedPosition) {
            holder.childRecycler.scrollToPosition(scrollPosition ?: 0)
        }
    }

    override fun getItemCount(): Int {
        // The list is typed non-null, so this returns list.size, which is 0 for an empty list.
        return if (list.isNullOrEmpty()) 0 else list.size
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titleView: TextView = itemView.findViewById(ViewIds.tv_category_title)
        internal var childRecycler: RecyclerView = itemView.findViewById(ViewIds.recycler_child)
    }
}
