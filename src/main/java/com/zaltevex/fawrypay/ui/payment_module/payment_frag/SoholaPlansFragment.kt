/*
 * Lets the user enter down payment, cashback and ToU amounts for the phone number from the
 * navigation arguments, fetches installment tenures for them through CheckoutViewModel and moves
 * on with the chosen tenure. Plans are first requested with only the phone number. After that,
 * each amount input stores its text in a field when it loses focus, validates all three inputs and
 * submits the stored amounts again. Every success or error from valuPlansState rebuilds the tenure
 * adapter and clears the selection. The continue button combines the stored amounts, the first
 * product's data and the selected tenure into a ValUBillData for the next screen.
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
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.fragment.ContainerFragment
import app.model.TenureList as InstallmentTenure
import app.model.ValUBillData
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment3.CheckoutViewModel
import app.payment3.TenureListAdapter
import app.payment3.ValuPlanNavigator
import app.payment3.ValuPlansFragmentArgs
import com.zaltevex.fawrypay.ui.custom_views.BackImageView

/**
 * Acts as its own tenure click listener: the adapters it creates report picks through
 * onTenureClick, which stores the tenure that the continue button reads later.
 */
class SoholaPlansFragment : ContainerFragment(), TenureListAdapter.OnTenureClickListener {
    /**
     * Root view set in onCreateView; the input and list getters below look up views in it, so they
     * must not run before onCreateView.
     */
    private lateinit var soholaPlansView: View
    private lateinit var valuInstallmentAdapter: TenureListAdapter
    /**
     * Set true by the first success or error response and never set back to false here, so it only
     * blocks continuing before any plans response has arrived.
     */
    private var tenureLoaded = false
    private lateinit var mobile: String
    private var valuPlan: ValUBillData? = null
    private var selectedTenure: InstallmentTenure? = null
    /**
     * financedAmount of the first product in the last successful response, passed on as the plan's
     * financed amount; null until then or when the product has none.
     */
    private var fixedFee: Double? = null
    private var orderId: String? = null
    /**
     * Amounts as typed, updated only when their input loses focus; until then the default string
     * parses to 0.0. These strings, not the current input text, are what gets submitted and passed
     * on.
     */
    private var downPayment = "0.0"
    private var cashBack = "0.0"
    private var touAmount = "0.0"

    private val viewModel: CheckoutViewModel by viewModels()

    // SafeArgs: get arguments easily
    private val args: ValuPlansFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        soholaPlansView =
            inflater.inflate(LayoutIds.fragment_sohola_plans, container, false)
        return soholaPlansView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get arguments
        mobile = args.phone

        // Created here so an adapter exists before the first response; each later response
        // replaces it.
        valuInstallmentAdapter = TenureListAdapter(this,requireContext())

        // Load plans with default amounts
        viewModel.submitBill(mobile)

        // Setup click listeners
        bindClickListeners()

