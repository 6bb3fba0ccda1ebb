/*
 * Shows the installment plans passed in through navigation arguments as a list, remembers which
 * plan the user taps, and moves to the OTP screen when Continue is pressed. PlanSelectedListener
 * writes planId and selectionMade, and the Continue click handler reads them, so a tap must come
 * before Continue is pressed. onCreateView stores the root view in forsaPlansView, and
 * onViewCreated and the listeners then read it, so it must be set first.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.os.Bundle
import androidx.core.os.bundleOf
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.fragment.ContainerFragment
import app.model.ForsaInstallmentPlanModels
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment3.CategoryAdapter
import app.payment3.CheckoutViewModel
import app.payment3.FeesAdapter
import app.payment3.ForsaPlansFragmentArgs
import com.zaltevex.fawrypay.ui.custom_views.BackImageView

class ForsaPlansFragment : ContainerFragment() {


    private lateinit var forsaPlansView: View
    private var installmentsAdapter: CategoryAdapter? = null
    /**
     * Starts false and is only ever set to true, so after one tap Continue stays allowed for the
     * life of this fragment.
     */
    private var selectionMade = false
    /**
     * Holds the last tapped plan's id as text. It is null when that plan's id is null, and the
     * null is then sent on as "planId".
     */
    private var planId: String?=null
    private val viewModel:CheckoutViewModel by viewModels ()
    /**
     * Holds "0.0" until the down-payment field first loses focus.
     */
    private var downPayment:String="0.0"

    private val navArgs by navArgs<ForsaPlansFragmentArgs>()

    /**
     * Marks the chosen plan for Continue.
     */
    inner class PlanSelectedListener : FeesAdapter.OnFeeClickListener{
        // Each tap overwrites planId, so the last tapped plan wins. The parent and child positions
        // are ignored.
        override fun onChildItemClick(data: ForsaInstallmentPlanModels, parentPosition: Int, childPosition: Int) {
            planId = data.id?.toString()
            selectionMade = true
        }
    }

    private fun setupClickListeners() {


        requireView().findViewById<TextView>(ViewIds.btnContinue).setOnClickListener {
            // Shows the toast unless a plan was selected from the categories.
            if(selectionMade && navArgs.forsaPlansBundle.forsaPlans.isNotEmpty()) {
                requireView().findViewById<TextView>(ViewIds.btnContinue).apply {
                    isEnabled = true
                }
                // The OTP screen receives the phone from this fragment's own arguments and the
                // selected planId.
                Navigation.findNavController(forsaPlansView).navigate(ViewIds.action_forsaPlansFragment_to_forsaOTPFragment,
                    bundleOf("phone" to navArgs.phone, "planId" to planId))
            } else {
                Toast.makeText(requireContext(), getString(StringIds.select_plan_message), Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<BackImageView>(ViewIds.back_button).setOnClickListener {
            navigateBack()
        }

    }

    private fun setupDownPaymentListener() {
        forsaPlansView.findViewById<EditText>(ViewIds.editText_down_payment).setOnFocusChangeListener { _, focused ->
            if(!focused) {
                // The text is only captured on blur, so anything typed while the field still has
                // focus is not stored.
                downPayment = forsaPlansView.findViewById<EditText>(ViewIds.editText_down_payment).text.toString()
            }
        }
    }



    private fun navigateBack() {
        requireActivity().onBackPressed()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept in a field so the listeners can look up views without calling requireView().
        forsaPlansView = inflater.inflate(LayoutIds.fragment_forsa_plans, container, false)
        return forsaPlansView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With an empty plan list no adapter is attached, so nothing can be tapped and Continue
        // always shows the toast.
        if(navArgs.forsaPlansBundle.forsaPlans.isNotEmpty()) {
            installmentsAdapter = CategoryAdapter(navArgs.forsaPlansBundle.forsaPlans, PlanSelectedListener())
            forsaPlansView.findViewById<RecyclerView>(ViewIds.forsa_installments_recycler).apply {
                adapter = installmentsAdapter
            }
        }

        setupClickListeners()
        setupDownPaymentListener()

    }

}
