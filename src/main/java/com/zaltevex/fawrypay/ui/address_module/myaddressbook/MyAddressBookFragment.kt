/*
 * Shows the user's saved delivery addresses in a list, lets them edit an address by tapping it,
 * delete one by swiping and confirming, or start adding a new one, and makes back cancel the whole
 * payment flow. onViewCreated registers the back handler, the ViewModel observers and the click
 * listeners, then asks the ViewModel to load addresses. A successful load goes to showAddresses,
 * which builds the adapter and the swipe helper. A confirmed swipe-delete calls the ViewModel and
 * watches its delete result, trimming addressList on success. PaymentUtils.init runs while a
 * request is loading and PaymentUtils.reset runs once it ends.
 */
package com.zaltevex.fawrypay.ui.address_module.myaddressbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.addressbook.list.MyAddressBookFragmentArgs as AddressBookFragmentArgs
import addressbook.AddressBookViewModel
import app.addressbook.list.AddressListAdapter
import app.cards.SwipeButtonsCallback
import app.cards.SwipeButtonsCallback.ButtonClickListener
import app.cards.SwipeButtonsCallback.SwipeButton
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import app.merchant.DeleteBottomSheet
import app.model.DeliveryAddress
import app.payment.PaymentLauncher
import app.payment.R
import app.payment.util.DialogHelper
import app.payment.util.LoadState
import app.payment.util.PaymentUtils

class MyAddressBookFragment : Fragment() {
    /**
     * Assigned in onCreateView and later used to find the NavController, so navigation only works
     * after the view has been inflated.
     */
    lateinit var myAddressBookFragmentView: View
    lateinit var myAddressBookAdapter: AddressListAdapter
    private val viewModel: AddressBookViewModel by viewModels()
    private var addresses = ArrayList<DeliveryAddress>()

    val navArgs: AddressBookFragmentArgs by navArgs()

    /**
     * The list the adapter shows and the list that swipe positions index into. It is replaced with
     * a fresh list on each successful load.
     */
    var addressList = ArrayList<DeliveryAddress>()


    private fun bindClickListeners() {
        requireView().findViewById<BackImageView>(R.id.ivBack).setOnClickListener { finishActivity() }
        requireView().findViewById<TextView>(R.id.btnAddNewAddress).setOnClickListener { viewModel.onAddNewAddressClicked() }
    }

    private fun finishActivity() {
        requireActivity().finish()
    }


    /**
     * Copies the fetched addresses and appends navArgs.addedAddress when one was passed in. For
     * example, 3 fetched addresses plus an added one gives 4 rows. When the merged list is empty,
     * no adapter or swipe helper is attached.
     */
    private fun showAddresses(addresses: ArrayList<DeliveryAddress>) {
        val allAddresses = ArrayList<DeliveryAddress>()
        allAddresses.addAll(addresses)
        if (navArgs.addedAddress != null)
            allAddresses.add(navArgs.addedAddress!!)
        addressList = allAddresses
        if (addressList.isNotEmpty()) {
            myAddressBookAdapter = AddressListAdapter(
                requireContext(),
                addressList,
                object : AddressListAdapter.AddressClickListener {
                    override fun onAddressSelected(position: Int, resourceId: Int) {
                    }

                    // Opens the add-address destination with the tapped address serialized under
                    // the "data" key. allAddresses is the same list object as addressList, so the
                    // index matches the row.
                    override fun onAddressDeleted(clickedAddressPosition: Int) {
                        val dataBundle = Bundle()
                        dataBundle.putSerializable(
                            "data",
                            allAddresses[clickedAddressPosition]
                        )
                        myAddressBookFragmentView.findNavController()
                            .navigate(R.id.addAddressFragment, dataBundle)
                    }


                })
            requireView().findViewById<RecyclerView>(R.id.rvSavedAddresses).adapter = myAddressBookAdapter
            // Gives each row exactly one swipe button, the delete action, which is bound to that
            // row's adapter position.
            val bottomSheetBehavior = ItemTouchHelper(object : SwipeButtonsCallback(
                requireView().findViewById(R.id.rvSavedAddresses)
            ) {
                override fun getButtons(pos: Int): List<SwipeButton> {
                    var buttons = listOf<SwipeButton>()
                    buttons = listOf(createDeleteAction(pos))
                    return buttons
                }
            })
            bottomSheetBehavior.attachToRecyclerView(requireView().findViewById(R.id.rvSavedAddresses))
        }
    }


