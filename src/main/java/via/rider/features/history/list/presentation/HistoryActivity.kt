/*
 * Shows the rider's paged history of payment events and opens the details screen for a tapped one.
 * onCreate attaches a HistoryAdapter to the recycler, subscribes render to the view model's state
 * and asks for the first page. Each Ready state appends its newItems to the adapter, and a full
 * page of 30 turns on a load-more callback that asks for the next page through the same path. A
 * Ready state carrying details launches the details screen instead. Loading and Error states drive
 * the empty container, its message and the progress overlay.
 */
package via.rider.features.history.list.presentation

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.graphics.Insets
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import hinwech.neumunster.R
import javax.inject.Inject
import via.rider.databinding.HistoryActivityBinding
import via.rider.features.history.GetHistoryEventLogoInfoUseCase
import via.rider.features.history.details.RideHistoryDetailsActivity
import via.rider.features.history.list.adapter.HistoryAdapter
import via.rider.features.history.list.adapter.HistoryItemListener
import via.rider.features.history.list.domain.RideHistoryPaymentEntity
import via.rider.features.history.list.presentation.RideHistoryListState.RideHistoryListStateError
import via.rider.features.history.list.presentation.RideHistoryListState.RideHistoryListStateLoaded
import via.rider.features.history.list.presentation.RideHistoryListState.RideHistoryListStateReady
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ConnectivityUtils

@AndroidEntryPoint
internal class HistoryActivity : HistoryActivityBase(), HistoryItemListener {

    /**
     * Hilt fills this during super.onCreate, so the adapter can be built only after that call.
     */
    @Inject
    lateinit var getHistoryEventLogoInfoUseCase: GetHistoryEventLogoInfoUseCase

    private val viewModel by viewModels<HistoryListViewModel>()
    /**
     * Stays null until the first full page arrives, then holds the one callback given to the
     * adapter.
     */
    private var loadMoreAction: HistoryAdapter.LoadMoreCallback? = null
    private lateinit var mAdapter: HistoryAdapter

    /**
     * The content view comes from the view binding set in onCreate, not from this resource.
     */
    override fun getLayoutRes(): Int = 0

    private lateinit var mHistoryActivityBinding: HistoryActivityBinding

    /**
     * True when the last page was full, and read by loadMore to decide whether to fetch again.
     */
    private var hasMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHistoryActivityBinding = HistoryActivityBinding.inflate(layoutInflater)
        setContentView(mHistoryActivityBinding.root)
        setupToolbar()
        val recyclerView: RecyclerView = mHistoryActivityBinding.historyRecyclerView
        with(recyclerView) {
            setHasFixedSize(true)
            mAdapter = HistoryAdapter(mutableListOf(), this@HistoryActivity, getHistoryEventLogoInfoUseCase)
            this.adapter = mAdapter
        }

