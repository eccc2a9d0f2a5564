/*
 * Shows a three-column grid of podcasts that loads page by page from the server and mixes
 * full-width banner entries into the list. After the view is created, initRecyclerview attaches
 * the grid layout and a scroll listener, and then serverTask requests page 1. The server response
 * becomes podcastList, which the adapter, the span lookup and the scroll listener all read. Later
 * pages are appended to that same list when the last item is fully visible. pageNumber and
 * isLoading decide which page comes next and stop overlapping requests.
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The activity, source tag, language and category come in through the constructor and are kept in
 * fields; nothing here reads fragment arguments.
 */
class PodcastListFragment(activity: AppCompatActivity, strFrom: String, langId: String, catId: Int) : Fragment() {
    /**
     * When this equals "filter", requests use categoryId and langageId; otherwise they use the
     * shared DataConstant podcast category and language.
     */
    var comingFrom = strFrom
    var categoryId = catId
    private val mContext: AppCompatActivity = activity
    /**
     * Null until the first response. Its podcast list is the same object the adapter is given, so
     * pages appended to it appear once the adapter is notified.
     */
    private var podcastList: PodcastList? = null
    var viewMain: View? = null
    private var lastVisibleItem = 0
    /**
     * Set to true after a request starts and reset in doFinally, so the scroll listener asks for
     * at most one page at a time.
     */
    private var isLoading = false
    private val visibleThreshold = 3
    /**
     * The page sent in the next request. It starts at 1 and goes up by one after each successful
     * response.
     */
    private var pageNumber = 1
    var langageId = langId
        get() = field
        set(value) {
            field = value
        }
    /**
     * Rebuilt on every request from the home items, mapping each label to its media URL; if a
     * label appears twice, the later entry wins.
     */
    private var homeResp: Map<String, String>? = null
    var mLayoutMan: GridLayoutManager? = null
    /**
     * Holds each request's subscription so all of them can be dropped together when the view goes
     * away.
     */
    private val disposables = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because serverTask and initRecyclerview look up their child views
        // through it.
        viewMain = inflater.inflate(R.layout.list_layout, container, false)

