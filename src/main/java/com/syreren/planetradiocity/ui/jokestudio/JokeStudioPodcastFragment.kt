/*
 * Shows a paged three-column grid of joke studio podcast entries loaded from the network, with
 * full-width banner ad rows mixed into the list. onViewCreated first sets up the grid and its
 * scroll listener, then asks serverTask for page 1. serverTask builds the request URL and
 * subscribes off the main thread. Its reply handler appends a page, marks the end, shows an empty
 * message or replaces the whole list. pageNumber, loadmore, isLoading and jokeStudioPodcasts are
 * shared by the reply handler, the scroll listener and loadFilterData, and the span lookup reads
 * the content list.
 */
package com.syreren.planetradiocity.ui.jokestudio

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
import com.syreren.planetradiocity.adapter.JokeStudioPodcastListAdapter
import com.syreren.planetradiocity.data.model.JokeStudioPodcastContents
import com.syreren.planetradiocity.data.model.JokekStudioPodcastData
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The constructor arguments are kept in fields. When comingFrom is "filter", every request uses
 * langageId; otherwise it uses DataConstant.jokeStudioLanguageId.
 */
class JokeStudioPodcastFragment(activity: AppCompatActivity, strFrom: String, langId: String) : Fragment() {

    var viewMain: View? = null
    private val mContext:AppCompatActivity= activity
    var mLayoutMan: GridLayoutManager? = null
    /**
     * Holds the latest first-page reply. Later pages and ad entries are inserted into its content
     * list, which the adapter, the span lookup and the scroll listener all read.
     */
    private var jokeStudioPodcasts: JokekStudioPodcastData? = null
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0
    private val visibleThreshold = 3
    /**
     * The page the next request asks for, starting at 1. Every reply branch increments it, so
     * after page 1 is answered it holds 2.
     */
    private var pageNumber = 1
    /**
     * Turned false by an empty reply and by loadFilterData; while false, reaching the end shows a
     * toast instead of requesting.
     */
    private var loadmore = true
    /**
     * True from the start of a request until doFinally, so scrolling sends at most one request at
     * a time.
     */
    private var isLoading = false
    private val disposables = CompositeDisposable()
    var langageId = langId
    var comingFrom = strFrom
    /**
     * Rebuilt from DataConstant.home on each request, mapping each home item label to its
     * media_url.
     */
    private var homeResp: Map<String, String>? = null




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMain = inflater.inflate(R.layout.list_layout, container, false)
        return viewMain
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager and scroll listener must be installed before the first reply arrives.
        initRecyclerview()

