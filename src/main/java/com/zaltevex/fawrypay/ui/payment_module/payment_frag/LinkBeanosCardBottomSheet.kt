/*
 * Shows a bottom sheet with a close icon that dismisses it and a link-card button that navigates
 * onward. onCreateView keeps the inflated root in linkBeanos, and onActivityCreated later uses it,
 * so inflation must happen first.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import app.payment.LayoutIds
import app.payment.ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LinkBeanosCardBottomSheet : BottomSheetDialogFragment() {

lateinit var linkBeanos:View
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These flags let the sheet's layout extend under the navigation bar. Turning off
        // fitsSystemWindows on the third ancestor stops that container from padding for the system
        // bars. The non-null cast needs all three ancestors to exist.
        linkBeanos.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        (view?.parent?.parent?.parent as View).fitsSystemWindows = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        linkBeanos = inflater.inflate(LayoutIds.link_beanos_card, container, false)
        return linkBeanos
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.close_image).setOnClickListener{
            dismiss()
        }


        requireView().findViewById<TextView>(ViewIds.link_card_button).setOnClickListener {
            val bundle = Bundle()
            // The destination receives is_from_payment_beanos set to true.
            bundle.putBoolean("is_from_payment_beanos", true)

            findNavController().navigate(
                ViewIds.action_link_beanos_card,
                bundle
            )
        }

    }
}
