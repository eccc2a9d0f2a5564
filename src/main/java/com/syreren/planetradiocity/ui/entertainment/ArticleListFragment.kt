/*
 * Shows a paged two-column grid of entertainment articles with banner-ad rows mixed in, fetching
 * each page through Retrofit and RxJava. onViewCreated sets up the RecyclerView and requests the
 * first page, and the scroll listener requests each later page with the current pageNumber once
 * the last row is fully visible. serverTask builds the request path from the home item labelled
 * "entertainment", runs the call on the io scheduler and handles the result on the main thread. A
 * first page replaces the list and attaches a new EntertainmentAdapter; a later page is appended
 * to entertainmentlist and the adapter is notified. pageNumber, isLoading and entertainmentlist
 * are shared by the response handler, the span lookup and the scroll listener.
 */
package com.syreren.planetradiocity.ui.entertainment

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
import com.syreren.planetradiocity.adapter.EntertainmentAdapter
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.EntertainmentList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * comingFrom equal to "filter" makes every request use categoryId and langageId; any other value uses
 * the DataConstant entertainment category and language.
 */
class ArticleListFragment(
    private val mContext: AppCompatActivity,
    comingFrom: String,
    langageId: String,
    categoryId: Int
) : Fragment() {

    /***************************************************************************************************************************************************************************/
    /*********************************************************************************Variables*********************************************************************************/
    /***************************************************************************************************************************************************************************/
    private var pageNumber = 1
    /**
     * Set true just before a request starts and back to false in doFinally, so the scroll listener
     * never starts a second page while one is in flight.
     */
    private var isLoading = false
    /**
     * Holds every page subscription; cleared in onDestroyView so that no response handler runs
     * against a destroyed view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Maps each home item's label to its media_url; if two items share a label, toMap keeps the
     * later one. The "entertainment" entry is the path prefix for every request.
     */
    private lateinit var homeResp: Map<String, String>
    /**
     * The rows the grid shows, ads included; null until a first page arrives. The span lookup and
     * the scroll listener read it directly, and it is only changed in the main-thread response
     * handler.
     */
    private var entertainmentlist: EntertainmentList? = null
    var mLayoutMan: GridLayoutManager? = null
    var categoryId = 0
    var langageId = ""
    var comingFrom = ""

    /***************************************************************************************************************************************************************************/
    /*********************************************************************************Override**********************************************************************************/
    /***************************************************************************************************************************************************************************/

    init {
        // Copies the constructor arguments into the public properties, which onViewCreated and the
        // scroll listener read to choose between filtered and default requests.
        this.comingFrom = comingFrom
        this.langageId = langageId
        this.categoryId = categoryId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must hold viewList, progressBar and tvNoData, since the other
        // methods look them up by id.
        return inflater.inflate(R.layout.list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here before the first request; serverTask rebuilds it on every call, so each page
        // uses the current DataConstant.home items.
        homeResp =
            DataConstant.home.home_item.map { it.label to it.media_url }.toMap() //data store in variable
        // Must run before serverTask so that the layout manager, span lookup and scroll listener
        // exist when the first page arrives.
        initRecyclerview()

        // The first request always asks for page 1, since pageNumber only grows after a response.
        if (comingFrom == "filter") {
            serverTask(categoryId, langageId, pageNumber)
        } else {
            serverTask(
                DataConstant.entertainmentCategoryID,
                DataConstant.entertainmentLanguageID,
                pageNumber
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the pending request but keeps the container usable, so a recreated view
        // can add new requests.
        disposables.clear()
    }

    /***************************************************************************************************************************************************************************/
    /*********************************************************************************RetroFit**********************************************************************************/
    /***************************************************************************************************************************************************************************/

    private fun serverTask(pageCategory: Int, pageLanguage: String, pagecount: Int) {

        // With no connection a toast is shown and nothing is requested, leaving isLoading false
        // and pageNumber unchanged, so the next qualifying scroll asks for the same page again.
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        homeResp =
            DataConstant.home.home_item.map { it.label to it.media_url }.toMap() //data store in variable

        // The path is prefix/category/language/page; with prefix "p", category 5, language "en"
        // and page 3 it is "p/5/en/3", sent through a client built for DataConstant.home.base_url.
        val url =
            (homeResp?.get("entertainment") + "/" + pageCategory + "/" + pageLanguage + "/" + pagecount)

        isLoading = true
        disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url)
            .create(NetworkService::class.java)
            .getEntertainment(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The progress bar is shown on subscription and hidden by doOnTerminate on both
                // success and error; doFinally then clears isLoading whether the stream ended,
                // failed or was disposed.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
            .doOnTerminate {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
            .doFinally { isLoading = false }
            .subscribe({

                // This append path takes every response from the second request onward; an empty
                // or missing list appends nothing and keeps what is shown.
                if (it != null && pageNumber > 1) {
                    // Each appended page's loadmore flag replaces the old one, so the scroll
                    // listener stops requesting once a page reports no more.
                    entertainmentlist?.loadmore = it.loadmore
                    // previousSize marks where the new items begin, so the ad check below only
                    // looks at new positions.
                    val previousSize = entertainmentlist?.entertainment?.size!!
                    entertainmentlist?.entertainment?.addAll(it.entertainment.orEmpty())
                    val count=entertainmentlist?.entertainment?.size!!
                    // Every position, old and new, gets entertainType set to the article key;
                    // count is read once after addAll, so rows pushed down by an insert here can
                    // fall past the loop's end. With 23 rows shown and 20 added, count is 43, i
                    // runs 23 to 42, and only i = 33 is a multiple of 11, so one ad goes in at
                    // index 34.
                    for (i in 0 until count) {
                        entertainmentlist?.entertainment!![i].entertainType =DataConstant.KEY_ENTERTAINMENTARTICLE
                        if(i>=previousSize) {
                            if ((i % 11) == 0) {
                                val ads =
                                    Entertainment(0, "", "", "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                                entertainmentlist?.entertainment?.add(i + 1, ads)
                            }
                        }
                    }

                    // Redraws every row after the insertions rather than notifying a range.
                    requireView().findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

                } else if ((it?.entertainment?.size ?: 0) > 0) {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    entertainmentlist?.entertainment?.clear()
                    // The response object itself becomes the shown list, so later pages are added
                    // into it in place.
                    entertainmentlist = it
                    // The first-page ad at index 1 is added only when more than two items came
                    // back; with the span lookup, index 0 and this ad each take a full row.
                    if ((entertainmentlist!!.entertainment?.size ?: 0) > 2) {
                        val ads = Entertainment(0, "", "", "", "", "", "", "", "", "", DataConstant.KEY_ENTERTAINMENTARTICLE, "banner_add", DataConstant.KEY_ADSFirst)
                        entertainmentlist?.entertainment?.add(1, ads)
                    }

                    // The bound is read once, after the index-1 ad, and each insert happens at the
                    // visited index. For 20 items the list becomes 21 rows, ads go in at i = 10
                    // and i = 20, and the result is article, first ad, eight articles, ad, nine
                    // articles, ad, two articles: 23 rows.
                    for (i in 0 until entertainmentlist?.entertainment?.size!!) {
                        entertainmentlist?.entertainment!![i].entertainType =DataConstant.KEY_ENTERTAINMENTARTICLE
                        if (i > 2) {
                            if ((i % 10) == 0) {
                                val ads = Entertainment(0, "", "", "", "", "", "", "", "", "", DataConstant.KEY_ENTERTAINMENTARTICLE, "banner_add", DataConstant.KEY_ADS)
                                entertainmentlist?.entertainment?.add(i, ads)
                            }
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.viewList).isNestedScrollingEnabled =
                        false
                    // A new EntertainmentAdapter is attached for each first page; later pages only
                    // notify the adapter set here.
                    requireView().findViewById<RecyclerView>(R.id.viewList).adapter =
                        EntertainmentAdapter(
                            mContext,
                            entertainmentlist?.entertainment!!,
                            false
                        )
                } else {
                    // An empty or null first page clears what was shown and shows the no-data
                    // text, with wording that depends on whether the list came from a filter.
                    entertainmentlist?.entertainment?.clear()
                    // A null response leaves entertainmentlist null, so the scroll listener's null
                    // check skips paging until another first page arrives.
                    entertainmentlist = it
                    requireView().findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    if (comingFrom == "filter") {
                        requireView().findViewById<TextView>(R.id.tvNoData).text =
                            requireActivity().resources?.getString(R.string.no_content_filter)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvNoData).text =
                            requireActivity().resources?.getString(R.string.no_list_data)
                    }
                }
                // Advances after every successful response, even an empty one; an error leaves it
                // unchanged, so the same page is asked for next time.
                pageNumber += 1
            }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    /***************************************************************************************************************************************************************************/
    /********************************************************************************OtherFuntions******************************************************************************/
    /***************************************************************************************************************************************************************************/

    private fun initRecyclerview() {
        // Called from onViewCreated, after the view exists, since viewList is looked up through
        // requireView.
        mLayoutMan = GridLayoutManager(mContext, 2)
        requireView().findViewById<RecyclerView>(R.id.viewList).layoutManager = mLayoutMan
        requireView().findViewById<RecyclerView>(R.id.viewList).isNestedScrollingEnabled = false
        // Positions 0 and 1 and any row whose viewIyemtype is KEY_ADS or KEY_ADSFirst get span 2
        // and fill the row; all others get span 1, so articles sit two to a line.
        mLayoutMan?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0 || position == 1 || entertainmentlist?.entertainment!![position].viewIyemtype == DataConstant.KEY_ADS
                    ||entertainmentlist?.entertainment!![position].viewIyemtype == DataConstant.KEY_ADSFirst )
                    2
                else
                    1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.viewList)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val mLayoutMan: GridLayoutManager? = recyclerView.layoutManager as GridLayoutManager?
                val childAt: View? = recyclerView.getChildAt(0)

                // While adapter position 0 is the top child, the dashboard background image
                // follows it at a faster rate: a top of -60 gives a translationY of -60 / 0.6 =
                // -100.
                if (childAt != null && recyclerView.getChildAdapterPosition(childAt) == 0) {
                    (requireActivity() as? ActivityDashboard)?.findViewById<ImageView>(R.id.ivBgHome)?.translationY = childAt.top / 0.6F
                }
                if (mLayoutMan != null) {
                    // Index of the last fully visible row, compared below with the list's last
                    // index to detect the end of the grid.
                    val i = mLayoutMan.findLastCompletelyVisibleItemPosition()
                    if (entertainmentlist != null && entertainmentlist?.entertainment != null) {
                        // The next page is requested once the last item is fully visible, no request
                        // is in flight and the previous response said loadmore.
                        if (!isLoading && (i) == (entertainmentlist?.entertainment!!.size - 1)) {
                            // loadmore from the latest response decides; when it is false, the
                            // last-item toast shows only once pageNumber is above 2, that is after
                            // at least two responses, so a single short first page shows no toast.
                            if (entertainmentlist?.loadmore!!)
                                if (comingFrom == "filter") {

                                    serverTask(categoryId, langageId, pageNumber)
                                } else {
                                    serverTask(
                                        DataConstant.entertainmentCategoryID,
                                        DataConstant.entertainmentLanguageID,
                                        pageNumber
                                    )
                                }
                            else {
                                if (pageNumber > 2) {
                                    Toast.makeText(
                                        requireActivity(),
                                        R.string.last_item,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                }
            }
        })

    }
    /***************************************************************************************************************************************************************************/
    /********************************************************************************************END**************************************************************************/
    /***************************************************************************************************************************************************************************/
}