        if(comingFrom =="filter")
        {
            serverTask(viewMain!!,langageId,pageNumber)
        }
        else {
            serverTask(viewMain!!, DataConstant.jokeStudioLanguageId,pageNumber)
        }

        Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_JOKEPODSCREEN)
    }

    override fun onDestroyView() {
        // Clearing the subscriptions keeps pending replies from touching views that are gone.
        disposables.clear()
        super.onDestroyView()
    }

    private fun serverTask(view: View?,pageLanguage: String,pagecount: Int) {
        // Without a network, it only shows a toast and hides the progress bar; isLoading and
        // pageNumber stay unchanged.
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            return
        }
        isLoading = true

        homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
        // With a media URL of U, language "2" and page 3, this gives U?language_id=2&page=3.
        val required_url = ""+homeResp!!["JokeStudioPodCast"]+"?language_id="+pageLanguage+"&page="+pagecount
        val api = RestHttpApiClient.getClient(DataConstant.home.jokestudio_base_url).create(NetworkService::class.java)
        disposables.add(api.getJokeStudioList(required_url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.VISIBLE }
            .doOnTerminate { view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE }
            .doFinally { isLoading = false }
            .subscribe({ data ->

                if (data?.categories != null && pageNumber > 1 && data?.categories?.content!!.isNotEmpty()) {

                    // Appending a later page. With 30 items held and 20 arriving, start is 30 and
                    // n is 50. The loop visits 30 to 49 and inserts ads at 32 and 48.
                    val start: Int = jokeStudioPodcasts!!.categories!!.content!!.size.toInt()

                    jokeStudioPodcasts!!.categories!!.content!!.addAll(data?.categories?.content!!)

                    val n: Int = jokeStudioPodcasts!!.categories!!.content!!.size.toInt()

                    // Insert a banner ad slot at every 16th position of the newly added page
                    for (i in start until n) {
                        // An ad placeholder. Only its item type, KEY_ADS, is used here: it sets
                        // the span lookup to full width.
                        val jsAdsData = JokeStudioPodcastContents(0, "",0,"", "","", "","","banner_add", DataConstant.KEY_ADS)

                        if (i % 16 === 0) {
                            jokeStudioPodcasts!!.categories!!.content!!.add(i, jsAdsData)
                        }
                    }

                    // The count includes the inserted ads: with the example above, 52 - 30 = 22
                    // items.
                    view?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyItemRangeInserted(start, jokeStudioPodcasts?.categories?.content?.size!! - start)

                    loadmore = true
                    this@JokeStudioPodcastFragment.view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

                    pageNumber++

                }
                else if((data?.categories?.content == null || data?.categories?.content!!.isEmpty()) && pageNumber > 1){

                    // An empty page 2 ends paging silently. A later empty page shows the last-item
                    // toast once, because loadmore is then cleared.
                    if (pageNumber != 2 && loadmore) {
                        Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT).show()
                    }

                    loadmore = false
                    this@JokeStudioPodcastFragment.view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

                    pageNumber++
                }
                else if((data?.categories?.content == null || data?.categories?.content!!.isEmpty()) && pageNumber <= 1){
                    // First page empty: the old items are cleared and the reply replaces the data.
                    // The existing adapter is refreshed, and the message depends on whether a
                    // filter is active.
                    loadmore = false
                    jokeStudioPodcasts?.categories?.content?.clear()
                    jokeStudioPodcasts = data

                    view?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()

                    this@JokeStudioPodcastFragment.view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE

                    if(comingFrom == "filter") {
                        this@JokeStudioPodcastFragment.view!!.findViewById<TextView>(R.id.tvNoData).text = activity!!.resources?.getString(R.string.no_content_filter)
                    }
                    else {
                        this@JokeStudioPodcastFragment.view!!.findViewById<TextView>(R.id.tvNoData).text = activity!!.resources?.getString(R.string.no_list_data)
                    }

                    pageNumber++
                } else {

                    // First page with items: the reply replaces the data and gets a new adapter.
                    loadmore = true
                    jokeStudioPodcasts?.categories?.content?.clear()
                    jokeStudioPodcasts = data

                    this@JokeStudioPodcastFragment.view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

                    if(jokeStudioPodcasts!!.categories!!.content != null) {
                        var n: Int = jokeStudioPodcasts!!.categories!!.content!!.size.toInt()
                        // Lists longer than four get a first ad at index 3, which the span lookup
                        // draws full width.
                        if(n > 4) {
                            val jsAdsData = JokeStudioPodcastContents(0, "", 0, "", "", "", "", "", "banner_add", DataConstant.KEY_ADSFirst)
                            jokeStudioPodcasts!!.categories!!.content!!.add(3, jsAdsData)
                        }
                    }

                    var n: Int = jokeStudioPodcasts!!.categories!!.content!!.size.toInt()

                    // Starting at 3 means the first KEY_ADS ad lands at index 16. With 20 items,
                    // the first ad makes 21, and one more ad goes in at 16.
                    for (i in 3..n-1){
                        val jsAdsData = JokeStudioPodcastContents(0, "",0,"", "","", "","","banner_add", DataConstant.KEY_ADS)

                        if (i % 16 === 0) {
                            jokeStudioPodcasts!!.categories!!.content!!.add(i, jsAdsData)
                        }
                    }


                    // A new adapter is built from the content list each time page 1 is loaded.
                    view?.findViewById<RecyclerView>(R.id.viewList)!!.apply {
                        this.setNestedScrollingEnabled(false)
                        adapter = JokeStudioPodcastListAdapter(mContext,jokeStudioPodcasts!!.categories!!.content!!, false)
                    }

                    pageNumber++
                }
            }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    private fun initRecyclerview() {
        // Three spans per row; ordinary items take one span each.
        mLayoutMan = GridLayoutManager(this@JokeStudioPodcastFragment.mContext,3)
        viewMain?.let { it.findViewById<RecyclerView>(R.id.viewList)?.apply { layoutManager = mLayoutMan } }

        // Ad items and the fourth item span the full row
        mLayoutMan?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Position 3 and both ad types take all 3 spans, so items 0 to 2 fill one row and item
            // 3 sits alone. The lookup dereferences jokeStudioPodcasts with !!, so it relies on
            // data being stored before the adapter reports items.
            override fun getSpanSize(position: Int): Int {

                return if (position == 3 || jokeStudioPodcasts!!.categories!!.content!!.get(position).viewIyemtype == DataConstant.KEY_ADS || jokeStudioPodcasts!!.categories!!.content!!.get(position).viewIyemtype == DataConstant.KEY_ADSFirst) { 3
                } else {
                    1
                }
            }
        })

        viewMain?.let {
            it.findViewById<RecyclerView>(R.id.viewList)?.apply {
                this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        // This local shadows the field and is re-read from the RecyclerView on
                        // each scroll.
                        val mLayoutMan = recyclerView.layoutManager as GridLayoutManager?

                        val child = recyclerView.getChildAt(0)

                        if (child != null) {
                            var itemPosition = recyclerView.getChildAdapterPosition(child)

                            // While adapter position 0 is the top child, the host's header image
                            // moves by top / 0.6: a top of -60 gives translationY -100. The cast
                            // needs the host to be ActivityJokeStudio.
                            if (itemPosition === 0) {
                                val imageView: ImageView = (activity!! as ActivityJokeStudio).findViewById(R.id.ivJSHomeBg) as ImageView
                                imageView.translationY = (child.getTop() / 0.6F)
                            }
                        }

                        if (mLayoutMan != null) {
                            // A request fires only when the last list entry, ads included, is
                            // fully visible.
                            val lastViewItem = mLayoutMan.findLastCompletelyVisibleItemPosition()
                            // The next page is requested once the last item is fully visible and
                            // no page request is in flight. loadmore stops requests after an empty page.
                            if (jokeStudioPodcasts?.categories?.content != null && lastViewItem == jokeStudioPodcasts!!.categories!!.content!!.size - 1 && !isLoading) {
                                if(loadmore) {
                                    if(comingFrom =="filter") {
                                        serverTask(viewMain!!, langageId, pageNumber)
                                    }
                                    else {
                                        serverTask(viewMain!!, DataConstant.jokeStudioLanguageId,pageNumber)
                                    }
                                }
                                else{
                                    // pageNumber above 2 means at least one later page has been
                                    // requested, so a list that ended on page 1 shows no toast.
                                    if(pageNumber > 2)
                                    {
                                        Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Switches to another language and reloads from page 1. A first-page reply rebuilds the list
     * and its ads.
     */
    fun loadFilterData(langId: String) {
        // Resetting to page 1 sends the reply through the first-page branches, which rebuild the
        // list and its ads. Clearing loadmore stops scrolling from paging before that reply arrives.
        pageNumber = 1
        langageId = langId
        comingFrom = "filter"
        loadmore = false
        jokeStudioPodcasts?.categories?.content?.clear()
        // The old items are cleared and the adapter is refreshed, so the grid empties while the
        // new request runs.
        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
        viewMain?.let { it.findViewById<ProgressBar>(R.id.progressBar)?.apply { visibility = View.VISIBLE } }
        serverTask(viewMain!!, langageId,pageNumber)
    }

}