        return viewMain
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager, span lookup and scroll listener are attached before the first
        // request, so they are in place when the adapter is set.
        initRecyclerview()
        if (comingFrom == "filter") {
            serverTask(viewMain!!, categoryId, langageId, pageNumber)
        } else {
            serverTask(
                viewMain!!,
                DataConstant.prodcastCategoryID,
                DataConstant.prodcastLanguageID,
                pageNumber
            )
        }
    }

    override fun onDestroyView() {
        // Clearing the subscriptions stops late responses from touching views that no longer
        // exist.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Builds the page URL, then fetches on the io scheduler and handles the result on the main
     * thread. pageNumber greater than 1 with a non-null response appends to the list; every other
     * case replaces it.
     */
    private fun serverTask(viewMain: View, pageCategory: Int, pageLanguage: String, pagecount: Int) {
        homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
        // For example, a category of 5, a language of "en" and page 2 give the podcast URL
        // followed by "/5/en/2".
        var strServerurl = homeResp!!["podcast"] + "/" + pageCategory + "/" + pageLanguage + "/" + pagecount
        disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url)
            .create(NetworkService::class.java)
            .getPodcastList(strServerurl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The progress bar is shown when the request is subscribed and hidden when it
                // completes or fails.
                val loadProgress = viewMain.findViewById<ProgressBar>(R.id.progressBar)
                loadProgress.visibility = View.VISIBLE

            }
            .doOnTerminate {
                val loadProgress = viewMain.findViewById<ProgressBar>(R.id.progressBar)
                loadProgress.visibility = View.GONE


            }
            .doFinally { isLoading = false }
            .subscribe(
                { response ->
                    if (response != null && pageNumber > 1) {
                        // Next page: append items (none for an empty page) and place a banner every 16 positions after the previous end
                        var intPrevList = podcastList!!.podcast.size
                        // The loadmore flag from the newest page decides whether scrolling to the
                        // end asks for another page.
                        podcastList?.loadmore = response!!.loadmore
                        // A page whose podcast list is null adds nothing.
                        podcastList?.podcast?.addAll(response!!.podcast.orEmpty())
                        // Sets the type on every entry, including entries and banners from earlier
                        // pages.
                        for (i in 0..podcastList!!.podcast.size-1) {
                            podcastList!!.podcast[i].podcastType = DataConstant.otherPodcast_KEY
                        }
                        var intpodcastSize = podcastList!!.podcast.size
                        // Example: 22 entries before, and 20 are added to make 42. Only index 32
                        // is above 22 and a multiple of 16, so a banner goes in there. The loop
                        // bound stays at the size it had before that insert.
                        for (intItem in 0..intpodcastSize-1){
                            if (intItem>intPrevList&&intItem%16==0){
                                var podcast=Podcast(0, "", "", "", "", "", "", "", DataConstant.otherPodcast_KEY, "banner_add", DataConstant.KEY_ADS)
                                podcastList?.podcast?.add(intItem,podcast)
                            }
                        }
                        val recyclerView =
                            viewMain.findViewById<RecyclerView>(R.id.viewList)
                        // The adapter already holds this list, so notifying it is enough; no new
                        // adapter is created on later pages.
                        recyclerView?.adapter?.notifyDataSetChanged()
                        val tvNoDate = requireView().findViewById<TextView>(R.id.tvNoData)
                        tvNoDate.visibility = View.GONE

                    } else {
                        // The first page, or a null response, comes here. Only a page with at
                        // least one podcast builds the grid.
                        if (response != null && response!!.podcast.size > 0) {

                            podcastList?.podcast?.clear()
                            podcastList = response

                            if (podcastList != null) {

                                // With more than four entries, the first-banner entry goes in at
                                // index 3. Twenty entries become 21.
                                if (podcastList!!.podcast.size>4){
                                    var podcast=Podcast(0, "", "", "", "", "", "", "", DataConstant.otherPodcast_KEY, "banner_add", DataConstant.KEY_ADSFirst)
                                    podcastList?.podcast?.add(3,podcast)
                                }
                                for (i in 0..podcastList!!.podcast.size-1) {
                                    podcastList!!.podcast[i].podcastType = DataConstant.otherPodcast_KEY
                                }
                                var intpodcastSize = podcastList!!.podcast.size
                                // Continuing the example: of indices 0 to 20, only 16 is above 3
                                // and a multiple of 16. So banners end up at 3 and 16, and the
                                // list has 22 entries.
                                for (intItem in 0..intpodcastSize-1){
                                    if (intItem>3&&intItem%16==0){
                                        var podcast=Podcast(0, "", "", "", "", "", "", "", DataConstant.otherPodcast_KEY, "banner_add", DataConstant.KEY_ADS)
                                        podcastList?.podcast?.add(intItem,podcast)
                                    }
                                }
                                val recyclerView =
                                    viewMain.findViewById<RecyclerView>(R.id.viewList)
                                recyclerView.isNestedScrollingEnabled = false
                                viewMain.findViewById<RecyclerView>(R.id.viewList)!!.addItemDecoration(
                                    SpacesItemDecoration(20)
                                )
                                // The adapter gets podcastList's own list, so the append path can
                                // change it in place later.
                                viewMain.findViewById<RecyclerView>(R.id.viewList)!!.adapter =
                                    PodcastListAdapter(mContext, podcastList!!.podcast,false)

                                val tvNoDate = requireView().findViewById<TextView>(R.id.tvNoData)
                                tvNoDate.visibility = View.GONE
                                // Moves on to page 2; the early return skips the shared increment
                                // at the end so the page is not counted twice.
                                pageNumber++
                                return@subscribe
                            }
                        }
                        // A null or empty first page replaces the list, so podcastList may become
                        // null, and the no-data text is shown.
                        podcastList?.podcast?.clear()
                        podcastList = response
                        val recyclerView = requireView().findViewById<RecyclerView>(R.id.viewList)
                        recyclerView?.adapter?.notifyDataSetChanged()

                        val tvNoDate = requireView().findViewById<TextView>(R.id.tvNoData)
                        tvNoDate.visibility = View.VISIBLE
                        // The no-data message depends on whether the list came from a filter.
                        if (comingFrom == "filter") {
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                activity!!.resources?.getString(R.string.no_content_filter)
                        } else {
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                activity!!.resources?.getString(R.string.no_list_data)
                        }
                    }
                    // Also reached after an empty page or a null response, so the next request
                    // asks for the following page number.
                    pageNumber++
                }, ProviderUtitlity.onErrorPrintStackTrace()
            ))
    }


    private fun initRecyclerview() {


        // Three columns; a span size of 3 makes an entry fill a whole row.
        mLayoutMan=GridLayoutManager(mContext,3)
            viewMain?.findViewById<RecyclerView>(R.id.viewList)?.layoutManager =mLayoutMan
            mLayoutMan!!.spanSizeLookup=object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Banner rows take the full width of the grid
                var spaceSize = 1
                // Position 3 always fills a full row, whether or not it holds the first banner.
                // Other rows fill the width only when they are ad entries. This reads podcastList,
                // so it must match what the adapter shows.
                if (position==3){
                    spaceSize=3
                }else if (podcastList!!.podcast[position].viewIyemtype==DataConstant.KEY_ADS||podcastList!!.podcast[position].viewIyemtype==DataConstant.KEY_ADSFirst){
                    spaceSize=3
                }
                return spaceSize
            }

        }


        // Does two jobs on every scroll: moves the dashboard background image and decides when to
        // load the next page.
        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val gridLayountManager = recyclerView.layoutManager as GridLayoutManager?
                val view = recyclerView.getChildAt(0)
                // Runs only while adapter position 0 is the first child on screen. A top of -30
                // moves the background by -50, so it moves faster than the list.
                if (view != null && recyclerView.getChildAdapterPosition(view) == 0) {
                    (activity!! as ActivityDashboard).findViewById<ImageView>(R.id.ivBgHome)
                        .translationY = view.top / 0.6f
                }

                if (gridLayountManager != null) {
                    var lastCompletelyVisibleItemPosition =
                        gridLayountManager.findLastCompletelyVisibleItemPosition()
                    // The next page is requested only when the last item is fully visible, no page
                    // is loading and the server said loadmore. A null loadmore throws here.
                    if (!isLoading && podcastList != null && lastCompletelyVisibleItemPosition == podcastList!!.podcast.size-1) {
                        if (podcastList!!.loadmore!!) {
                            if (comingFrom == "filter")
                                serverTask(viewMain!!, categoryId, langageId, pageNumber)
                            else
                                serverTask(
                                    viewMain!!,
                                    DataConstant.prodcastCategoryID,
                                    DataConstant.prodcastLanguageID,
                                    pageNumber
                                )
                            // Set after serverTask subscribes, so the flag is true until that
                            // request's doFinally clears it.
                            isLoading = true
                        } else {
                            // The toast shows only after at least two pages have loaded, so a
                            // single short list gives no end-of-list message.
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
