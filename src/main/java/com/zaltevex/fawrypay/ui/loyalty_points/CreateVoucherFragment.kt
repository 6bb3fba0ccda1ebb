/*
 * Shows a loyalty voucher screen that loads the customer's balance and a list of vouchers, and
 * lets the user buy one. onViewCreated first attaches observers to three view-model states
 * (vouchers, points, customer), then asks for the customer and the voucher list. The customer
 * result fills the balance fields from the wallet account with type code "LYA". The voucher result
 * fills the list, whose clicks ask the view model to buy a voucher. The points result opens a
 * balance dialog. Both the on-screen back button and system back either navigate to
 * ViewIds.navAction or cancel the whole flow, using the same test in both places.
 */
package com.zaltevex.fawrypay.ui.loyalty_points

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import dialog.PointsBalanceDialog
import java.net.HttpURLConnection
import app.loyalty.LoyaltyViewModel
import app.model.RewardResponse
import app.model.WalletAccount
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.PaymentLauncher.PaymentScreen
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.voucher.history.VoucherAdapter2

class CreateVoucherFragment : Fragment(), VoucherAdapter2.OnVoucherClickListener, PointsBalanceDialog.Listener {

    /**
     * viewModels() scopes the view model to this fragment, so its state survives configuration
     * changes but not removal of the fragment.
     */
    private val viewModel:LoyaltyViewModel by viewModels()
    /**
     * Set in onCreateView and used as the anchor for navigation, so closeScreen and the back
     * callback work only after the view has been inflated.
     */
    lateinit var viewBinding: View
    /**
     * Stays null until a customer result arrives, and also when no wallet account has the "LYA"
     * type code.
     */
    var selectedVoucher:WalletAccount?=null

    private fun observeViewModel() {
        viewModel.vouchersState.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    // Unlike the points and customer observers, this branch calls init only when
                    // PaymentUtils is not yet initialized.
                    if (!PaymentUtils.isInitialized()) {
                        try {
                            PaymentUtils.init(requireContext())
                        } catch (e: IllegalArgumentException) {

                        }
                    }
                }
                LoadState.SUCCESS -> {
                    // A null or empty list only shows the no-data text and leaves any earlier
                    // adapter in place.
                    if (result.data.isNullOrEmpty())
                        requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.VISIBLE
                   else {
                        requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.GONE
                        // A new adapter is built on each success, with this fragment as listener,
                        // so item clicks reach onVoucherClick and code submissions reach
                        // onVoucherCodeSubmitted.
                        requireView().findViewById<RecyclerView>(ViewIds.vouchersValuesRecView).adapter =
                            VoucherAdapter2(result.data!!, this)
                    }
                }

                // Load failed
                LoadState.ERROR -> {
                    requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.VISIBLE
                    // A 403 is recognised either by its status code or by this exact message text,
                    // and shows the generic error string; any other error shows the server
                    // message.
                    if (result.statusCode == HttpURLConnection.HTTP_FORBIDDEN || result.message.equals("HTTP 403 Forbidden"))
                        PaymentUtils.showToast(requireContext(),requireContext().getText(StringIds.errorGeneric).toString())
                    else
                        Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }

