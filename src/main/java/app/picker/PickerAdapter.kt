/*
 * Lists PickerModel names, each with a checked or unchecked icon, as a single-choice picker. The
 * selection lives in the isSelected flags of the models themselves, so the caller sees the change
 * through the same list object. A tap clears every flag, sets the tapped one, rebinds all rows and
 * reports the index to the callback.
 */
package app.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.PickerModel
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.ViewIds

class PickerAdapter(
    private val context: Context,
    val list: ArrayList<PickerModel>,
    val callback: SelectionCallback
) : RecyclerView.Adapter<PickerAdapter.PickerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_picker, parent, false)
        return PickerViewHolder(view)
    }

    override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(ViewIds.tvName).text = list[position].name
        holder.itemView.findViewById<ImageView>(ViewIds.ivSelected).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (list[position].isSelected) ColorRes.ic_checked
                else ColorRes.ic_unchecked
            )
        )
        // Example: in a list of 4, tapping index 2 sets indexes 0, 1 and 3 to false and index 2 to
        // true, and the callback receives 2. Because notifyDataSetChanged rebinds every row, each
        // listener is replaced with one holding that row's current position.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clItem).setOnClickListener {
            // Only the tapped item stays selected
            for (item in list) {
                item.isSelected = false
            }
            list[position].isSelected = true
            notifyDataSetChanged()
            callback.onItemSelected(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks its views up on every bind.
     */
    class PickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface SelectionCallback {
        fun onItemSelected(position: Int)
    }
}
