/*
 * Shows the loyalty points history as a paged list, driven by the transactionsState LiveData of
 * LoyaltyViewModel. onViewCreated registers the observer, creates the adapter and asks for the
 * first page. Each state update toggles the progress bar and the no-data text, and sets the
 * loading, hasLoaded and lastPage flags. The scroll listener is attached after a successful load.
 * It reads those flags plus userDragging and calls loadTransactions again once the user has
 * dragged to the end. Both the observer and the listener run on the main thread, so they share the
 * flags without locking.
 */
package pointshistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.loyalty.LoyaltyViewModel
import app.payment.util.ApiConfig
import app.payment.util.LoadState
import app.payment.util.PaymentUtils

class PointsHistoryFragment : Fragment() {

    /**
     * viewModels() scopes the view model to this fragment, so it and its page counters survive
     * configuration changes.
     */
    private val viewModel: LoyaltyViewModel by viewModels()
    /**
     * Set in onViewCreated; the SUCCESS branch dereferences it with !!.
     */
    var adapter: PointsHistoryAdapter? = null
        private set

    /**
     * True from LOADING until SUCCESS or ERROR, which blocks a second request while one is in
     * flight.
     */
    var loading: Boolean = false
    /**
     * Set only by a user drag and cleared when a request fires, so each further page needs a fresh
     * drag.
     */
    var userDragging: Boolean = false
    /**
     * False from the moment a request fires until its SUCCESS, closing the gap before LOADING
     * arrives.
     */
    var hasLoaded: Boolean = false
    private var pagingEnabled: Boolean = true
    /**
     * Lets the first LOADING skip the bottom progress bar.
     */
    var initialLoad: Boolean = true
    /**
     * Once true, the scroll listener stops requesting pages.
     */
    var lastPage: Boolean = false

    private fun observeHistory() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and
        // requireView() inside stays valid.
        viewModel.transactionsState.observe(viewLifecycleOwner, Observer {
                    when (it.status) {
                        LoadState.LOADING -> {
                            loading = true
                            if (!initialLoad) {
                                requireView().findViewById<ProgressBar>(ViewIds.pointsHistoryProgressBar).visibility = View.VISIBLE
                            } else {
                                initialLoad = false
                            }
                        }
                        LoadState.SUCCESS -> {
                            loading = false
                            hasLoaded = true
                            requireView().findViewById<ProgressBar>(ViewIds.pointsHistoryProgressBar).visibility = View.GONE
                            PaymentUtils.reset()
                            // Empty or null data shows tvNoData and leaves the adapter's list and
                            // lastPage unchanged.
                            if (it.data.isNullOrEmpty()) {
                                requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.GONE
                                // When the total is unknown, only the size check below can end
                                // paging.
                                if (viewModel.totalTransactionPages != null) {
                                    // With 40 total and pageSize 10 this yields 5, so reaching
                                    // page 5 marks the list as finished.
                                    val rawPages = viewModel.totalTransactionPages!! / ApiConfig.pageSize + 1
                                    lastPage = viewModel.transactionPage == rawPages
                                }
                                // A response shorter than pageSize times the current page did
                                // not fill the page, so no further request is made: size 25 with
                                // 10 per page on page 3 gives 25 < 30, so lastPage becomes true.
                                if (it.data!!.size < (ApiConfig.pageSize * viewModel.transactionPage)) {
                                    lastPage = true
                                }
                                // toList gives a new list instance; AsyncListDiffer ignores a
                                // submit of the very list it already holds.
                                adapter!!.differ.submitList(it.data!!.toList())
                                // The listener is attached only after data arrives, so scrolling
                                // before the first page cannot fire a request.
                                requireView().findViewById<RecyclerView>(ViewIds.pointsHistoryRecView).addOnScrollListener(scrollListener)
                            }
                        }
                        LoadState.ERROR -> {
                            requireView().findViewById<ProgressBar>(ViewIds.pointsHistoryProgressBar).visibility = View.GONE
                            loading = false
                            // A failure ends paging, so the listener does not retry on every
                            // scroll.
                            lastPage = true
                            PaymentUtils.reset()
                            requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.VISIBLE
                            // A 403 is caught by status code or by message text and gets a
                            // localized message; other errors show the raw message in a short
                            // Toast.
                            if (it.statusCode == 403 || it.message?.contains("HTTP 403 Forbidden") == true) {
                                PaymentUtils.showToast(requireContext(), requireContext().getText(StringIds.forbidden_message).toString())
                            } else {
                                Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                        else -> {}
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragment_points_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers only once the view lifecycle is started, after this method returns, so
        // adapter is already set when SUCCESS reaches its !!.
        observeHistory()
        adapter = PointsHistoryAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.pointsHistoryRecView).adapter = adapter
        // Starts the first page; the view model tracks transactionPage.
        viewModel.loadTransactions()
    }

    val scrollListener = object: RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Programmatic scrolls and layout-driven onScrolled calls never pass through this
            // state.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userDragging = true
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The cast throws ClassCastException if the list uses any other layout manager.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount

            val isNotLoadingAndNotLastPage = !loading && !lastPage
            // With first visible 15, 5 children and 20 items, 20 >= 20, so the end of the list is
            // on screen.
            val isScrolling = (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row is
            // laid out.
            val isItemsVisible = firstVisibleItemPosition >= 0
            // Lists shorter than pageSize items never trigger another request.
            val isTotalMoreThanVisible = totalItemCount >= ApiConfig.pageSize
            val shouldPaginate = isNotLoadingAndNotLastPage && isScrolling && isItemsVisible && isTotalMoreThanVisible && userDragging && hasLoaded

            // Request the next page once the user has dragged to the end of the list
            if (shouldPaginate) {
                viewModel.loadTransactions()
                // Resetting both flags here means later onScrolled events in the same gesture
                // cannot fire another request before the response.
                hasLoaded = false
                userDragging = false
            }
        }
    }
}
