/*
 * Shows paged voucher history. When its view is created, it builds an adapter, observes
 * viewModel.rewardsState and asks for the first page. Each SUCCESS submits the whole list so far,
 * decides whether paging has ended and attaches scrollListener. The listener calls loadRewards
 * again after a finger-drag brings the end of the list into view. The flags refreshing,
 * reachedEnd, loadNextPage and loaded are shared between the observer and the listener. loaded
 * starts false and only SUCCESS sets it, so no page is requested by scrolling before a load has
 * finished.
 */
package app.voucher.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.loyalty.LoyaltyViewModel
import app.model.LoyaltyVouchersHistoryItem
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.ApiConfig
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.Resource

class VoucherHistoryFragment : Fragment() {
    /**
     * Scoped to this fragment, so the ViewModel and its page counters outlive view re-creation but
     * not the fragment.
     */
    private val viewModel: LoyaltyViewModel by viewModels()

    private var pending = true
    /**
     * Lets the first LOADING emission pass without showing the progress bar. Every later LOADING
     * shows it.
     */
    var initialLoad=true

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // This constant and RecyclerView.SCROLL_STATE_DRAGGING share the value 1. A user drag
            // arms paging, while flings and layout scrolls alone do not.
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                loadNextPage = true
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The cast throws if the RecyclerView's layout manager is not a LinearLayoutManager.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount

            val isNotLoadingAndNotLastPage = !refreshing && !reachedEnd
            // For example, first visible 12 plus 8 visible children gives 20, and with 20 items
            // that counts as the end.
            val isAtLastItem = firstVisibleItemPosition + visibleItemCount >= totalItemCount
            // findFirstVisibleItemPosition returns -1 when no child is laid out, which blocks
            // paging.
            val isNotAtBeginning = firstVisibleItemPosition >= 0
            // A list shorter than ApiConfig.pageSize items never requests more.
            val isTotalMoreThanVisible = totalItemCount >= ApiConfig.pageSize
            val shouldPaginate = isNotLoadingAndNotLastPage && isAtLastItem && isNotAtBeginning &&
                    isTotalMoreThanVisible && loadNextPage && loaded!!
            if (shouldPaginate) {
                viewModel.loadRewards()
                // Clearing both flags stops later onScrolled calls from repeating the request.
                // Paging resumes only after the next SUCCESS sets loaded and a new drag sets
                // loadNextPage.
                loadNextPage = false
                loaded = false
            }
        }
    }

    var refreshing =false
    var reachedEnd=false
    var loadNextPage = false
    var loaded= false

    /**
     * Created in onViewCreated. It stays null before that, and the !! in the SUCCESS branch relies
     * on this order.
     */
    var adapter: VoucherAdapter? = null
        private set

    private fun observeVouchers() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed. The
        // LiveData's last value is delivered again to a new view.
        viewModel.rewardsState.observe(viewLifecycleOwner, object : Observer<Resource<ArrayList<LoyaltyVouchersHistoryItem>>> {
            override fun onChanged(resource : Resource<ArrayList<LoyaltyVouchersHistoryItem>>) {
                when(resource.status){
                    LoadState.LOADING->{
                        try {
                            if (!initialLoad){
                                requireView().findViewById<ProgressBar>(ViewIds.vouchersHistoryProgressBar).visibility=View.VISIBLE
                            }else{
                                initialLoad=false
                            }
                        } catch (e: IllegalArgumentException) {

                        }
                    }

                    // Clears the in-progress flags so that the scroll listener may request the
                    // next page.
                    LoadState.SUCCESS->{
                        requireView().findViewById<ProgressBar>(ViewIds.vouchersHistoryProgressBar).visibility=View.GONE
                        loaded= true
                        refreshing = false
                        PaymentUtils.reset()
                        // Null or empty data shows tvNoData and leaves the adapter's current list
                        // untouched.
                        if (resource.data.isNullOrEmpty()){
                            requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.GONE
                            if (viewModel.totalRewardPages != null) {
                                // Integer division, for example 45 / 10 + 1 = 5 with pageSize
                                // 10, so paging ends once rewardPage reaches 5.
                                val pageCountCalculated = viewModel.totalRewardPages!! / ApiConfig.pageSize + 1
                                // Only exact equality ends paging here. A page number past the
                                // computed count does not set reachedEnd.
                                reachedEnd = viewModel.rewardPage == pageCountCalculated
                            }

                            // Compared with the count for all pages requested so far. For example,
                            // page 3 with pageSize 10 ends paging below 30 items.
                            if (resource.data!!.size < ApiConfig.pageSize * viewModel.rewardPage){
                                reachedEnd = true
                            }

                            // toList gives a new list instance. AsyncListDiffer ignores a submit
                            // of the same instance it already holds.
                            adapter!!.differ.submitList(resource.data!!.toList())
                            // Attaching the listener only here means scroll paging cannot start
                            // until a non-empty page has arrived.
                            requireView().findViewById<RecyclerView>(ViewIds.vouchers_history_rec_view).addOnScrollListener(scrollListener)
                        }
                    }

                    LoadState.ERROR->{
                        requireView().findViewById<ProgressBar>(ViewIds.vouchersHistoryProgressBar).visibility=View.GONE
                        refreshing = false
                        // Any error stops further scroll requests. loaded keeps its value.
                        reachedEnd = true
                        PaymentUtils.reset()
                        requireView().findViewById<TextView>(ViewIds.tvNoData).visibility = View.VISIBLE
                        // Forbidden is recognised either by status code or by the message text,
                        // and gets its own localized message.
                        if (resource.statusCode == 403 || resource.message?.contains("HTTP 403 Forbidden") == true) {
                            PaymentUtils.showToast(requireContext(),requireContext().getText(StringIds.forbidden_message).toString())
                        } else {
                            // Other errors show the raw message from the Resource.
                            Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
                        }

                    }
                    else -> {}
                }

            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_vouchers_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter for each view, so a re-created view starts empty until rewardsState
        // delivers data.
        adapter = VoucherAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.vouchers_history_rec_view).adapter = adapter

        // Observe data
        observeVouchers()

        // Initial load
        viewModel.loadRewards()
    }


}
