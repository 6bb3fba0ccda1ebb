/*
 * Shows saved delivery addresses in a list, lets the user pick one, and passes the choice back
 * through PaymentLauncher's callback when the screen is left. onViewCreated builds the adapter
 * first, because the observer and click handlers use it. It then either loads through the view
 * model or, when the arguments carry is_from_payment, only clears the selection flags. The system
 * back key, the back arrow and Continue all end in one back callback, which reports the result and
 * finishes the activity.
 */
package com.zaltevex.fawrypay.ui.address_module.chosen_address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import adapter.AddressAdapter
import app.model.DeliveryAddress
import app.model.DeliveryData
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import addresses.ChosenAddressViewModel

class ChosenAddressFragment : Fragment() {

    lateinit var chosenAddressFragmentView: View
    lateinit var chosenAddressAdapter: AddressAdapter

    var selectedCourier: DeliveryData? = null
    var selectedAddress: DeliveryAddress? = null
    /**
     * -1 means nothing has been picked yet; Continue checks this before it looks at
     * selectedAddress.
     */
    var selectedPosition = -1

    /**
     * Changed in place and never reassigned, so the object given to the adapter stays the one
     * being updated.
     */
    var addresses = arrayListOf<DeliveryAddress>()

    /**
     * The fragment's own viewModelStore is the owner, so the view model is scoped to this fragment
     * instance rather than to the activity.
     */
    val viewModel: ChosenAddressViewModel by createViewModelLazy(ChosenAddressViewModel::class , {viewModelStore})
    private fun setupObservers() {
        viewModel.getDeliveryLiveData().observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                LoadState.SUCCESS -> {
                    // The add and continue buttons are shown only after a successful load.
                    chosenAddressFragmentView.findViewById<TextView>(ViewIds.btnAddAddress).visibility = View.VISIBLE
                    chosenAddressFragmentView.findViewById<TextView>(ViewIds.btnContinue).visibility = View.VISIBLE
                    PaymentUtils.reset()
                    addresses.clear() // Clear old data
                    resource.data?.let { addresses.addAll(it) } // Add new data
                    notifyAdapterDataChanged()
                }

                LoadState.LOADING -> {
                    // Both SUCCESS and ERROR call PaymentUtils.reset, which pairs with this init.
                    PaymentUtils.init(requireActivity())
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // A 403 status code, or that exact message text, selects the localized
                    // forbidden text; any other error shows the raw message.
                    if (resource.statusCode == 403 || resource.message.equals("HTTP 403 Forbidden")) {
                        PaymentUtils
                            .showToast(requireContext(), requireContext().getText(StringIds.forbidden_error_message).toString())
                    } else {
                        Toast.makeText(
                            requireContext(),
                            resource.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                else -> {}
            }
        })

        // Tied to viewLifecycleOwner, so it stops handling back presses once the view is
        // destroyed. A result is sent only if an address was picked; onClosed and reset run either
        // way, before the activity finishes.
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (selectedAddress != null) {
                    PaymentLauncher.callback?.onResult("success", selectedAddress)
                }
                PaymentLauncher.callback?.onClosed("Finished")
                PaymentLauncher.reset()
                requireActivity().finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        requireView().findViewById<BackImageView>(ViewIds.ivBackButton).setOnClickListener {
            // Goes through the dispatcher, so the back arrow reports the same result as the system
            // back key.
            requireActivity().onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        chosenAddressAdapter =
            AddressAdapter(requireContext(), addresses, object : AddressAdapter.OnAddressClickListener {
                override fun onAddressClick(position: Int) {
                    // Clears every flag and then sets the tapped row, so at most one address is
                    // selected; tapping position 2 leaves only addresses[2] selected and
                    // selectedPosition at 2.
                    for (address in addresses) {
                        address.apply {
                            isSelected = false
                        }
                    }
                    addresses[position].apply {
                        isSelected = true
                    }
                    selectedPosition = position
                    selectedCourier = null
                    selectedAddress = addresses[position]
                    // A full refresh is needed because the row selected before could be any row.
                    chosenAddressAdapter.notifyDataSetChanged()
                }
            })
        chosenAddressFragmentView.findViewById<RecyclerView>(ViewIds.rvSavedAddresses).adapter = chosenAddressAdapter
    }

    private fun notifyAdapterDataChanged() {
        chosenAddressAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?
    ): View {
        chosenAddressFragmentView = inflater.inflate(LayoutIds.fragment_chosen_address, container, false)
        return chosenAddressFragmentView
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: chosenAddressAdapter is lateinit, and a SUCCESS result in setupObservers
        // calls notifyDataSetChanged on it.
        setupRecyclerView()
        setupObservers()
        setupClickListeners()

        // No load starts on this path; the loop only has an effect if this fragment instance
        // already holds addresses from an earlier view.
        if (arguments?.containsKey("is_from_payment") == true) {
            for (address in addresses) {
                address.apply {
                    isSelected = false
                }
            }
            chosenAddressAdapter.notifyDataSetChanged()
        } else {
            viewModel.load()
        }
    }

    fun setupClickListeners() {
        chosenAddressFragmentView.findViewById<TextView>(ViewIds.btnContinue).setOnClickListener {
            // With no pick, the user is asked to select first; with a pick, the back callback
            // takes over and reports selectedAddress.
            if (selectedPosition > -1) {
                if (selectedAddress != null) {
                    requireActivity().onBackPressed()
                    return@setOnClickListener
                } else {
                    PaymentUtils.showToast(requireContext() , getString(StringIds.please_select_address_valid_courier))
                }
            } else {
                PaymentUtils.showToast(requireContext() , getString(StringIds.please_select_address_first))
            }
        }

        chosenAddressFragmentView.findViewById<TextView>(ViewIds.btnAddAddress).setOnClickListener {
            val bundle = Bundle()
            // Tells the add-address destination which screen it was opened from.
            bundle.putString("PREVIOUS_DESTINATION", "CHOSEN_ADDRESS")
            Navigation.findNavController(chosenAddressFragmentView).navigate(ViewIds.addAddressFragment, bundle)
        }
    }
}
