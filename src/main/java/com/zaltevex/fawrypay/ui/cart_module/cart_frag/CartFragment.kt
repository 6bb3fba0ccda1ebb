/*
 * Shows the cart items delivered by the view model and keeps the subtotal and total labels in step
 * with them. Once the view exists, observeCartItems rebuilds the subtotal from scratch on each
 * successful load, then installs a new CartAdapter whose price-change callbacks adjust that
 * running value. The system back press and the back icon both end in the same cancel path: log
 * "Cancelled", reset the payment launcher and finish the activity. cartFragmentView is set in
 * onCreateView and must exist before any other method here runs.
 */
package com.zaltevex.fawrypay.ui.cart_module.cart_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import cart.AddressArgs
import cart.CartAdapter
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.ViewIds
import app.payment.util.LoadState

class CartFragment : Fragment() {
    lateinit var cartFragmentView: View

    val viewModel by viewModels<AddressArgs>()

    /**
     * Running subtotal shared by the full recompute on load and the adapter's incremental price
     * changes.
     */
    var subtotal = 0.0

    private fun observeCartItems() {
        viewModel.cartObserver().observe(requireActivity()) { resource ->

            when(resource.status) {

                // Only successful loads touch the list; other states leave the current adapter and
                // totals as they are.
                LoadState.SUCCESS -> {
                    val recyclerView = cartFragmentView.findViewById<RecyclerView>(ViewIds.rvItems)
                    val cartItems = resource.data?.cartList

                    // With null data cartItems is null, so the adapter becomes null and the list
                    // is cleared. For items 2 × 50.0 and 1 × 30.0 the subtotal is 130.0. A null
                    // quantity or price throws here.
                    val adapter = cartItems?.let { list ->

                        // Subtotal is the sum of quantity times price over all items
                        subtotal = 0.0
                        list.forEach { item ->
                            subtotal += (item.quantity!!.toDouble()) * item.price!!
                        }
                        updateTotalViews()

                        CartAdapter(list, object : CartAdapter.PriceChangeListener {
                            override fun onPriceChanged(price: Double) {
                                addToSubtotal(price)
                            }
                        })
                    }

                    recyclerView.adapter = adapter
                }

                else -> {}
            }
        }
    }

    /**
     * Adds the value the adapter reports, so a negative value lowers the subtotal, and refreshes
     * both labels.
     */
    private fun addToSubtotal(value: Double) {
        subtotal += value
       updateTotalViews()
    }

    private fun updateTotalViews() {
        // Total shows the same number as the subtotal, e.g. "130.0 EGP" for both.
        cartFragmentView.findViewById<TextView>(ViewIds.tvSubTotal).text = "$subtotal EGP"
        cartFragmentView.findViewById<TextView>(ViewIds.tvTotal).text = "$subtotal EGP"
    }

    private fun setupBackPressHandler() {
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                PaymentLauncher.instance.run {
                    callback?.logEvent("Cancelled")
                    reset()
                }
                requireActivity().finish()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        cartFragmentView = inflater.inflate(LayoutIds.fragment_cart, container, false)
        return cartFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cartFragmentView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        super.onViewCreated(view, savedInstanceState)

        observeCartItems()
        setupBackPressHandler()
        // The back icon calls the activity's back press, which reaches the cancel handler
        // registered just above.
        setupBackButton()
    }

    fun setupBackButton() {
        requireView().findViewById<BackImageView>(ViewIds.ivBack).setOnClickListener {
            goBack()
        }
    }

    fun goBack() {
        requireActivity().onBackPressed()
    }
}
