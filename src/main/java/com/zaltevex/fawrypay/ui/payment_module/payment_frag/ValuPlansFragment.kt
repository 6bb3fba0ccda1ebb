/*
 * Shows installment plans for the phone number passed in the navigation arguments, lets the user
 * pick a tenure, and lets them adjust the cashback, down payment and top-up amounts. onViewCreated
 * sends a first request with only the phone number and starts observing the view model's plan
 * state. Each amount field copies its text into a string field when it loses focus, then requests
 * plans again. The observer rebuilds the tenure list from the first product in the response and
 * clears any chosen tenure, so a new choice is needed after every refresh. The Continue button
 * builds a bill from the stored amounts, order id, financed amount and tenure, and navigates with
 * it.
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
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.fragment.ContainerFragment
import app.model.TenureList as InstallmentTenure
import app.model.ValUBillData
import app.model.ValuPlansResponse
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment3.CheckoutViewModel
import app.payment3.TenureListAdapter
import app.payment3.ValuPlanNavigator
import app.payment3.ValuPlansFragmentArgs
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.Resource
import app.payment.util.ToastHelper

class ValuPlansFragment : ContainerFragment(), TenureListAdapter.OnTenureClickListener {
    private lateinit var mobile: String
    private val navArgs: ValuPlansFragmentArgs by navArgs()
    /**
     * Set true after either a success or an error, so it marks that a request finished, not that
     * plans exist.
     */
    private var hasLoadedPlans: Boolean = false
    private var touAmount = "0.0"
    private var downPayment = "0.0"
    /**
     * Taken from the first product of the last successful response; an error response leaves the
     * previous values in place.
     */
    private var totalAmount: Double? = null
    private var planId: String? = null
    /**
     * Set by a tenure tap and cleared on every success or error, so Continue needs a tap after the
     * latest refresh.
     */
    private var selectedTenure: InstallmentTenure? = null
    private var cashbackAmount = "0.0"
    private lateinit var valuInstallmentAdapter: TenureListAdapter
    private val viewModel: CheckoutViewModel by viewModels()
    private lateinit var valuPlansView: View
    private var planRequest: ValUBillData? = null

private fun observePlans() {
    val taskStates = viewModel.valuPlansState
    // Called again on each amount change, so the observer of the previous call goes first.
    taskStates.removeObservers(viewLifecycleOwner)
    taskStates.observe(
        viewLifecycleOwner,
        object : Observer<Resource<ValuPlansResponse>> {
            override fun onChanged(resource: Resource<ValuPlansResponse>) {
                // Only SUCCESS, LOADING and ERROR are handled; any other state does nothing.
                when (checkNotNull(resource).status) {
                    LoadState.SUCCESS -> {
                        // Paired with the PaymentUtils.init call made in the LOADING branch.
                        PaymentUtils.reset()
                        selectedTenure = null
                        val productList = resource.data?.productList
                        // Only the first product is used. A missing response, product list or
                        // tenure list gives an empty list at setTenures below.
                        val tenures = productList?.firstOrNull()?.tenureList
                        // A fresh adapter is built on each success and attached to the recycler
                        // below, so no earlier row state carries over.
                        valuInstallmentAdapter = TenureListAdapter(
                            this@ValuPlansFragment,
                            requireContext()
                        )
                        planId = productList?.firstOrNull()?.orderId
                        totalAmount = productList?.firstOrNull()?.financedAmount
                        valuInstallmentAdapter.setTenures(tenures ?: ArrayList())
                        valuPlansView.findViewById<RecyclerView>(ViewIds.value_installments_recycler).adapter =
                            valuInstallmentAdapter
                        hasLoadedPlans = true
                    }

                    LoadState.LOADING -> PaymentUtils.init(requireContext())

                    LoadState.ERROR -> {
                        selectedTenure = null
                        hasLoadedPlans = true
                        // An empty adapter clears the shown plans; with selectedTenure null,
                        // Continue then asks the user to select a plan.
                        valuInstallmentAdapter = TenureListAdapter(
                            this@ValuPlansFragment,
                            requireContext()
                        )
                        valuPlansView.findViewById<RecyclerView>(ViewIds.value_installments_recycler).adapter =
                            valuInstallmentAdapter
                        PaymentUtils.reset()
                        Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
                    }

                    else -> {}
                }
            }
        })
}

private fun bindFocusListeners() {
    valuPlansView.findViewById<EditText>(ViewIds.editText_down_payment).setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
        if (!hasFocus) {
            // All three listeners follow the same order: copy the text, send the request, then
            // re-attach the observer.
            downPayment =
                valuPlansView.findViewById<EditText>(ViewIds.editText_down_payment).getText().toString()
            requestPlans(downPayment, cashbackAmount, touAmount)
            observePlans()
        }
    }
    valuPlansView.findViewById<EditText>(ViewIds.editText_cashback_amount).setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
        if (!hasFocus) {
            cashbackAmount =
                valuPlansView.findViewById<EditText>(ViewIds.editText_cashback_amount).getText().toString()
            requestPlans(downPayment, cashbackAmount, touAmount)
            observePlans()
        }
    }
    valuPlansView.findViewById<EditText>(ViewIds.editText_tou_amount).setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
        if (!hasFocus) {
            touAmount = valuPlansView.findViewById<EditText>(ViewIds.editText_tou_amount).getText().toString()
            requestPlans(downPayment, cashbackAmount, touAmount)
            observePlans()
        }
    }
}

