/*
 * Shows a three-column grid of podcasts fetched page by page from a URL built from the home data's
 * "podcast_fka" entry plus category, language and page number. onViewCreated sets up the grid, its
 * span lookup and scroll listener, then requests page 1. Each further page is requested by the
 * scroll listener once the last item is fully visible and the server reported more to load. The
 * fields pageNumber, isLoading and podcastListFunka are shared between the request callback and
 * the scroll listener. A first page replaces the list and builds a new adapter, a later page is
 * appended, and full-width ad placeholder rows are inserted into the list.
 */
package com.syreren.planetradiocity.ui.podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.PodcastListAdapter
import com.syreren.planetradiocity.data.model.Podcast
import com.syreren.planetradiocity.data.model.PodcastList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.SpacesItemDecoration
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The category and language given here are used only when strFrom is "filter"; otherwise every
 * request takes them from DataConstant.
 */
class FunKAListFragment(
    context: AppCompatActivity,
    strFrom: String,
    langId: String,
    catId: Int
) : Fragment() {

    var mLayoutMan: GridLayoutManager? = null
    /**
     * The host activity, used as the context for the grid layout manager and the adapter.
     */
    val mContext = context
    var categoryId: Int = catId
    var langageId: String = langId
    var comingFrom: String = strFrom

    /**
     * Next page to request; it is raised only in the success callback, so a failed request is
     * asked for again on the next scroll to the end.
     */
    private var pageNumber = 1
    private var homeResp: Map<String, String>? = null
    private var podcastListFunka: PodcastList? = null
    /**
     * True from subscribe until the request ends or is disposed; the scroll listener checks it so
     * that no second request starts while one is running.
     */
    private var isLoading = false
    private val disposables = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.list_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs first so that the grid layout manager and scroll listener are attached before the
        // first response sets an adapter.
        initRecyclerview()

        if (comingFrom == "filter") {
            serverTask(categoryId, langageId, pageNumber)
        } else {
            serverTask(DataConstant.prodcastCategoryID, DataConstant.prodcastLanguageID, pageNumber)
        }

    }

    override fun onDestroyView() {
        // Disposing here stops callbacks that call requireView() from running after the view is
        // gone, where that call would throw.
        disposables.clear()
        super.onDestroyView()
    }

    private fun serverTask(prodcastCategoryID: Int, prodcastLanguageID: String, pageNumber: Int) {
        // With no connection only a toast is shown, and pageNumber and isLoading stay as they are.
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        } else {

            // Labels map to media URLs, and a repeated label keeps its last URL.
            homeResp = DataConstant.home.home_item.map {
                it.label to it.media_url
            }.toMap()

            // With base B for "podcast_fka", category 5, language "en" and page 2, the URL is
            // "B/5/en/2".
            val url =
                homeResp?.get("podcast_fka") + "/" + prodcastCategoryID + "/" + prodcastLanguageID + "/" + pageNumber

            // Choosing the replace or append branch below uses the field this.pageNumber at
            // response time, not the pageNumber parameter.
            disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url)
                .create(NetworkService::class.java)
                .getPodcastList(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    isLoading = true
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                }
                .doOnTerminate {
                    // doOnTerminate hides the spinner after success or error, while doFinally also
                    // clears isLoading when the request is disposed.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                }
                .doFinally { isLoading = false }
                .subscribe({
                    // Later pages are appended, an empty one included (it adds nothing). A first
                    // page goes to the replace branch below.
                    if (it != null && this.pageNumber > 1) {
                        // Size before appending, so only positions after the old items get new ad
                        // rows.
                        val startListSize = podcastListFunka?.podcast?.size!!
                        podcastListFunka?.loadmore = it.loadmore
                        podcastListFunka?.podcast?.addAll(it.podcast.orEmpty())
                        // Every row gets funPodcast_KEY, including earlier ad placeholder rows.
                        for (i in 0 until podcastListFunka?.podcast?.size!!) {
                            podcastListFunka?.podcast!![i].podcastType =
                                DataConstant.funPodcast_KEY
                        }
                        // The range is fixed when the loop starts, so each insert shifts later
                        // items without extending the loop. With 20 old items and 20 new items, i
                        // runs 21..39 and one ad goes in at 32.
                        for (i in 0 until podcastListFunka?.podcast?.size!!) {
                            if (i > startListSize) {
                                if (i % 16 == 0)
                                    podcastListFunka?.podcast?.add(
                                        i,
                                        Podcast(
                                            0,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            DataConstant.otherPodcast_KEY,
                                            "banner_add",
                                            DataConstant.KEY_ADS
                                        )
                                    )
                            }
                        }

                        // Refreshes the existing adapter rather than building a new one.
                        requireView().findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    } else {
                        // Only reached for page 1 or a null response. A non-empty page replaces
                        // the old list.
                        if (it?.podcast != null && it.podcast?.size!! > 0) {
                            podcastListFunka?.podcast?.clear()
                            podcastListFunka = it
                            if (podcastListFunka?.podcast != null) {
                                // Only lists of more than four items get the first ad at index 3.
                                // The span lookup always makes position 3 full width.
                                if (podcastListFunka?.podcast?.size!! > 4) {
                                    podcastListFunka?.podcast?.add(
                                        3,
                                        Podcast(
                                            0,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            DataConstant.otherPodcast_KEY,
                                            "banner_add",
                                            DataConstant.KEY_ADSFirst
                                        )
                                    )
                                }
                            }
                            for (i in 0 until podcastListFunka?.podcast?.size!!) {
                                podcastListFunka?.podcast!![i].podcastType =
                                    DataConstant.funPodcast_KEY
                            }
                            // Ads go at indexes 16, 32 and so on, among the items that were there
                            // before the loop. With 30 items plus the index-3 ad, i runs 0..30 and
                            // one ad goes in at 16.
                            for (i in 0 until podcastListFunka?.podcast?.size!!) {
                                if (i > 3) {
                                    if (i % 16 == 0)
                                        podcastListFunka?.podcast?.add(
                                            i,
                                            Podcast(
                                                0,
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                DataConstant.otherPodcast_KEY,
                                                "banner_add",
                                                DataConstant.KEY_ADS
                                            )
                                        )
                                }
                            }
                            // Each non-empty first page builds a new adapter and adds another item
                            // decoration.
                            requireView().findViewById<RecyclerView>(R.id.viewList)
                                .apply {
                                    setNestedScrollingEnabled(false)
                                    addItemDecoration(SpacesItemDecoration(20))
                                    adapter =
                                        PodcastListAdapter(
                                            mContext,
                                            podcastListFunka?.podcast!!,
                                            false
                                        )
                                }
                            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                        } else {
                            // An empty first page replaces the list with the response and shows
                            // the no-data text.
                            podcastListFunka?.podcast?.clear()
                            podcastListFunka = it
                            requireView().findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                            requireView().findViewById<TextView>(R.id.tvNoData).text = activity!!.resources?.getString(
                                R.string.no_list_data
                            )
                            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                        }
                    }

                    // Raised after every successful response, including an empty one.
                    this.pageNumber = this.pageNumber + 1
                }, ProviderUtitlity.onErrorPrintStackTrace()))

        }

    }

    private fun initRecyclerview() {

        // Three columns; ad rows span all three through the lookup below.
        mLayoutMan =
            GridLayoutManager(mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.viewList)
            .setLayoutManager(mLayoutMan)
        mLayoutMan?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // An ad row or position 3 fills the whole row, and any other item takes one cell. The
            // lookup indexes podcastListFunka directly, so the list must hold every position the
            // adapter reports.
            override fun getSpanSize(position: Int): Int {
                // Return the span size for the specified position
                return if (position == 3 ||
                    podcastListFunka?.podcast!![position].viewIyemtype == DataConstant.KEY_ADS ||
                    podcastListFunka?.podcast!![position].viewIyemtype == DataConstant.KEY_ADSFirst
                ) 3
                else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.viewList)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // When the first adapter item is the top child, the dashboard background image
                    // is moved by its top divided by 0.6, so a top of -30 gives -50. The host
                    // activity must be ActivityDashboard for the cast to succeed.
                    var gridLayoutManager = recyclerView.layoutManager as GridLayoutManager?
                    val topView = recyclerView.getChildAt(0)
                    if (topView != null) {
                        val pos = recyclerView.getChildAdapterPosition(topView)
                        if (pos == 0) {
                            (activity!! as ActivityDashboard).findViewById<ImageView>(R.id.ivBgHome).translationY =
                                topView.top / 0.6f
                        }

                    }
                    if (gridLayoutManager != null) {
                        val lastFullyVisible =
                            gridLayoutManager.findLastCompletelyVisibleItemPosition()

                        // The next page is requested when the last item is fully visible, the
                        // server reported more to load and no page is loading.
                        if (!isLoading && podcastListFunka?.podcast != null && lastFullyVisible == podcastListFunka?.podcast?.size!! - 1) {
                            // loadmore comes from the latest response and must not be null here.
                            if (podcastListFunka?.loadmore!!) {
                                if (comingFrom == "filter") {
                                    serverTask(categoryId, langageId, pageNumber)
                                } else {
                                    serverTask(
                                        DataConstant.prodcastCategoryID,
                                        DataConstant.prodcastLanguageID,
                                        pageNumber
                                    )
                                }
                            } else {
                                // After only the first page pageNumber is 2, so no toast is shown.
                                // The toast appears once at least two pages have loaded.
                                if (pageNumber > 2)
                                    Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT)
                                        .show()
                            }
                        }
                    }
                }
            })
    }


}
