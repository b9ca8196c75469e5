/*
 * Shows posts from coinDeskClient in a spaced vertical list, and tapping a post opens it through
 * navigator.goToWebViewGoogleAmp. onViewCreated binds the views, sets up the list and starts a
 * load, and a swipe repeats that load. Each successful load replaces the whole list, and nothing
 * is cached locally. The spinner is cleared on success, error or completion, so it stops whichever
 * way the request ends.
 */
package com.jalnero.wallet.ui.currencies

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.jalnero.wallet.R
import com.jalnero.wallet.domain.http.coinmarketcap.CoinDeskClient
import com.jalnero.wallet.ui.base.BaseFragment
import com.jalnero.wallet.ui.common.recyclerview.SpacesItemDecoration
import com.jalnero.wallet.ui.posts.adapter.PostAdapter
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class PostsFragment : BaseFragment() {

    @Inject
    lateinit var adapter: PostAdapter

    @Inject
    lateinit var coinDeskClient: CoinDeskClient

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.swipe_to_refresh)
    lateinit var swipeToRefresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must fill adapter and coinDeskClient before onViewCreated uses them.
        component?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)

        // The spinner is turned on explicitly here and turned off again by every callback in
        // loadData.
        swipeToRefresh.setOnRefreshListener {
            swipeToRefresh.isRefreshing = true
            loadData()
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacesItemDecoration(-1, 12, -1, -1, -1, -1, -1, -1))

        adapter.listener = PostAdapter.PostAdapterListener(Consumer {
            navigator.goToWebViewGoogleAmp(it)
        })

        loadData()
    }

    private fun loadData() {
        // The subscription is kept in the disposables container from BaseFragment, next to any
        // others the fragment holds.
        disposables.add(coinDeskClient.getPosts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Clears first, so after a successful load the list holds exactly the fetched
                    // posts with none from earlier loads.
                    adapter.objects.clear()
                    adapter.objects.addAll(it)
                    adapter.notifyDataSetChanged()
                    swipeToRefresh.isRefreshing = false
                }, Consumer {
                    Logger.d("Error: " + it.message)
                    // On error the previously shown posts remain on screen unchanged.
                    swipeToRefresh.isRefreshing = false
                }, Action {
                    swipeToRefresh.isRefreshing = false
                }))
    }

    companion object {
        fun newInstance(): PostsFragment {
            return PostsFragment()
        }
    }
}
