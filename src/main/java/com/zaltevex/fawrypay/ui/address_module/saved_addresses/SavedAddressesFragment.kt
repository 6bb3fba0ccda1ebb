/*
 * Lists saved delivery addresses, lets the user pick one and a courier for it, and passes both to
 * the payment-modes screen. Addresses arrive on the delivery live data of the chosen-address view
 * model and fill the addresses field, which the adapter shares. Tapping a row calls setCourier,
 * and courier data arriving on the addresses live data is handed to the adapter's updateCouriers.
 * selectedPosition and selectedCourier carry the user's choice between the adapter callbacks, the
 * observers and the pay button. System back and the back icon both reset the payment launcher and
 * finish the activity.
 */
package com.zaltevex.fawrypay.ui.address_module.saved_addresses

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
import addresses.ChosenAddressViewModel
import addresses.SavedAddressesAdapter
import addressbook.AddressBookViewModel
import app.model.DeliveryData
import app.model.DeliveryAddress
import app.model.DeliveryInfo
import app.payment.PaymentLauncher
import app.payment.R
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import com.google.gson.Gson

class SavedAddressesFragment : Fragment() {

    private val viewModel: AddressBookViewModel by viewModels()
    val addressViewModel: ChosenAddressViewModel by viewModels()
    lateinit var savedAddressesFragmentView: View

    /**
     * Passed by reference to the adapter, so clearing or filling it changes what the adapter
     * holds.
     */
    var addresses = ArrayList<DeliveryAddress>()
    lateinit var savedAddressesAdapter: SavedAddressesAdapter
    /**
     * -1 means no address is chosen; otherwise it is an index into addresses, which the pay button
     * uses to pick the address it serializes.
     */
    var selectedPosition: Int = -1
    /**
     * Stays null until the adapter reports a courier or a single-courier result is picked
     * automatically; pay is refused while it is null.
     */
    var selectedCourier: DeliveryData? = null

    private fun setupAdapter() {
        savedAddressesAdapter = SavedAddressesAdapter(requireActivity(), addresses, object : SavedAddressesAdapter.Listener {
            override fun onItemSelected(position: Int) {
                // Exactly one row ends up flagged: tapping row 2 after row 0 clears row 0, sets
                // row 2, and selectedPosition becomes 2.
                addresses.forEach { it.isSelected = false }
                addresses[position].isSelected = true
                selectedPosition = position
                // The courier belonged to the previous address, so it is dropped and must be
                // chosen again for the new one.
                selectedCourier = null
                addressViewModel.setCourier(addresses[position].governorate?.code)
                // The whole list is refreshed because the previously selected row changes too.
                savedAddressesAdapter.notifyDataSetChanged()
            }

            override fun onCourierSelected(deliveryDatModel: DeliveryData) {
                selectedCourier = deliveryDatModel
            }
        })
        savedAddressesFragmentView.findViewById<RecyclerView>(R.id.rvSavedAddresses).adapter = savedAddressesAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        savedAddressesFragmentView = inflater.inflate(R.layout.fragment_saved_addresses, container, false)
        return savedAddressesFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindObservers()
        setupClickListeners()
        // With is_from_payment, the addresses this fragment already holds are reused instead of
        // loaded again, and every selection flag is cleared; selectedPosition and selectedCourier
        // keep their values.
        if (arguments != null && requireArguments().containsKey("is_from_payment")) {
            addresses.forEach { it.isSelected = false }
            setupAdapter()
        } else addressViewModel.load()
    }