    /**
     * Both observers use the view's lifecycle, so they stop with the view and are registered again
     * if the view is recreated.
     */
    private fun observeViewModel() {
        // The view is the lifecycle owner here, so this observer is dropped with the view.
        viewModel.addressesResult().observe(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.SUCCESS -> {
                    requireView().findViewById<TextView>(R.id.btnAddNewAddress).visibility = View.VISIBLE
                    PaymentUtils.reset()
                    // Null data on a successful load leaves the list as it was.
                    result.data?.let { showAddresses(it) }
                }

                LoadState.LOADING -> context?.let { PaymentUtils.init(it) }

                LoadState.ERROR-> {
                    PaymentUtils.reset()
                    // A forbidden response is detected either by status code 403 or by the message
                    // text. For example, statusCode 500 with the message "HTTP 403 Forbidden"
                    // still shows the localized forbidden_error string. Any other error shows its
                    // raw message in a short Toast.
                    if (result.statusCode != 403 && !result.message.orEmpty().contains(
                            "HTTP 403 Forbidden"
                        )
                    )
                        Toast.makeText(
                            requireContext(),
                            result.message, Toast.LENGTH_SHORT
                        ).show()
                    else {
                        PaymentUtils
                            .showToast(requireContext(), requireContext().getText(R.string.forbidden_error).toString())
                    }
                }

                else -> {}
            }
        }
        // Only a string marker is passed here, not "data". This lets the add-address screen tell a
        // new entry apart from the edit path in onAddressDeleted.
        viewModel.addNewAddressEvent().observe(viewLifecycleOwner) {
            val dataBundle = Bundle()
            dataBundle.putString("PREVIOUS_DESTINATION", "ADDRESS_BOOK")
            myAddressBookFragmentView.findNavController()
                .navigate(R.id.addAddressFragment, dataBundle)
        }
    }

    /**
     * Back reports "Cancelled" to PaymentLauncher.callback when one is set, resets PaymentLauncher
     * and closes the activity. It is tied to viewLifecycleOwner, so it is removed together with
     * the view.
     */
    private fun registerBackHandler() {
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    PaymentLauncher.callback?.onFailure("Cancelled")
                    PaymentLauncher
                        .reset()
                    requireActivity().finish()
                }
            }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Swiping only shows the confirmation dialog. The delete request is sent only after onConfirm,
     * and the address id must be non-null there or the !! throws.
     */
    private fun createDeleteAction(position: Int): SwipeButton {
        return SwipeButton(
            requireActivity(), requireContext().getString(R.string.delete), 14f,
            R.color.delete_button,
            object : ButtonClickListener {
                override fun onClick() {
                    DialogHelper.showInfoDialog(
                        requireActivity(), getString(R.string.sure_delete_address),
                        "Delete Address Anyway", object : DeleteBottomSheet.Callback {
                            override fun onConfirm() {
                                viewModel.deleteAddress(addressList[position].id!!)
                                // This observer uses the activity as its lifecycle owner, so it
                                // can outlive the fragment's view. It is removed by hand once the
                                // request reaches SUCCESS or ERROR.
                                viewModel.deleteAddressResult().observe(requireActivity()) { response ->
                                    if (response != null) {
                                        when (response.status) {
                                            LoadState.SUCCESS -> {
                                                PaymentUtils.reset()
                                                // Removes the first element equal to the one at the
                                                // swiped position. The whole list is then redrawn
                                                // with notifyDataSetChanged.
                                                addressList.remove(addressList[position])
                                                myAddressBookAdapter.notifyDataSetChanged()
                                            }

                                            LoadState.LOADING -> {
                                                context?.let {
                                                    PaymentUtils
                                                        .init(it)
                                                }
                                                // Returning here skips the removeObservers call
                                                // below, so the observer stays attached until a
                                                // final status arrives.
                                                return@observe
                                            }

                                            LoadState.ERROR -> {
                                                PaymentUtils
                                                    .reset()
                                                if (response.statusCode != 403 && !response.message.orEmpty().contains(
                                                        "HTTP 403 Forbidden"
                                                    )
                                                ) {
                                                    Toast.makeText(
                                                        requireContext(),
                                                        response.message, Toast.LENGTH_SHORT
                                                    ).show()
                                                }else {
                                                    PaymentUtils
                                                        .showToast(requireContext(), requireContext().getText(R.string.forbidden_error).toString())
                                                }
                                            }

                                            else -> return@observe
                                        }
                                        // Stop listening once the delete request has finished
                                        viewModel.deleteAddressResult().removeObservers(requireActivity())
                                    }
                                }
                            }

                        }, childFragmentManager
                    )
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated root is kept in a field because the navigation callbacks look up the
        // NavController from it rather than from requireView.
        myAddressBookFragmentView = inflater.inflate(R.layout.fragment_my_address_book, container, false)
        return myAddressBookFragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The back handler, observers and click listeners are all set up before loadAddresses, so the
     * first load result and any add-address event already have a handler. requireView is valid
     * here because onCreateView has already returned the layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerBackHandler()
        observeViewModel()
        bindClickListeners()
        viewModel.loadAddresses()
    }
}