        // LiveData hands over its current value at once: the initial Ready state has no items, so
        // the empty view shows until loadRideHistoryList posts Loaded.
        viewModel.state.observe(this, ::render)
        viewModel.loadRideHistoryList()
    }

    /**
     * The top inset pads the toolbar and the bottom inset pads the root, so the last rows sit
     * above the navigation bar.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
        toolbar.setPadding(0, windowInsets.top, 0, 0)
        mHistoryActivityBinding.root.setPadding(0, 0, 0, windowInsets.bottom)
    }

    override fun getNavigationIconRes(): Int = R.drawable.ic_back_arrow

    override fun getToolbarId(): Int = R.id.toolbar

    override fun getToolbarTitleKey(): String = "via.rider.repository.HISTORY_TOOLBAR_TITLE"

    override fun onPaymentEventClicked(paymentEvent: RideHistoryPaymentEntity?) {
        // The overlay stays up until a Ready state with details or an Error state arrives, and
        // both of those hide it.
        setProgressVisible(true)
        viewModel.getRideHistoryDetails(paymentEvent)
    }

    private fun render(state: RideHistoryListState?) {
        if (state == null) {
            return
        }
        when (state) {
            is RideHistoryListStateLoaded -> {
                // Loaded means a page request is under way. setEmptyVisible writes its own message
                // first, and the loading text set next replaces it.
                setEmptyVisible(state.aggregatedItems.isEmpty())
                showMessage(getResources().getString(R.string.history_loading))
            }

            is RideHistoryListStateReady -> renderLoaded(state)
            is RideHistoryListStateError -> {
                setEmptyVisible(true)
                // A non-empty message, such as the retry text from a failed details fetch, is
                // shown as is. An empty one, from a failed list fetch, becomes the welcome or
                // no-internet text, depending on connectivity when the error was posted.
                if (state.errorMessage.isNotEmpty()) {
                    showMessage(state.errorMessage)
                } else {
                    val message =
                        getResources().getString(
                            if (state.isConnected) {
                                R.string.history_empty_welcome
                            } else {
                                R.string.history_no_internet_error
                            },
                        )
                    showMessage(message)
                }
                setProgressVisible(false)
            }
        }
    }

    private fun renderLoaded(state: RideHistoryListStateReady) {
        setProgressVisible(false)
        // A details state opens the details screen over the list and hides the empty container.
        state.rideHistoryDetailsEntity?.let {
            mHistoryActivityBinding.historyEmptyContainer.visibility = View.GONE
            RideHistoryDetailsActivity.start(
                this@HistoryActivity,
                it.paymentEvent,
                it.rideHistoryDetails,
                false,
            )
            // A details state carries no page, so the rows and paging stay as they are.
            return
        }

        val resultItems: List<RideHistoryPaymentEntity> = state.newItems

        // The first render of the initial state lands here: no new items and no rows. A later
        // empty page, when rows exist, falls through so the adapter's loading indicator is
        // cleared.
        if (resultItems.isEmpty() && mAdapter.getItemCount() == 0) {
            setEmptyVisible(true)
            return
        }

        mAdapter.addItems(resultItems)
        // 30 is the page size the view model requests. A page of 30 means more may exist, and a
        // page of 12 is the last.
        if (resultItems.isNotEmpty() && resultItems.size >= 30) {
            hasMore = true
            registerLoadMore()
        } else {
            hasMore = false
        }
        // Visibility follows the adapter's total row count, not the size of this page.
        setEmptyVisible(mHistoryActivityBinding.historyRecyclerView.adapter!!.itemCount == 0)
        setProgressVisible(false)
        mAdapter.setLoading(false)
    }

    /*
     * We always set some message, even if the layout itself is not visible.
     */
    private fun showMessage(text: String) {
        mHistoryActivityBinding.emptyMessage.text = text
        // With a screen reader on, the same text is also announced half a second later on the main
        // thread.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            ActivityUtil.scheduleOnMainThread({ mHistoryActivityBinding.emptyMessage.announceForAccessibility(text) }, 500)
        }
    }

    private fun registerLoadMore() {
        // The callback is made and handed to the adapter once, and later full pages reuse it.
        if (loadMoreAction == null) {
            loadMoreAction =
                HistoryAdapter.LoadMoreCallback {
                    loadMore()
                }
            mAdapter.setLoadMoreCallback(loadMoreAction)
        }
    }

    private fun loadMore() {
        logger.debug("load more")
        // After a short page no request is made, and only the adapter's loading indicator is
        // cleared.
        if (hasMore) {
            viewModel.loadRideHistoryList()
            return
        }
        mAdapter.setLoading(false)
    }

    private fun setEmptyVisible(show: Boolean) {
        mHistoryActivityBinding.historyRecyclerView.visibility =
            if (show) {
                View.GONE
            } else {
                View.VISIBLE
            }
        mHistoryActivityBinding.historyEmptyContainer.visibility =
            if (show) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The listener is replaced on each call. A tap retries only in the Error state, showing
        // the loading text and requesting the page at the stored cursor again.
        mHistoryActivityBinding.historyEmptyContainer.setOnClickListener {
            if (viewModel.state.value is RideHistoryListStateError) {
                val loadingMessage = resources.getString(R.string.history_loading)
                showMessage(loadingMessage)
                viewModel.loadRideHistoryList()
            }
        }
        // This is the default text for the empty view, and render overrides it for Loaded and
        // Error states.
        showMessage(getString(if (ConnectivityUtils.isConnected(this)) R.string.history_empty_welcome else R.string.history_no_internet_error))
    }

    private fun setProgressVisible(show: Boolean) {
        mHistoryActivityBinding.progressLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {

        private val logger = ViaLogger.getLogger(HistoryActivity::class.java)
    }
}
