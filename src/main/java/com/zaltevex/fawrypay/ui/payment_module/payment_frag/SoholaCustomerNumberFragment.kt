/*
 * Collects a phone number and password for a Sohola sign-in and reacts to the load state that the
 * sign-in produces. onCreateView inflates the layout, then onViewCreated masks the password, wires
 * the submit and back buttons and starts observing. Submit validates the input, stores the phone
 * in customerNumber and calls login. The soholaInstaState observer then goes to the payment result
 * with that phone when a reference number comes back, or shows a toast otherwise.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.Navigation
import app.fragment.ContainerFragment
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment.util.observeChanges
import app.payment3.CheckoutViewModel
import app.payment3.ValuNavDirections
import com.zaltevex.fawrypay.ui.custom_views.BackImageView

class SoholaCustomerNumberFragment : ContainerFragment() {
    /**
     * The store comes from this fragment through the two Sohola providers and no factory producer
     * is passed, so the view model is scoped to this fragment, built by its default factory and
     * created on first access.
     */
    private val viewModel: CheckoutViewModel by createViewModelLazy(
        CheckoutViewModel::class,
        SoholaViewModelStoreProvider(SoholaFragmentProvider(this)))

    /**
     * Set in onCreateView and used to find the NavController, so navigation cannot run before the
     * view is inflated.
     */
    private lateinit var soholaCustomerNumberView: View

    /** The phone of the last sign-in, whose plans the next screen loads. */
    private var customerNumber = ""

    private fun observeState() {
        // Passes the view lifecycle owner rather than the fragment. LOADING calls
        // PaymentUtils.init, and SUCCESS and ERROR call reset.
        viewModel.soholaInstaState.observeChanges(viewLifecycleOwner) { resource ->
            when (resource.status) {
                LoadState.SUCCESS -> {
                    // Reset runs before the branch, so it happens whether or not a reference
                    // number came back.
                    PaymentUtils.reset()
                    // A success without a reference number does not navigate; only its message is
                    // shown.
                    if (resource.data?.zaltevexReferenceNumber != null) {
                        // Passes the phone saved at submit time, not the field's current text.
                        val action = ValuNavDirections.toPaymentResult(customerNumber)
                        Navigation.findNavController(soholaCustomerNumberView).navigate(action)
                    } else {
                        Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
                    }
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Shows the status code and the message together; for example, code 401 with
                    // message Unauthorized reads 401 Unauthorized.
                    Toast.makeText(
                        requireContext(),
                        "${resource.statusCode} ${resource.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                else -> {
                }
            }
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<TextView>(ViewIds.BTN_SUBMIT).setOnClickListener {
            val phone = requireView().findViewById<EditText>(ViewIds.ET_SOHOLA_PHONE).text.toString()
            val password = requireView().findViewById<EditText>(ViewIds.ET_SOHOLA_PASSWORD).text.toString()
            when {
                // The checks run in order, so at most one toast appears, and an invalid phone
                // hides an empty password.
                phone.isEmpty() || phone.isBlank() || !PaymentUtils.isValidPhoneNumber(phone) -> {
                    ToastHelper.show(
                        requireContext(),
                        getString(StringIds.INVALID_PHONE_NUMBER),
                        Toast.LENGTH_SHORT
                    )
                }

                password.isEmpty() || password.isBlank() -> {
                    ToastHelper.show(
                        requireContext(),
                        getString(StringIds.PASSWORD_REQUIRED),
                        Toast.LENGTH_SHORT
                    )
                }

                else -> {
                    // Saved before login so that the success branch can pass it to the result
                    // screen.
                    customerNumber = phone
                    viewModel.login(phone, password)
                }
            }
        }
        // Back hands off to the activity's back handling instead of navigating directly.
        requireView().findViewById<BackImageView>(ViewIds.BACK_BUTTON).setOnClickListener {
            requireActivity().onBackPressed()
        }

    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        soholaCustomerNumberView = inflater.inflate(LayoutIds.sohola_customer_number, container, false)
        return soholaCustomerNumberView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The password field gets PasswordMaskTransformation before the listeners are attached.
        requireView().findViewById<EditText>(ViewIds.ET_SOHOLA_PASSWORD).transformationMethod = PasswordMaskTransformation()
        setupClickListeners()
        // Observation starts once the view exists, because the observer needs viewLifecycleOwner
        // and the inflated view for navigation.
        observeState()
    }
}