                else -> {}
            }
        }

        viewModel.pointsState.observe(viewLifecycleOwner) { result ->

            when (result.status) {
                LoadState.LOADING -> {
                    try {
                        PaymentUtils.init(requireContext())
                    } catch (e: IllegalArgumentException) {

                    }
                }
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // Success is expected to carry data, and the dialog reports back through this
                    // fragment as its Listener.
                    val dialog = PointsBalanceDialog(requireContext(),result.data!!,this)
                    dialog.show(
                        childFragmentManager, dialog.tag
                    )
                }

                // Load failed
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    if (result.statusCode == HttpURLConnection.HTTP_FORBIDDEN || result.message.equals("HTTP 403 Forbidden"))
                        PaymentUtils.showToast(requireContext(),requireContext().getText(StringIds.errorGeneric).toString())
                    else
                        Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }

                else -> {}
            }
        }

        viewModel.customerState.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    try {
                        PaymentUtils.init(requireContext())
                    } catch (e: IllegalArgumentException) {

                    }
                }
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // For example, with accounts coded "CSH" and "LYA", only the "LYA" account
                    // fills the balance fields.
                    selectedVoucher=findLyaVoucher(result.data?.walletAccounts)
                    if (selectedVoucher!=null){
                        requireView().findViewById<TextView>(ViewIds.tvBalance).text=selectedVoucher!!.balance.toString()
                        // When the monetary value is null, the text view keeps whatever it showed
                        // before.
                        if (selectedVoucher!!.monetaryValue!=null)
                        requireView().findViewById<TextView>(ViewIds.tvMonetaryValue).text=selectedVoucher!!.monetaryValue!!.toDouble().toString()
                    }
                }

                // Load failed
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // A 403 on the customer load ends the whole flow: the launcher is reset and
                    // the activity finishes, while other errors only show a toast.
                    if (result.statusCode == HttpURLConnection.HTTP_FORBIDDEN || result.message.equals("HTTP 403 Forbidden")){
                        Toast.makeText(
                            requireContext(),
                            getString(StringIds.errorGeneric),
                            Toast.LENGTH_LONG
                        ).show()
                        PaymentLauncher.reset()
                        requireActivity().finish()
                    } else{
                        ToastHelper.show(
                            requireContext(),
                            result.message.toString()
                        )
                    }
                }

                else -> {}
            }
        }
    }

    private fun registerBackCallbacks() {
        val onGoHomeClick = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Navigation.findNavController(viewBinding)
                    .navigate(ViewIds.navAction)
            }
        }

        val onCancelClick = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PaymentLauncher.callback?.log("Cancelled")
                PaymentLauncher.reset()
                requireActivity().finish()
            }
        }

        // For example, a note "abc" on any screen other than CREATE_VOUCHER sends back presses to
        // navigation, while a blank note or the CREATE_VOUCHER screen cancels the flow.
        val showDefaultNote = (!PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote.isNullOrBlank())
        val checkScreen = PaymentLauncher.screen != PaymentScreen.CREATE_VOUCHER

        // Case 1: Navigate instead of exit
        if (showDefaultNote && checkScreen) {
            // Registered with the fragment's view as lifecycle owner, so the callback stays
            // active only while this screen's view lives.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                onGoHomeClick
            )
        } else { // Case 2: Allow Cancel to exit
            // Both callbacks are tied to viewLifecycleOwner, so the dispatcher drops them when
            // this view is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                onCancelClick
            )
        }
    }

    private fun findLyaVoucher(walletAccounts: ArrayList<WalletAccount>?): WalletAccount? {
        // Returns the first account whose code equals "LYA"; a null code never matches, and a null
        // list gives null.
        return walletAccounts?.find { it.accountTypeCode.equals("LYA") }
    }

    /**
     * Repeats the decision in registerBackCallbacks for the on-screen back button, so the two must
     * be changed together.
     */
    private fun closeScreen() {
        val showDefaultNote = (!PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote.isNullOrBlank())
        val checkScreen = PaymentLauncher.screen != PaymentScreen.CREATE_VOUCHER

        if (showDefaultNote && checkScreen) {
            Navigation.findNavController(viewBinding).navigate(ViewIds.navAction)
        } else {
            PaymentLauncher.callback?.log("Cancelled")
            PaymentLauncher.reset()
            requireActivity().finish()
        }
    }

    override fun onVoucherCodeSubmitted(voucherCode: String) {
        PaymentUtils.copyToClipboard(requireActivity(),voucherCode)
    }

    override fun onVoucherClick(voucher: RewardResponse) {
        // The purchase request carries only the voucher's gift amount, under the key "amount".
        viewModel.buyVoucher(hashMapOf<String, Any>("amount" to voucher.gift?.amount!!))
    }


    // =================== Lifecycle ===================
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        viewBinding = inflater.inflate(LayoutIds.fragment_create_voucher, container, false)

        return viewBinding
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Bind UI events
        requireView().findViewById<BackImageView>(ViewIds.backButton).setOnClickListener { closeScreen() }

        // The observers are attached before the loads start, and the customer is requested before
        // the vouchers.
        observeViewModel()
        viewModel.loadCustomer()
        viewModel.loadVouchers()

        // Must run after view creation, because the callbacks are registered with
        // viewLifecycleOwner.
        registerBackCallbacks()
    }

}
