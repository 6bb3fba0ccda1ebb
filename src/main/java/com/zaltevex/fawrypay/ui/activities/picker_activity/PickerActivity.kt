/*
 * Shows options received in the "list" extra in a RecyclerView and returns the index of the user's
 * choice. The adapter reports taps through a callback that stores the position. Done finishes with
 * RESULT_OK and a "pos" extra, or RESULT_CANCELED if nothing was tapped, while the close icon
 * finishes without setting a result.
 */
package com.zaltevex.fawrypay.ui.activities.picker_activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.PickerModel
import app.payment.LayoutIds
import app.payment.ViewIds
import app.picker.PickerAdapter
import java.io.Serializable

class PickerActivity : AppCompatActivity() {

    lateinit var list : ArrayList<PickerModel>
    /**
     * -1 means nothing chosen; each tap overwrites it, so only the last tapped position is
     * returned.
     */
    var selectedPosition : Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activitypicker)

        // The caller must put an ArrayList of PickerModel under "list", or this cast fails.
        list = intent.getSerializableExtra("list") as ArrayList<PickerModel>

        val recyclerView = findViewById<RecyclerView>(ViewIds.rvOptions)
        recyclerView.adapter = PickerAdapter(this, list,object : PickerAdapter.SelectionCallback{
            override fun onItemSelected(position: Int) {
                selectedPosition = position
            }
        })

        findViewById<TextView>(ViewIds.tvDone).setOnClickListener {
            if (selectedPosition == -1){
                setResult(RESULT_CANCELED)
            }else {
                val detailsIntent = Intent()
                // The returned value is an index into the list the caller passed in.
                detailsIntent.putExtra("pos", selectedPosition)
                setResult(RESULT_OK, detailsIntent)

            }
            finish()
        }

        findViewById<AppCompatImageView>(ViewIds.ivClose).setOnClickListener {
            finish()
        }
    }

    data class OpenOptionsModal(
        val from:String,
        val options: ArrayList<PickerModel>
    ):Serializable
}