    private fun bindObservers() {
        addressViewModel.getAddressesLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadState.LOADING -> {
                    PaymentUtils.instance.init(requireActivity())
                }
                LoadState.SUCCESS -> {
                    PaymentUtils.instance.reset()
                    // Also protects the lateinit adapter: a position of 0 or more can only come
                    // from onItemSelected, which exists only after setupAdapter has run.
                    if (selectedPosition < 0) return@observe

                    val list = it.data ?: return@observe
                    // A single entry with a single courier is selected automatically
                    if (list.size == 1) {
                        val address = firstAddressOf(list)
                        val deliveryCode = PaymentLauncher.instance.launchModel?.serviceTypeCode
                        // Both branches need exactly one courier. The first also needs the launch
                        // model's serviceTypeCode, and the second applies when that code is null.
                        // A single entry with two couriers selects nothing, and the list still
                        // goes to the adapter for a manual pick.
                        if (deliveryCode != null && address?.deliveryDataModels != null && address.deliveryDataModels!!.size == 1) {
                            selectedCourier = address.deliveryDataModels!![0]
                            selectedCourier?.displayName = address.name
                            list.clear()
                            list.add(address)
                        } else if (list.size == 1 && list[0].deliveryDataModels != null) {
                            if (list[0].deliveryDataModels?.size == 1) {
                                selectedCourier = list[0].deliveryDataModels!![0]
                                selectedCourier?.displayName = list[0].name
                            }
                        }
                    }
                    savedAddressesAdapter.updateCouriers(list)
                }
                LoadState.ERROR -> {
                    PaymentUtils.instance.reset()
                    // A 403 is recognised by status code or by the message text and shows the
                    // unauthorized string instead of the raw message; unlike a delivery error,
                    // this screen stays open.
                    if (it.statusCode == 403 || it.message.orEmpty().contains("HTTP 403 Forbidden")) {
                        PaymentUtils.instance.showToast(requireContext(), requireContext().getText(R.string.unauthorized).toString())
                    } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }
        addressViewModel.getDeliveryLiveData().observe(viewLifecycleOwner) { value ->
            when (value.status) {
                LoadState.LOADING -> {
                    PaymentUtils.instance.init(requireActivity())
                }

                LoadState.SUCCESS -> {
                    savedAddressesFragmentView.findViewById<TextView>(R.id.btnAddAddress).visibility = View.VISIBLE
                    savedAddressesFragmentView.findViewById<TextView>(R.id.btnPay).visibility = View.VISIBLE
                    PaymentUtils.instance.reset()
                    addresses.clear()
                    // A reloaded list starts with no address or courier chosen.
                    selectedPosition = -1
                    selectedCourier = null
                    // Null data leaves the list empty, and the adapter is still rebuilt over it.
                    value.data?.let { addresses.addAll(it) }
                    setupAdapter()
                }

                LoadState.ERROR -> {
                    PaymentUtils.instance.reset()
                    if (value.statusCode == 403 || value.message.orEmpty().contains("HTTP 403 Forbidden")) {
                        Toast.makeText(requireContext(), getString(R.string.unauthorized), Toast.LENGTH_LONG).show()
                        // Unauthorized here ends the whole flow: launcher state is reset before
                        // the activity closes.
                        PaymentLauncher.instance.reset()
                        requireActivity().finish()
                    } else Toast.makeText(requireContext(), value.message, Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }

        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PaymentLauncher.instance.callback?.log("Finished")
                PaymentLauncher.instance.reset()
                requireActivity().finish()
            }
        }
        // Tied to the view lifecycle, so the callback is removed when the view is destroyed and is
        // not stacked again when the view is rebuilt.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)

        savedAddressesFragmentView.findViewById<BackImageView>(R.id.v_back).setOnClickListener {
            // Sends the icon tap through the dispatcher so it runs the same callback as system
            // back.
            requireActivity().onBackPressed()
        }
    }

    private fun firstAddressOf(list: ArrayList<DeliveryInfo>) = list[0]

    fun setupClickListeners() {
        savedAddressesFragmentView.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            // The checks run in order, address first and then courier, and each has its own
            // message.
            if (selectedPosition > -1) {
                if (selectedCourier != null) {
                    val gson = Gson()
                    // The address and the courier are sent as JSON strings under shippingAddress
                    // and deliveryTypeJson; the courier's display name also goes separately as
                    // plain text.
                    val adapterAddress = gson.toJson(addresses[selectedPosition])
                    val address = gson.toJson(selectedCourier)
                    val bundle = Bundle()
                    bundle.putString("shippingAddress", adapterAddress)
                    bundle.putString("deliveryTypeJson", address)
                    bundle.putString("courier", selectedCourier?.displayName)
                    Navigation.findNavController(savedAddressesFragmentView).navigate(R.id.action_savedAddressesFragment_to_paymentModesFragment, bundle)
                } else PaymentUtils.instance.showToast(requireContext(), getString(R.string.please_select_address_valid_courier))
            } else {
                PaymentUtils.instance.showToast(requireContext(), getString(R.string.please_select_address_first))
            }
        }

        savedAddressesFragmentView.findViewById<TextView>(R.id.btnAddAddress).setOnClickListener {
            val bundle = Bundle()
            // Tells the add-address screen it was opened from this list.
            bundle.putString("PREVIOUS_DESTINATION", "SAVED_ADDRESS")
            Navigation.findNavController(savedAddressesFragmentView).navigate(R.id.action_savedAddressesFragment_to_addNewAddressFragment, bundle)
        }
    }


}
