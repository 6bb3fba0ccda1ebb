/*
 * Shows a list of GroupHolder.Group items in a RecyclerView, one item_place row per item, with
 * each row's name text set from the item's content. The adapter keeps the caller's list object
 * itself, so item counts and binding reflect later changes to that list, and the callback is
 * simply stored alongside it.
 */
package app.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.GroupHolder
import app.payment.LayoutIds
import app.payment.ViewIds

class PlaceAdapter(private val mData: ArrayList<GroupHolder.Group>, private val callBack: PlaceCallback) : RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder>() {

    interface PlaceCallback

    /**
     * Looks up the row's views once when it is created, so binding only sets text.
     */
    inner class PlaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val placeLayout: LinearLayoutCompat = view.findViewById(ViewIds.place_layout)
        val placeName: TextView = view.findViewById(ViewIds.place_name)
        private val placeDetail: TextView = view.findViewById(ViewIds.place_detail)
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        // content must be non-null; its toString result is what the row shows.
        holder.placeName.text = mData[position].content!!.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutIds.item_place, parent, false)
        return PlaceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
