/*
 * Shows a date screen whose date field is filled from an optional "scheduledTime" string argument.
 * An instance made by newInstance carries no arguments, so its date field keeps what the layout
 * sets unless the caller adds arguments.
 */
package app.payment3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.payment.LayoutIds
import app.payment.ViewIds

class DateAndTimeFragment : Fragment() {

    companion object {
        fun newInstance() = DateAndTimeFragment()
    }

    /**
     * Assigned in onCreateView. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dateAndTimeFragmentView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dateAndTimeFragmentView = inflater.inflate(LayoutIds.fragment_date_and_time, container, false)
        // The null check comes first because requireArguments throws when no arguments were set.
        if (arguments != null && requireArguments().containsKey("scheduledTime")) {
            val scheduledTime = requireArguments().getString("scheduledTime")
            dateAndTimeFragmentView.findViewById<TextView>(ViewIds.dateValue).text = scheduledTime
        }
        return dateAndTimeFragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
