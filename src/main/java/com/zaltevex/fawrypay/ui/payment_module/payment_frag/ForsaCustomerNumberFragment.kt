/*
 * Asks for the customer's mobile number, validates it and asks a fragment-scoped CheckoutViewModel
 * to fetch Forsa installment plans for it. The answer arrives through forsaPlansState. While
 * loading, PaymentUtils.init is called, and a success or an error first calls PaymentUtils.reset.
 * A non-empty plan list opens the plans screen with the number and the plans. An empty list or an
 * error only shows a toast and leaves the customer here to try again.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import app.fragment.ContainerFragment
import app.model.ForsaPlansBundle
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment.util.observeChanges
import app.payment3.CheckoutViewModel
import app.payment3.ForsaCustomerNumberFragmentDirections
import com.zaltevex.fawrypay.ui.custom_views.BackImageView

class ForsaCustomerNumberFragment : ContainerFragment() {

    /**
     * This is written on every submit tap and read when plans arrive, so the plans screen gets the
     * number from the latest tap.
     */
    private var customerNumber: String? = null
    private lateinit var forsaCustomerNumberView: View
    /**
     * viewModels() scopes this instance to this fragment, so it is separate from the
     * activity-scoped CheckoutViewModel that ForsaOTPFragment uses.
     */
    private val viewModel: CheckoutViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        forsaCustomerNumberView = inflater.inflate(LayoutIds.fragment_forsa_customer_number, container, false)
        return forsaCustomerNumberView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        observeResults()


    }

    private fun observeResults() {
        viewModel.forsaPlansState.observeChanges(viewLifecycleOwner) { res ->
            when (res.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val plans = res.data
                    // A null or empty list counts as no plans. For example, zero plans shows
                    // res.message instead of navigating.
                    if (plans != null && plans.size > 0) {
                        // customerNumber falls back only when no submit has set it.
                        val navigateToPlans = ForsaCustomerNumberFragmentDirections.toForsaPlansFragment(
                            customerNumber ?: "", ForsaPlansBundle(plans)
                        )
                        Navigation.findNavController(forsaCustomerNumberView)
                            .navigate(navigateToPlans)
                    } else {
                        Toast.makeText(
                            requireContext(),
                            res.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // The toast joins statusCode and status with no separator between them.
                    Toast.makeText(
                        requireContext(),
                        "${res.statusCode}${res.status}",
                        Toast.LENGTH_SHORT
                    ).show()

                }

                else -> {
                }
            }
        }
    }


    private fun setupClickListeners() {
        requireView().findViewById<TextView>(ViewIds.submitBtn).setOnClickListener {
            // The field is read again on each tap, so edits made after a rejected number are used
            // on the next tap.
            customerNumber = requireView().findViewById<EditText>(ViewIds.editText_value_customer_mobile).text.toString()
            customerNumber?.let {
                val valid = PaymentUtils.isValidPhoneNumber(it)
                if (!valid) {
                    // A rejected number stops here. Only a number accepted by isValidPhoneNumber
                    // sends a plan request.
                    ToastHelper.show(requireContext(), "${getString(StringIds.error_customer_number)}", Toast.LENGTH_SHORT)
                } else {
                    viewModel.submitForsaPayment(it)
                }
            } ?: run {
                ToastHelper.show(requireContext(), "${getString(StringIds.error_customer_number)}", Toast.LENGTH_SHORT)
            }

        }
        requireView().findViewById<BackImageView>(ViewIds.backBtn).setOnClickListener {
            // This goes through the activity's back dispatcher, so any enabled
            // OnBackPressedCallback registered there runs before the default behaviour.
            requireActivity().onBackPressed()
        }
    }
}
