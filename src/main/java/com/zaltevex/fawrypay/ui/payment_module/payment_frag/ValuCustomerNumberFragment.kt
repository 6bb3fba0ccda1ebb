/*
 * Collects a customer mobile number, checks it, and asks CheckoutViewModel to look the customer
 * up. The continue click stores the typed number in customerNumber and calls requestCustomerLink.
 * observeLookupResult watches customerStatusState and reads that stored number when a success
 * arrives. A success with response code "0" navigates to the plans screen with the number; any
 * other outcome shows a toast.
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
import androidx.navigation.findNavController
import app.fragment.ContainerFragment
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment.util.observeChanges
import app.payment3.CheckoutViewModel
import app.payment3.ValuCustomerNumberFragmentDirections
import com.zaltevex.fawrypay.ui.custom_views.BackImageView

class ValuCustomerNumberFragment : ContainerFragment() {

    private lateinit var valuCustomerNumberView : View
    private val viewModel : CheckoutViewModel by viewModels()
    /**
     * Written on each continue click and read later, when the lookup result arrives, as the
     * navigation argument.
     */
    private var customerNumber : String ? = null

    private fun observeLookupResult() {
        viewModel.customerStatusState.observeChanges(viewLifecycleOwner) {
            when (it.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // The null-safe equals gives false when data or responseCode is null, so such
                    // a response takes the toast branch.
                    if (it.data?.responseCode.equals("0")) {
                        val action =
                            ValuCustomerNumberFragmentDirections.actionToValuPlans(
                                customerNumber ?: ""
                            )
                        // Uses the view stored in onCreateView, so that view must exist before a
                        // result is handled.
                        valuCustomerNumberView.findNavController().navigate(action)
                    } else {
                        Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Shows the status code and the message together, separated by a space.
                    Toast.makeText(requireContext(), "${it.statusCode} ${it.message}", Toast.LENGTH_SHORT)
                        .show()
                }
                else -> {}
            }
        }
    }

    private fun bindClickListeners(){
        requireView().findViewById<TextView>(
            ViewIds.textView_continue
        ).setOnClickListener {
            val editCustomerNumberText = requireView().findViewById<EditText>(
                    ViewIds.editText_value_customer_mobile)
            customerNumber = editCustomerNumberText.text.toString()
            // An invalid number only shows a toast and sends no lookup request.
            if (customerNumber == null || !PaymentUtils.isValidPhoneNumber(customerNumber!!))
                ToastHelper.showToast(requireContext(), getString(StringIds.invalid_mobile_number), Toast.LENGTH_SHORT)
            else viewModel.requestCustomerLink(customerNumber!!)

        }
        requireView().findViewById<BackImageView>(ViewIds.imageView_back).setOnClickListener{
            requireActivity().onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is kept in a field because the observer needs it later to find the nav
        // controller.
        valuCustomerNumberView = inflater.inflate(
            LayoutIds.fragment_valu_customer_number, container, false
        )

        return valuCustomerNumberView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setup steps need the inflated view: the listeners look up child views, and the
        // observer uses viewLifecycleOwner.
        bindClickListeners()
        observeLookupResult()
    }
}
