/*
 * Shows joke studio videos in a three-column grid, fetching them page by page from a remote list
 * endpoint and adding each page as the user scrolls to the end. onViewCreated sets up the grid and
 * requests page 1. The scroll listener requests later pages through the same serverTask.
 * isLoading, loadmore and pageNumber are shared between them to keep one request in flight and to
 * stop after an empty page. Page 1 replaces the list and gets a new adapter, later pages are
 * appended in place, and banner placeholder items are mixed into the list. loadFilterData restarts
 * paging at page 1 for a chosen language.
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
import com.syreren.planetradiocity.adapter.JokeStudioVideoListAdapter
import com.syreren.planetradiocity.data.model.JokeStudioContents
import com.syreren.planetradiocity.data.model.JokekStudioVideoData
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The activity, origin and language id arrive through the constructor; comingFrom equal to
 * "filter" makes requests use langageId, and any other value uses
 * DataConstant.jokeStudioLanguageId.
 */
class JokeStudioVideoFragment(activity: AppCompatActivity, strFrom: String, langId: String) : Fragment() {

    private val mContext  = activity
    /**
     * Cleared once a later page comes back empty, or while a filter reload is pending; while
     * false, reaching the end only shows the last-item toast.
     */
    private var loadmore   = true
    var comingFrom: String = strFrom
    /**
     * Next page to request; starts at 1 and goes up by one after every handled response, including
     * an empty one, but not after an error.
     */
    private var pageNumber: Int = 1
    /**
     * The list the adapter displays, banners included; the span lookup and the paging check read
     * it directly, so its positions must match adapter positions.
     */
    private var jokeStudioVideos: JokekStudioVideoData? = null
    private var homeResp: Map<String, String>? = null
    var viewMain: View? = null
    private var lastVisibleItem = 0
    private var totalItemCount  = 0
    private val visibleThreshold   = 3
    var langageId: String = langId
    var mLayoutMan: GridLayoutManager? = null
    /**
     * True from the moment a request is built until it ends, fails or is disposed; it stops the
     * scroll listener from starting a second request.
     */
    private var isLoading = false
    private val disposables = CompositeDisposable()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMain = inflater.inflate(R.layout.list_layout, container,false)
        return viewMain
    }

    override fun onDestroyView() {
        // Cancels any running request so its callbacks, which call requireView and
        // requireActivity, cannot run after the view is gone; clear rather than dispose keeps the
        // container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerview()
        if (comingFrom == "filter") {
            serverTask(viewMain!!, DataConstant.jokeStudioVideoTypeId,langageId,pageNumber)
        } else {
            serverTask(viewMain!!, DataConstant.jokeStudioVideoTypeId,DataConstant.jokeStudioLanguageId,pageNumber)
        }
    }

    private fun serverTask(view : View?, pagetypeID:Int, pageLanguage:String, pagecount:Int) {
            // Without a connection nothing is requested and isLoading is left unchanged, so the
            // next scroll to the end tries again.
            if (!Utils.isInternetAvailable(requireActivity())) {
                Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            return
        }
            // Reset in doFinally, which unlike doOnTerminate also runs when the subscription is
            // disposed.
            isLoading = true
            // Rebuilt on every call from the home item labels; the JokeStudioVideos entry gives
            // the endpoint, and language, page and type are appended as query parameters.
            homeResp = DataConstant.home.home_item.associate { it.label to it.media_url }
            val url = homeResp!!["JokeStudioVideos"] + "?language_id=" + pageLanguage + "&page=" + pagecount + "&type=" + pagetypeID
            disposables.add(RestHttpApiClient.getClient(DataConstant.home.jokestudio_base_url).create(NetworkService::class.java).getJokeStudioVideoList(url)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .doOnSubscribe {
                   val pb = view?.findViewById<ProgressBar>(R.id.progressBar)
                   pb!!.visibility = View.VISIBLE
               }
               .doOnTerminate {
                   val pb = view?.findViewById<ProgressBar>(R.id.progressBar)
                   pb!!.visibility = View.GONE
               }
               .doFinally { isLoading = false }
               .subscribe ({
                   // Later pages: a non-empty page is appended to the existing list and handled
                   // here, while an empty one falls through to the checks below.
                   if (it?.contents != null && pageNumber > 1) {
                       if (it.contents?.content?.isNotEmpty()!!) {
                           val currentSize = jokeStudioVideos?.contents?.content?.size!!
                           jokeStudioVideos?.contents?.content?.addAll(it.contents?.content as MutableList<JokeStudioContents>)
                           val updateSize = jokeStudioVideos?.contents?.content?.size!!
                           // A banner ad goes on every 16th position
                           for (i in currentSize until updateSize) {
                               // With 20 items shown and 15 arriving, the range is 20 until 35 and
                               // a banner is inserted at 32, pushing the item there down one; the
                               // list ends with 36 entries.
                               if (i % 16 == 0) {
                                   val bannerObj = JokeStudioContents(0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                                   jokeStudioVideos?.contents?.content?.add(i, bannerObj)
                               }
                           }
                           // The inserted count is taken after the banners are added, so it covers
                           // them as well.
                           view?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyItemRangeInserted(currentSize, jokeStudioVideos?.contents?.content!!.size - currentSize)
                           requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                           loadmore = true
                           // Returning here skips the shared increment at the end, so the page
                           // number still moves up by exactly one.
                           pageNumber += 1
                           return@subscribe
                       }
                   }
                   // An empty later page marks the end: paging stops and the current list stays as
                   // it is.
                   if ((it?.contents?.content == null || it.contents?.content!!.isEmpty()) && pageNumber > 1) {
                       requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                       loadmore = false
                       Toast.makeText(requireActivity(), R.string.last_item, Toast.LENGTH_SHORT).show()
                   } else if (it?.contents?.content == null || it.contents?.content!!.isEmpty()) {
                       // Empty first page: the old list is emptied and notified before being
                       // swapped for the response, and the message shown depends on filter mode.
                       jokeStudioVideos?.contents?.content?.clear()
                       jokeStudioVideos = it
                       view?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                       val noDatatView = requireView().findViewById<TextView>(R.id.tvNoData)
                       noDatatView.visibility = View.VISIBLE
                       val cntx = requireActivity()
                       if (comingFrom == "filter") {
                           noDatatView.text = cntx.resources?.getString(R.string.no_content_filter)
                       } else {
                           noDatatView.text = cntx.resources?.getString(R.string.no_list_data)
                       }
                       loadmore = false
                   } else {
                       loadmore = true
                       jokeStudioVideos?.contents?.content?.clear()
                       jokeStudioVideos = it

                       val noDatatView = requireView().findViewById<TextView>(R.id.tvNoData)
                       noDatatView.visibility = View.GONE

                       // With more than four items, a first banner goes at index 3, the slot the
                       // span lookup always widens.
                       if (jokeStudioVideos?.contents?.content != null && jokeStudioVideos?.contents?.content!!.size > 4) {
                           val bannerObjFirst = JokeStudioContents(0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADSFirst)
                           jokeStudioVideos?.contents?.content?.add(3, bannerObjFirst)
                       }
                       // The range end is read once, before any insert, so banners added in the
                       // loop do not extend it; 20 items become 21 after the first banner, and a
                       // second banner lands at 16, giving 22.
                       for (i in 3 until jokeStudioVideos?.contents?.content!!.size) {
                           if (i % 16 == 0) {
                               val bannerObj = JokeStudioContents(0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                               jokeStudioVideos?.contents?.content?.add(i, bannerObj)
                           }
                       }

                       view?.findViewById<RecyclerView>(R.id.viewList)!!.isNestedScrollingEnabled = false
                       // Page 1 always gets a new adapter over the list; later pages reuse it and
                       // only notify the inserted range.
                       view?.findViewById<RecyclerView>(R.id.viewList)!!.adapter = JokeStudioVideoListAdapter(mContext, jokeStudioVideos?.contents?.content!!,false)
                   }
                   pageNumber++
               }, ProviderUtitlity.onErrorPrintStackTrace()))
    }


    private fun initRecyclerview() {
        // Three columns; getSpanSize returns either 1 or the full 3, so a widened item fills a
        // whole row.
        mLayoutMan = GridLayoutManager(mContext, 3)
        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.layoutManager = mLayoutMan
        // Banner rows and position 3 take the full width
        mLayoutMan?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Position 3 is widened whether or not it holds a banner.
                return if (position == 3 ||
                    jokeStudioVideos?.contents?.content!![position].viewIyemtype == DataConstant.KEY_ADS ||
                    jokeStudioVideos?.contents?.content!![position].viewIyemtype == DataConstant.KEY_ADSFirst ) {
                    3
                } else {
                    1
                }
            }
        }


        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager?
                val view = recyclerView.getChildAt(0)
                // While adapter position 0 is the top child, the host activity's background image
                // moves with it at 1/0.6 of its offset: a top of -60 px gives translationY -100.
                // The cast requires the host to be ActivityJokeStudio.
                if (view != null && recyclerView.getChildAdapterPosition(view) == 0) {
                    val parallax = 0.6f
                    val ivJSHomeBg = (requireActivity() as ActivityJokeStudio).findViewById<ImageView>(R.id.ivJSHomeBg)
                    ivJSHomeBg.translationY = (view.top / parallax)
                }
                if (gridLayoutManager != null) {
                    val lastCompletelyVisible = gridLayoutManager.findLastCompletelyVisibleItemPosition()
                    val content = jokeStudioVideos?.contents?.content
                    // The next page is requested once the last list item, banners included, is
                    // fully visible and no page request is in flight.
                    if (content != null && lastCompletelyVisible == content.size - 1 && !isLoading) {
                        // When paging has stopped, the end-of-list toast is shown only once at
                        // least two responses have been handled, that is, with pageNumber above 2.
                        if (loadmore) {
                            if (comingFrom == "filter") {
                                serverTask(viewMain!!, DataConstant.jokeStudioVideoTypeId,langageId,pageNumber)
                            } else {
                                serverTask(viewMain!!, DataConstant.jokeStudioVideoTypeId,DataConstant.jokeStudioLanguageId,pageNumber)
                            }
                        }else{
                            if (pageNumber > 2) {
                                Toast.makeText(requireActivity(), R.string.last_item, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Restarts paging for langId: page 1 is requested with the filter language, and its response
     * replaces the list and adapter as in the first load.
     */
    fun loadFilterData(langId: String) {
        pageNumber = 1
        langageId = langId
        comingFrom = "filter"
        // Clearing here empties the adapter's current items until the first filtered page arrives;
        // clearing loadmore stops scrolling from paging before it does.
        jokeStudioVideos?.contents?.content?.clear()
        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
        loadmore = false
        viewMain?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        serverTask(viewMain!!, DataConstant.jokeStudioVideoTypeId,langageId,pageNumber)
    }
}
