/*
 * Shows entertainment photos in a two-column grid, loaded one page at a time, with banner entries
 * placed among them. onViewCreated sets up the grid and requests page 1. The scroll listener asks
 * for the next page when the last item is fully visible. Each response either replaces the backing
 * list (first page) or appends to it, with banners inserted as it is built. entertainmentlist is
 * shared by the response handler, the span lookup and the scroll listener, while isLoading and
 * pageNumber decide when and which page is requested.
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

class PhotoListFragment(val mContext:AppCompatActivity):Fragment() {
    /**
     * Null until the first successful response. Its entertainment list is what the adapter is
     * built over and what getSpanSize and the scroll check index into.
     */
    private var entertainmentlist:EntertainmentList?=null
    /**
     * Next page to request. It advances once per handled successful response, so after an error
     * the same page is requested again.
     */
    private var pageNumber = 1
    /**
     * Set before subscribing and cleared in doFinally, so scroll events arriving while a page is
     * in flight start no second request.
     */
    private var isLoading = false
    private val disposables = CompositeDisposable()
    private var homeResp : Map<String, String> ?= null
    var mLayoutMan: GridLayoutManager? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Maps each home item's label to its media_url. With duplicate labels, toMap keeps the
        // last one.
        homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
        initRecyclerview()
        serverTask(DataConstant.entertainmentCategoryID, DataConstant.entertainmentLanguageID, pageNumber)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the running request so its callbacks, which call requireView, do not run
        // without a view, and it leaves the container usable.
        disposables.clear()
    }

    private fun serverTask(pageCategory:Int, pageLanguage:String, pagecount:Int){
        // When offline, isLoading is never set, so the next scroll to the end tries again.
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
        // Builds the path from the media_url stored under "entertainment_photos", e.g. that base
        // followed by /3/en/2 for category 3, language "en", page 2.
        val EntListURL = "${homeResp?.get("entertainment_photos")}/${pageCategory}/${pageLanguage}/${pagecount}"
        isLoading = true
        // Work runs on the io scheduler and results arrive on the main thread, so the callbacks
        // below may touch views.
        disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url)
            .create(NetworkService::class.java).getEntertainment(EntListURL)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
            .doOnTerminate {
                // doOnTerminate runs on success or error but not on disposal. doFinally below also
                // covers disposal, so isLoading is always reset.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
            .doFinally { isLoading = false }
            .subscribe({
                // The append path takes every page after the first (pageNumber > 1); an empty or
                // missing list appends nothing and keeps what is shown.
                if(it!=null && pageNumber>1){
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    // The newest page's flag decides whether the scroll listener keeps paging.
                    entertainmentlist?.loadmore = it.loadmore
                    // Marks where the appended items begin, so banners are only added among the
                    // new items.
                    var previousSize = entertainmentlist?.entertainment?.size!!
                    entertainmentlist?.entertainment?.addAll(it.entertainment.orEmpty())
                    for(position in 0 until entertainmentlist?.entertainment?.size!!){
                        entertainmentlist?.entertainment!!.get(position).entertainType = DataConstant.KEY_ENTERTAINMENTPHOTO
                        // The range is fixed before the loop, and each banner goes just after a
                        // new position divisible by 11. Example: 20 items plus 20 new gives 40;
                        // banners land at 23, then at 34 once the first one has shifted the rest.
                        if(position >= previousSize && position % 11 == 0){
                            val banner = Entertainment(0,"","","","","",
                                "","","","","", "banner_add",DataConstant.KEY_ADS)
                            entertainmentlist?.entertainment?.add(position+1,banner)

                        }
                    }
                    // Items were inserted at several positions, so the whole grid is refreshed.
                    requireView().findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                }else{
                    // This is the first page. The list is replaced, not appended.
                    if((it?.entertainment!=null && it?.entertainment!!.size>0)){
                        requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                        // Empties the old list before the new model takes its place.
                        entertainmentlist?.entertainment?.clear()
                        entertainmentlist = it
                        // A leading banner at index 1 is added only when the page has more than 2
                        // items.
                        var multiplesize = 2
                        if (entertainmentlist?.entertainment != null) {
                            if (entertainmentlist?.entertainment?.size!! > multiplesize) {
                                val banner = Entertainment(0,"","","","","",
                                    "","","","",DataConstant.KEY_ENTERTAINMENTPHOTO, "banner_add",DataConstant.KEY_ADSFirst)
                                entertainmentlist?.entertainment?.add(1, banner)
                            }
                        }
                        // listSize is taken once, so banners inserted inside the loop do not
                        // extend it. Example: 25 items plus the leading banner makes 26; banners
                        // go in at 10 and 20, pushing the items there one place down.
                        val listSize = entertainmentlist?.entertainment?.size!!
                        var position = 0
                        while (position < listSize) {
                            entertainmentlist?.entertainment!!.get(position).entertainType = DataConstant.KEY_ENTERTAINMENTPHOTO
                            // adding 'ad' in every 10 items
                            if (position > multiplesize && position % 10 == 0) {
                                val banner = Entertainment(0,"","","","","",
                                    "","","","",DataConstant.KEY_ENTERTAINMENTPHOTO, "banner_add",DataConstant.KEY_ADS)
                                entertainmentlist?.entertainment?.add(position, banner)
                            }
                            position++
                        }
                        requireView().findViewById<RecyclerView>(R.id.viewList).isNestedScrollingEnabled = false
                        // The adapter is only set here, after entertainmentlist has been assigned,
                        // so the span lookup finds a list.
                        requireView().findViewById<RecyclerView>(R.id.viewList).adapter = EntertainmentAdapter(mContext,
                            entertainmentlist?.entertainment!!, false)
                        // Returning skips the shared increment below, so the page count advances
                        // once.
                        pageNumber++
                        return@subscribe
                    }else{
                        // An empty or missing page clears the list, refreshes the grid and shows
                        // the no-data message.
                        entertainmentlist?.entertainment?.clear()
                        entertainmentlist = it
                        requireView().findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvNoData).text = activity!!.resources.getString(R.string.no_list_data)
                    }
                }
                // Reached after an append or an empty response.
                pageNumber++
            },ProviderUtitlity.onErrorPrintStackTrace()))
    }

    /**
     * Uses requireView, so it must run after the view exists, as onViewCreated does before the
     * first request.
     */
    private fun initRecyclerview(){
        mLayoutMan = GridLayoutManager(mContext,2)
        requireView().findViewById<RecyclerView>(R.id.viewList).layoutManager = mLayoutMan
        requireView().findViewById<RecyclerView>(R.id.viewList).isNestedScrollingEnabled = false
        mLayoutMan?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions 0 and 1 and every entry whose viewIyemtype is an ad key take both
                // columns. All other entries take one.
                return if(position == 0 || position==1 || entertainmentlist?.entertainment!![position].viewIyemtype == DataConstant.KEY_ADS ||
                    entertainmentlist?.entertainment!![position].viewIyemtype == DataConstant.KEY_ADSFirst)
                    2 else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.viewList).addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val mLayoutMan = recyclerView.layoutManager as GridLayoutManager?
                val firstVisibleView = recyclerView.getChildAt(0)
                if (firstVisibleView != null) {
                    val firstVisibleItemPos =
                        recyclerView.getChildAdapterPosition(firstVisibleView)
                    // While the top item is on screen, the dashboard background moves with it. A
                    // top of -30 px gives a translationY of -50. Other hosts get no effect through
                    // the safe cast.
                    if (firstVisibleItemPos == 0) {
                        val imgBg = (activity as? ActivityDashboard)?.findViewById<ImageView>(R.id.ivBgHome)
                        imgBg?.translationY = (firstVisibleView.top / 0.6f)
                    }
                }
                if(mLayoutMan!=null){
                    // This is -1 when no item is fully visible, which never equals a list end.
                    val lastPositionVisible = mLayoutMan.findLastCompletelyVisibleItemPosition()
                    // More is requested only when the last item is fully visible, no request is in
                    // flight and the server reported loadmore.
                    if(!isLoading && entertainmentlist?.entertainment != null && lastPositionVisible == entertainmentlist?.entertainment?.size!! - 1) {
                        if (entertainmentlist?.loadmore!!) {
                            serverTask(
                                DataConstant.entertainmentCategoryID,
                                DataConstant.entertainmentLanguageID,
                                pageNumber
                            )
                        } else{
                            // With no more pages, the toast only shows once pageNumber has passed
                            // 2, that is, after more than one page has been handled.
                            if(pageNumber>2)
                                Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }
}