private fun navigateBack() {
    requireActivity().onBackPressed()
}

private fun setupClickListeners() {
    requireView().findViewById<TextView>(ViewIds.btnContinue).setOnClickListener { view: View? ->
        if (clearEditTextFocus()) {
            Toast.makeText(
                requireContext(),
                getString(StringIds.confirm_updated_values),
                Toast.LENGTH_SHORT
            ).show()
            return@setOnClickListener
        }
        // If plans loaded but none is chosen, the select-plan toast shows; a chosen tenure with
        // hasLoadedPlans still false does nothing.
        if (hasLoadedPlans && selectedTenure != null) {
            if (validateInputs()) {
                requireView().findViewById<TextView>(ViewIds.btnContinue).setEnabled(true)
                // validateInputs checked the EditText texts, while these conversions use the
                // copied fields. The focus step above copies each text on focus loss, so a typed
                // "150" arrives here as 150.0.
                planRequest = ValUBillData(
                    mobileNumber = mobile,
                    cashbackAmount = cashbackAmount.toDouble(),
                    toUAmount = touAmount.toDouble(),
                    downPayment = downPayment.toDouble(),
                    financedAmount = totalAmount,
                    orderRefNo = planId,
                    tenure = selectedTenure?.tenorMonth,
                    adminFees = selectedTenure?.adminFees
                )
                planRequest?.let {
                    Navigation.findNavController(valuPlansView).navigate(
                        ValuPlanNavigator.createDirections(it, selectedTenure!!)
                    )
                }
            }
        } else if (selectedTenure == null) Toast.makeText(
            requireContext(),
            getString(StringIds.select_plan_message),
            Toast.LENGTH_SHORT
        ).show()
    }
    (requireView().findViewById<View>(ViewIds.btnBack))
        .setOnClickListener { view: View? -> navigateBack() }
}

// Reads the current field values; the arguments are not used.
private fun requestPlans(
    amount: String,
    cashbackAmount: String,
    touAmount: String
) {
    // A non-number in any field shows that field's toast and sends nothing.
    if (validateInputs()) {
        viewModel.submitBill(
            mobile,
            this.cashbackAmount.toDouble(),
            downPayment.toDouble(),
            this.touAmount.toDouble()
        )
    }
}

/**
 * All three fields are checked, and true means at least one of them had focus and lost it.
 */
fun clearEditTextFocus(): Boolean {
    var clearedFocus = false
    if (valuPlansView.findViewById<EditText>(ViewIds.editText_cashback_amount).hasFocus()) {
        valuPlansView.findViewById<EditText>(ViewIds.editText_cashback_amount).clearFocus()
        clearedFocus = true
    }
    if (valuPlansView.findViewById<EditText>(ViewIds.editText_down_payment).hasFocus()) {
        valuPlansView.findViewById<EditText>(ViewIds.editText_down_payment).clearFocus()
        clearedFocus = true
    }
    if (valuPlansView.findViewById<EditText>(ViewIds.editText_tou_amount).hasFocus()) {
        valuPlansView.findViewById<EditText>(ViewIds.editText_tou_amount).clearFocus()
        clearedFocus = true
    }
    return clearedFocus
}

/**
 * Fields are checked in order cashback, down payment, top-up amount; only the first one that is
 * not a number is reported.
 */
fun validateInputs(): Boolean {
    val cashback =
        valuPlansView.findViewById<EditText>(ViewIds.editText_cashback_amount).text
    if (cashback.toString().toDoubleOrNull() == null) {
        ToastHelper.showToast(
            requireContext(),
            requireContext().getString(StringIds.enter_cashback_amount)
        )
        return false
    }
    val downPayment =
        valuPlansView.findViewById<EditText>(ViewIds.editText_down_payment).text
    if (downPayment.toString().toDoubleOrNull() == null) {
        ToastHelper.showToast(
            requireContext(),
            requireContext().getString(StringIds.enter_down_payment)
        )
        return false
    }
    val touAmount =
        valuPlansView.findViewById<EditText>(ViewIds.editText_tou_amount).text
    if (touAmount.toString().toDoubleOrNull() == null) {
        ToastHelper.showToast(requireContext(), requireContext().getString(StringIds.enter_tou_amount))
        return false
    }
    return true
}

override fun onTenureClick(tenureList: InstallmentTenure) {
    (valuPlansView.findViewById(ViewIds.value_installments_recycler) as RecyclerView).adapter
        ?.notifyDataSetChanged()
    selectedTenure = tenureList
}

override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
): View {
    // Kept in a field because the listeners and the observer look up child views through it.
    valuPlansView = inflater.inflate(LayoutIds.fragment_valu_plans, container, false)
    return valuPlansView
}

override fun onDestroyView() {
    super.onDestroyView()
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // mobile is lateinit, so it must be set before submitBill and before any listener can run.
    mobile = navArgs.phone
    valuInstallmentAdapter = TenureListAdapter(this, requireContext())
    // The first request carries only the phone number; amounts are sent later, on focus changes.
    viewModel.submitBill(mobile)
    setupClickListeners()
    // LiveData delivers its latest value once the owner is active, so observing after submitBill
    // loses no result.
    observePlans()
    bindFocusListeners()
}
}
