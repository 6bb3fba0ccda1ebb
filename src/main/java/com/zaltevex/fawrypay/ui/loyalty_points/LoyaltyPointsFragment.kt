/*
 * Shows a customer's loyalty points and cash balances, with a two-tab pager of points and voucher
 * history. onViewCreated registers a back handler, attaches an observer to the view model's
 * customer state, wires the buttons and then asks the view model to load the customer. Results
 * come back only through that observer: success fills the balance labels from the wallet accounts,
 * loading and error call PaymentUtils, and a 403 error finishes the host activity. Both back paths
 * end the activity, but only the system back press also reports a cancellation to PaymentLauncher.
 */
package com.zaltevex.fawrypay.ui.loyalty_points

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import directions.LoyaltyPointsFragmentDirections

import app.loyalty.LoyaltyTabAdapter
import app.loyalty.LoyaltyViewModel
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.voucher.history.VoucherHistoryFragment
import pointshistory.PointsHistoryFragment

import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import com.google.android.material.tabs.TabLayout

class LoyaltyPointsFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: LoyaltyTabAdapter
    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * but not the fragment's removal.
     */
    private val viewModel : LoyaltyViewModel by viewModels()


    private fun registerBackCallback() {
        val onBackPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                @Override
                override fun handleOnBackPressed() {

                    PaymentLauncher.callback?.onFailure("Cancelled")
                    PaymentLauncher.reset()
                    requireActivity().finish()
                }
            }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view does not stack a second handler.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun setupClickListeners() {
        // Unlike the system back press, this button finishes without calling the launcher callback
        // or reset().
        requireView().findViewById<BackImageView>(ViewIds.back_button).setOnClickListener {
            finishActivity()
        }
        requireView().findViewById<AppCompatButton>(ViewIds.input_voucher_button).setOnClickListener {
            val action = LoyaltyPointsFragmentDirections.toInputVoucher()
            findNavController().navigate(action)
        }
    }

    private fun finishActivity() {
        requireActivity().finish()
    }

    private fun observePoints() {
        // Observing with viewLifecycleOwner stops updates once the view is gone, so the
        // requireView() calls below run only while a view exists.
        viewModel.customerState.observe(viewLifecycleOwner) {
            when (it.status) {

                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    var isSdaExists = false
                    val walletAccounts = it.data?.walletAccounts

                    // When the list is null or empty, no label or cash-section visibility is
                    // changed, so the layout's defaults remain.
                    if (!walletAccounts.isNullOrEmpty()) {
                        // Every matching account overwrites the labels, so with two "LYA" accounts
                        // of balances 10 and 25 the screen shows 25.
                        for (account in walletAccounts!!) {
                            if (account.accountTypeCode?.equals("LYA") == true) {
                                requireView().findViewById<TextView>(ViewIds.points_balance).text =
                                    account.balance.toString()
                                requireView().findViewById<TextView>(ViewIds.points_value).text =
                                    account.getMonetaryValue().toString()
                            }
                            if (account.accountTypeCode?.equals("SDA") == true) {
                                isSdaExists = true
                                // A null balance falls back to 0.0, so the label reads the cash
                                // label text followed by " = 0.0 EGP".
                                requireView().findViewById<TextView>(ViewIds.cash_balance).text =
                                    requireActivity().getText(StringIds.cash_label)
                                        .toString() + " = " + "${account.balance ?: 0.0} EGP"
                            }

                        }
                        setCashSectionVisible(isSdaExists)
                    }
                }

                LoadState.LOADING -> {
                    // An IllegalArgumentException from init is swallowed, so loading goes on.
                    try {
                        PaymentUtils.init(requireContext())
                    } catch (e: IllegalArgumentException) {
                        // ignored
                    }
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Only status 403 ends the flow and resets the launcher; any other error shows
                    // its message and leaves the screen open.
                    if (it.statusCode == 403)
                    {
                        Toast.makeText(
                            requireContext(), getString(StringIds.unauthorized_message),
                            Toast.LENGTH_LONG
                        ).show()
                        PaymentLauncher.reset()
                        requireActivity().finish()
                    }else
                    {
                        Toast.makeText(
                            requireContext(), it.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * The same value is applied to the card and its heading, so they always appear or hide
     * together.
     */
    private fun setCashSectionVisible(isSdaExists: Boolean) {
        var visibility : Int
        if (!isSdaExists)
        {
            visibility = View.GONE
        }else
        {
            visibility = View.VISIBLE
        }
        requireView().findViewById<CardView>(ViewIds.cash_card_view).visibility = visibility
        requireView().findViewById<TextView>(ViewIds.cash_section_label).visibility = visibility
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_loyalty_points, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerBackCallback()
        observePoints()
        setupClickListeners()
        viewModel.loadCustomer()

        // The tabs follow the order of the addFragment calls: points history first, vouchers
        // history second.
        pagerAdapter = LoyaltyTabAdapter(childFragmentManager)
        pagerAdapter.addFragment(
            PointsHistoryFragment(),
            getString(StringIds.points_history)
        )
        pagerAdapter.addFragment(
            VoucherHistoryFragment(),
            getString(StringIds.vouchers_history)
        )
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.tabs_view_pager)
        viewPager.adapter = pagerAdapter

        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabs_layout)
        tabLayout.setupWithViewPager(viewPager)

        // The !! assumes the two tabs created from the two fragments added above; adding fewer
        // fragments would make this throw.
        tabLayout.getTabAt(0)!!.setCustomView(LayoutIds.points_history_tab)
        tabLayout.getTabAt(1)!!.setCustomView(LayoutIds.vouchers_history_tab)

        // Every callback is empty, so selecting a tab changes nothing beyond the pager's own page
        // switch.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

            }

            @SuppressLint("ResourceType")
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

    }
}