        // Observe view model for plans data
        observeInstallmentPlans()
        bindFocusListeners()

    }

    private fun observeInstallmentPlans() {
        // Called again on each amount change, so the observer of the previous call goes first.
        viewModel.valuPlansState.removeObservers(viewLifecycleOwner)
        viewModel.valuPlansState.observe(viewLifecycleOwner) { res ->
            when (res.status) {
                LoadState.SUCCESS -> {
                    // PaymentUtils.init runs on LOADING and reset runs here and on ERROR, so each
                    // request is bracketed by the pair.
                    PaymentUtils.reset()
                    selectedTenure = null
                    // A fresh adapter per response drops whatever the previous one held, matching
                    // the cleared selection above.
                    valuInstallmentAdapter = TenureListAdapter(this, requireContext())
                    // Only the first product's tenures, order id and financed amount are used; an
                    // empty productList gives none.
                    val tenures = res.data?.productList?.firstOrNull()?.tenureList
                    orderId = res.data?.productList?.firstOrNull()?.orderId
                    fixedFee = res.data?.productList?.firstOrNull()?.financedAmount
                    valuInstallmentAdapter.setTenures(tenures ?: arrayListOf())
                    // The new adapter has to be attached, since the list still holds the previous
                    // one.
                    installmentTenuresRv.adapter = valuInstallmentAdapter
                    tenureLoaded = true
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                // On failure the list gets a new adapter with no tenures set, and the response
                // message is toasted; tenureLoaded still becomes true, so continuing then depends
                // on a selection.
                LoadState.ERROR -> {
                    selectedTenure = null
                    tenureLoaded = true
                    valuInstallmentAdapter = TenureListAdapter(this, requireContext())

                    installmentTenuresRv.adapter = valuInstallmentAdapter

                    PaymentUtils.reset()
                    Toast.makeText(requireContext(), res.message, Toast.LENGTH_SHORT).show()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Recalculate plans when an amount input loses focus
     */
    private fun bindFocusListeners() {
        // Example: typing 500 and leaving the down payment input stores "500", but if the cashback
        // input is empty, validateInputs toasts the cashback message and no request is made; the
        // observer is re-registered after every attempt either way.
        downPaymentInput.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                downPayment = downPaymentInput.text.toString()
                calculatePlans(downPayment, cashBack, touAmount)
                observeInstallmentPlans()
            }
        }
        cashbackInput.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                cashBack = cashbackInput.text.toString()
                calculatePlans(downPayment, cashBack, touAmount)
                observeInstallmentPlans()
            }
        }
        touAmountInput.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                touAmount = touAmountInput.text.toString()
                calculatePlans(downPayment, cashBack, touAmount)
                observeInstallmentPlans()
            }
        }
    }

    /**
     * Each access runs findViewById on the root view again; no view reference is kept.
     */
    private val installmentTenuresRv get() = soholaPlansView.findViewById<RecyclerView>(ViewIds.value_installments_recycler)
    private val cashbackInput get() = soholaPlansView.findViewById<EditText>(ViewIds.editText_cashback_amount)
    private val downPaymentInput get() = soholaPlansView.findViewById<EditText>(ViewIds.editText_down_payment)
    private val touAmountInput get() = soholaPlansView.findViewById<EditText>(ViewIds.editText_tou_amount)

    private fun bindClickListeners() {
        val next = requireView().findViewById<TextView>(ViewIds.btnContinue)
        // Next button - build the plan and navigate to confirmation
        next.apply {
            setOnClickListener {
                // Clearing focus fires that input's focus listener, which recalculates plans, and
                // their arrival clears the selection; the click stops here so the user continues
                // only after seeing the new plans.
                if (clearFocusedInputs()) {
                    Toast.makeText(
                        requireContext(),
                        getString(StringIds.inputs_changed_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }

                // Short-circuit order means validation toasts appear only once a tenure is picked;
                // with a tenure but no response yet, nothing is shown.
                if (tenureLoaded && selectedTenure != null && validateInputs()) {
                    next.isEnabled = true
                    // The stored strings, not the input text, are parsed here; e.g. cashBack "50"
                    // gives 50.0 and an untouched field gives 0.0.
                    val cashBackAmount = cashBack.toDouble()
                    val financeAmount = fixedFee
                    val toUAmountDouble = touAmount.toDouble()
                    val downPaymentAmount = downPayment.toDouble()
                    valuPlan = ValUBillData(
                        adminFees = selectedTenure?.adminFees,
                        cashbackAmount = cashBackAmount,
                        downPayment = downPaymentAmount,
                        financedAmount = financeAmount,
                        tenure = selectedTenure?.tenorMonth,
                        toUAmount = toUAmountDouble,
                        mobileNumber = mobile,
                        orderRefNo = orderId,
                    )
                    valuPlan?.let { plan ->
                        val action = ValuPlanNavigator.createDirections(plan, selectedTenure!!)
                        Navigation.findNavController(soholaPlansView).navigate(action)
                    }

                } else if (selectedTenure == null) {
                    // Shown only when no tenure is picked; a failed validation has already shown
                    // its own toast.
                    Toast.makeText(
                        requireContext(),
                        getString(StringIds.select_plan_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Back button - navigate to previous fragment
        requireView().findViewById<BackImageView>(ViewIds.btnBack).setOnClickListener {
            navigateBack()
        }
    }


    /**
     * The three parameters are not read: the request uses the stored fields, while validateInputs
     * checks the current text of the inputs.
     */
    private fun calculatePlans(
        downPaymentValue: String,
        cashbackValue: String,
        touAmountValue: String
    ) {
        // Plans are requested only when all three inputs are numbers; otherwise a toast is shown
        // and the current list stays.
        if (validateInputs()) {
            // Submit bill with the values from the inputs
            viewModel.submitBill(
                mobile,
                cashBack.toDouble(),
                downPayment.toDouble(),
                touAmount.toDouble()
            )
        }
    }

    /**
     * Navigate back to previous screen
     */
    private fun navigateBack() {
        // Hands off to the activity's back handling rather than calling the navigation controller
        // directly.
        requireActivity().onBackPressed()
    }

    /**
     * Clears focus from the amount inputs; returns true if any of them had focus
     */
    fun clearFocusedInputs(): Boolean {
        // Each of the three inputs is checked without stopping early, so every focused one loses
        // focus and the result is true if at least one had it.
        var shouldShowToast = false

        if (cashbackInput.hasFocus()) {
            cashbackInput.clearFocus()
            shouldShowToast = true
        }

        if (downPaymentInput.hasFocus()) {
            downPaymentInput.clearFocus()
            shouldShowToast = true
        }

        if (touAmountInput.hasFocus()) {
            touAmountInput.clearFocus()
            shouldShowToast = true
        }

        return shouldShowToast
    }

    /**
     * Validate user inputs
     */
    fun validateInputs(): Boolean {
        // Validate cashback
        val cashbackText = cashbackInput.text
        // Inputs are checked in the order cashback, down payment, ToU; the first that is not a
        // number shows its toast and stops the check.
        if (cashbackText.toString().toDoubleOrNull() == null) {
            ToastHelper.show(
                requireContext(),
                requireContext().getString(StringIds.cashback_amount_required)
            )
            return false
        }

        // Validate down payment
        val downPaymentText = downPaymentInput.text
        if (downPaymentText.toString().toDoubleOrNull() == null) {
            ToastHelper.show(
                requireContext(),
                requireContext().getString(StringIds.down_payment_required)
            )
            return false
        }

        // Validate ToU amount
        val touAmountText = touAmountInput.text
        if (touAmountText.toString().toDoubleOrNull() == null) {
            ToastHelper.show(
                requireContext(),
                requireContext().getString(StringIds.tou_amount_required)
            )
            return false
        }

        // All three parse as doubles; zero and negative values also pass.
        return true
    }

    /**
     * Handle tenure selection
     */
    override fun onTenureClick(tenureList: InstallmentTenure) {
        // Refresh the list so the selected tenure is shown
        installmentTenuresRv.adapter?.notifyDataSetChanged()
        // Stored after the refresh and kept until the next plans response or error clears it.
        selectedTenure = tenureList
    }
}
