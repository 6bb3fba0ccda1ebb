/*
 * Shows the user's saved cards in a list and lets them add a card or delete one by swiping. Once
 * the view exists, the fragment observes the view model's card results and then asks it to fetch
 * the cards. Each successful load rebuilds the adapter and swipe handling from the returned list,
 * which is kept in `cards`. A confirmed swipe asks the view model to delete that card, and the
 * card is removed from the local list only when the delete succeeds. A 403 on loading, or the back
 * action, ends the whole activity after resetting `PaymentLauncher`.
 */
package com.zaltevex.fawrypay.ui.manage_cards_module.card_list_frag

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
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.cards.CardTokenViewModel
import app.cards.CardsAdapter
import app.cards.SwipeButtonsCallback
import app.cards.SwipeButtonsCallback.SwipeButton
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import app.merchant.DeleteBottomSheet
import app.model.CardInfo
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.ResourceColors
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.DialogHelper
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper

class CardListFragment : Fragment() {

    /**
     * Replaced on every successful load, so it always wraps the latest `cards` list; reading it
     * before the first success throws.
     */
    lateinit var cardListAdapter: CardsAdapter
    /**
     * Holds the inflated root view, not a generated binding; it is set in `onCreateView`, and
     * every `findViewById` lookup here depends on that.
     */
    lateinit var cardListBinding: View
    private val viewModel: CardTokenViewModel by viewModels()
    /**
     * Stays null until the first successful load; `confirmDeleteCard` indexes this list by adapter
     * position.
     */
    var cards: ArrayList<CardInfo>? = null


    private fun observeCardList() {
        // Tied to this fragment's view, so a list left for the card form hears no later results.
        viewModel.cardsLiveData.observe(viewLifecycleOwner,  { resource ->
            when (resource.status) {
                // `PaymentUtils.init` on LOADING is matched by `reset` here and in ERROR, so each
                // load's start and end are paired.
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    cards = resource.data?.cards
                    cardListAdapter = CardsAdapter(cards, object : CardsAdapter.CardClickCallBacks {})

                    val rvCards = cardListBinding.findViewById<RecyclerView>(ViewIds.rvCards)
                    rvCards.adapter = cardListAdapter
                    // A new touch helper is attached on each success, alongside the new adapter.
                    val swipeHelper: SwipeButtonsCallback =
                        object : SwipeButtonsCallback(cardListBinding.findViewById(ViewIds.rvCards)) {
                            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                                super.onSwiped(viewHolder, direction)
                                // The adapter position doubles as the index into `cards`, so both
                                // must hold the same order.
                                confirmDeleteCard(viewHolder.adapterPosition)
                                // Redraw the swiped row while the confirmation dialog is shown
                                val recyclerView = cardListBinding.findViewById<RecyclerView>(ViewIds.rvCards)
                                recyclerView.adapter?.notifyDataSetChanged()
                            }

                            override fun getButtons(position: Int): List<SwipeButton> {
                                // Every row gets exactly one swipe button, the delete action.
                                return listOf(createDeleteAction(position))
                            }
                        }
                    val itemTouchHelper = ItemTouchHelper(swipeHelper)
                    itemTouchHelper.attachToRecyclerView(cardListBinding.findViewById<RecyclerView>(ViewIds.rvCards))
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Either the status code or the message text marks an expired session, since
                    // some errors may carry only one of them.
                    if (resource.statusCode == 403 || resource.message?.contains(
                            "HTTP 403 Forbidden"
                        ) == true
                    ) {
                        Toast.makeText(
                            requireContext(),
                            getString(StringIds.sessionExpiredError),
                            Toast.LENGTH_LONG
                        ).show()
                        // The launcher is reset before the activity closes, so nothing from this
                        // session survives into a later launch.
                        PaymentLauncher.reset()
                        requireActivity().finish()

                    } else
                        Toast.makeText(requireContext(), resource.message, Toast.LENGTH_LONG).show()
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }
                else -> {}
            }
        })

        cardListBinding.findViewById<TextView>(ViewIds.addCard).setOnClickListener {
            Navigation.findNavController(cardListBinding).navigate(ViewIds.addCardAction)
        }

        // Enabled from the start and tied to the view's lifecycle, so it is removed when the view
        // is destroyed.
        val onBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    PaymentLauncher.callback?.log("Finished")
                    PaymentLauncher.reset()
                    requireActivity().finish()
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, onBackPressedCallback
        )

        requireView().findViewById<BackImageView>(ViewIds.backButton).setOnClickListener {
            goBack()
        }


    }

    private fun confirmDeleteCard(position: Int) {
        // When no list has loaded yet, the swipe shows no dialog and nothing is deleted.
        cards?.let {
            // The dialog masks the number; a card whose `lastFourDigits` is "1234" shows "XXXX -
            // 1234".
            DialogHelper.showInfoDialog(
                requireActivity(),
                getString(StringIds.sureDeleteCard),
                "XXXX - " + it[position].lastFourDigits,
                object : DeleteBottomSheet.Callback {
                    override fun onConfirm() {
                        viewModel.deleteCard(cards!![position])
                        // The activity is the owner here, so the observer outlives this fragment's
                        // view until it is removed below.
                        viewModel.deleteLiveData.observe(requireActivity()) { resource ->
                            when (resource.status) {
                                LoadState.SUCCESS -> {
                                    PaymentUtils.reset()
                                    // The row is removed by value at the same position, then the
                                    // whole list is redrawn.
                                    cards!!.remove(cards!![position])
                                    cardListAdapter.notifyDataSetChanged()
                                }

                                LoadState.ERROR -> {
                                    PaymentUtils.reset()
                                    if (resource.statusCode == 403 || resource.message?.contains(
                                            "HTTP 403 Forbidden"
                                        ) == true
                                    ) {
                                        ToastHelper.showToast(
                                            requireActivity(),
                                            requireActivity().getString(StringIds.sessionExpiredError)
                                        )
                                    } else {
                                        Toast.makeText(
                                            requireContext(),
                                            resource.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }

                                LoadState.LOADING -> {
                                    PaymentUtils.init(requireContext())
                                    // Returning early keeps the observer registered through
                                    // LOADING, so it still receives the final SUCCESS or ERROR.
                                    return@observe
                                }
                                else -> {}
                            }
                            // Reached only after SUCCESS, ERROR or another state, so the next
                            // confirmed delete starts with a fresh observer.
                            viewModel.deleteLiveData.removeObservers(requireActivity())
                        }
                    }
                },
                childFragmentManager
            )
        }
    }


    private fun createDeleteAction(position: Int): SwipeButton {
        return SwipeButton(
            requireActivity(),
            requireContext().getString(StringIds.delete),
            14F,
            ResourceColors.delete,
            object : SwipeButtonsCallback.ButtonClickListener {
                override fun onClick() {

                }
            }
        )
    }


    /**
     * `onBackPressed` dispatches through the back dispatcher, so the on-screen back button runs
     * the same callback as the system back action.
     */
    fun goBack() {
        requireActivity().onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        cardListBinding =
            inflater.inflate(LayoutIds.fragment_card_list, container, false)
        return cardListBinding
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before the fetch starts, so it is in place to receive the
        // LOADING state and the result.
        observeCardList()
        viewModel.fetchCards()

    }

}
