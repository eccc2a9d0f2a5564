/*
 * Shows a paged two-column grid of videos fetched from the server, with ad banner rows mixed in.
 * onViewCreated requests page one with the global category and language from DataConstant, then
 * sets up the grid, whose scroll listener requests each following page once the last entry is
 * fully visible. loadFilterData resets paging and restarts from page one with a chosen category
 * and language, which later pages then reuse. initData, the scroll listener and loadFilterData
 * share videoList, pageNum, isLoading and comingFrom. Responses are posted to the main thread, so
 * the layout manager is in place before any response is handled.
 */
package com.syreren.planetradiocity.ui.fragment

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
import com.syreren.planetradiocity.adapter.VideoListingAdapter
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.SpacesItemDecoration
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class VideoFragment : Fragment() {
    /**
     * The list the grid draws, banners included. Each first-page response replaces it, and each
     * later page extends it in place.
     */
    var videoList: VideoList? = null
    var viewMain: View? = null
    /**
     * Number of the next page to request. Every response, even an empty one, raises it by one, and
     * a value of 1 selects the replace branch in initData.
     */
    var pageNum = 1
    /**
     * True from the start of a request until doFinally runs after success or error. The scroll
     * listener starts no request while it is set.
     */
    private var isLoading = false
    /**
     * Holds the running request so onDestroyView can dispose it before the view is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Filter values stored by loadFilterData so that later pages of a filtered list use the same
     * category and language.
     */
    var langageId = ""
    var categoryId: Int = 0
    var comingFrom: String = ""

    var prefrenceHelper: PrefrenceHelper? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_video, container, false)
        // A new view starts unfiltered from the first page, so paging uses the global category
        // and language.
        comingFrom = ""
        pageNum = 1

        viewMain = view
        // The inflated view has no parent yet because attachToRoot is false, so rootView is that
        // same view.
        return viewMain!!.rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The request is sent before the grid is set up. Its response is posted to the main
        // thread, so it is handled after initRecyclerview has run.
        initData(viewMain!!, DataConstant.videoCategoryID!!, DataConstant.videoLanguageID!!, pageNum)
        initRecyclerview(viewMain!!)

        Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_VIDEOSCREEN)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }


    private fun initData(rootView: View, pageCategory: Int, pageLanguage: String, pagecount: Int) {
        // Without network only a toast appears. isLoading stays false and pageNum is unchanged, so
        // a later scroll can try again.
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        } else {

            // Maps each home item label to its media URL. With duplicate labels, the last one
            // wins.
            var map = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
            var media_url = map.get("videos")

            // Media URL, category, language and page are joined by slashes. For example, category
            // 3, language "en" and page 2 give media_url/3/en/2.
            var requestUrl = media_url + "/" + pageCategory + "/" + pageLanguage + "/" + pagecount

            isLoading = true
            // The progress bar is shown on subscribe and hidden on error, on completion and on
            // each result. Errors go only to the stack-trace printer.
            disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java).getVideoList(requestUrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE }.doOnError { rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE }
                    .doOnComplete { rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE }.doFinally { isLoading = false }.subscribe({
                        rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                        // Every later page is appended once the list is past page one; an empty one
                        // adds nothing. Appending keeps the same videoList object the adapter
                        // holds, so notifyDataSetChanged below shows the new rows.
                        if (pageNum > 1) {
                            // next page: append and insert an ad banner after every 11th item
                            var index: Int = videoList?.videos?.size!!

                            // loadmore from the newest page decides whether scrolling asks for
                            // another page.
                            videoList?.loadmore = it.loadmore


                            videoList?.videos?.addAll(it.videos.orEmpty())
                            // The range is fixed when it is created, so banners inserted here do
                            // not extend it. For example, 20 entries plus 10 new ones give i from
                            // 20 to 29. Only 22 is a multiple of 11, so one banner goes to
                            // position 23.
                            for (i in index until videoList?.videos?.size!!) {
                                if (i % 11 == 0) {
                                    var video = Video(0, "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                                    videoList?.videos?.add(i + 1, video)
                                }
                            }

                            rootView?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()
                            getView()!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                            pageNum++
                        } else if (it?.videos != null && it?.videos?.size!! > 0) {
                            // first page: replace the list, put the first ad at position 1 and one every 10 items after
                            videoList?.videos?.clear()
                            // The response object itself becomes videoList and gets a fresh
                            // adapter below.
                            videoList = it
                            getView()!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                            // With two or fewer videos, no first banner is added.
                            if (videoList?.videos != null && videoList?.videos?.size!! > 2) {
                                var video = Video(0, "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADSFirst)
                                videoList?.videos?.add(1, video)
                            }
                            // The range is fixed after the first banner is inserted. For example,
                            // 15 videos become 16 entries, so i runs from 2 to 15. Only i = 10
                            // inserts a banner, pushing the entry that was there to position 11.
                            for (i in 2 until videoList?.videos?.size!!) {
                                if (i % 10 == 0) {
                                    var video = Video(0, "", "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                                    videoList?.videos?.add(i, video)
                                }
                            }

                            val rvVideoList: RecyclerView? = rootView?.findViewById(R.id.rvVideoList)
                            // A new adapter is built for every first page, because videoList is
                            // now a different object.
                            rvVideoList?.adapter = VideoListingAdapter(activity as AppCompatActivity, videoList!!)
                            pageNum++
                        } else {
                            // A null or empty first page replaces the current list and shows the
                            // no-data text, worded by whether a filter made the request.
                            videoList?.videos?.clear()
                            // videoList may become null here. Paging then stops, because the
                            // scroll listener requires a list.
                            videoList = it

                            rootView?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()

                            getView()!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                            if (comingFrom == "filter") {
                                getView()!!.findViewById<TextView>(R.id.tvNoData).text = activity!!.resources?.getString(R.string.no_content_filter)
                            } else
                                getView()!!.findViewById<TextView>(R.id.tvNoData).text = activity!!.resources?.getString(R.string.no_list_data)

                            pageNum++

                        }

                    }, ProviderUtitlity.onErrorPrintStackTrace()))


        }
    }


    private fun initScrollListener(rootView: View?) {
        rootView?.findViewById<RecyclerView>(R.id.rvVideoList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val gridLayoutManager = recyclerView!!.layoutManager as GridLayoutManager?
                if (gridLayoutManager != null) {
                    val lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition()
                    // The next page is requested only when no page request is running, the last
                    // fully visible position is the final list entry and the server reported
                    // loadmore.
                    if (!isLoading && videoList?.videos != null && lastPosition == videoList?.videos!!.size - 1) {
                        if (videoList?.loadmore == true) {
                            if (comingFrom == "filter")
                                // Filtered lists keep using the stored filter. Other lists reread
                                // the global category and language for each page.
                                initData(viewMain!!, categoryId, langageId, pageNum)
                            else
                                initData(rootView!!, DataConstant.videoCategoryID!!, DataConstant.videoLanguageID!!, pageNum)
                        } else {
                            // pageNum above 2 means at least two responses came back, so the end
                            // notice is not shown for a list that fit on one page.
                            if (pageNum > 2)
                                Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // move the home background along with the first item while it is visible
                val v = recyclerView.getChildAt(0)
                if (v != null && recyclerView.getChildAdapterPosition(v) == 0) {
                    // The cast requires the host activity to be ActivityDashboard. Dividing by 0.6
                    // moves the background faster than the item: a top of -60 gives a translationY
                    // of -100.
                    val imageView: ImageView = (activity!! as ActivityDashboard).findViewById(R.id.ivBgHome)
                    imageView.translationY = v.top / 0.6f
                }

            }
        })
    }

    private fun initRecyclerview(view: View) {
        // 15 is passed to SpacesItemDecoration as the spacing between cells.
        view.findViewById<RecyclerView>(R.id.rvVideoList).addItemDecoration(SpacesItemDecoration(15))
        val mLayoutManazer = GridLayoutManager(activity as AppCompatActivity, 2)
        view.findViewById<RecyclerView>(R.id.rvVideoList).layoutManager = mLayoutManazer
        view.findViewById<RecyclerView>(R.id.rvVideoList).setNestedScrollingEnabled(false)
        mLayoutManazer.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions 0 and 1 and every banner span both columns. Positions 0 and 1 are
                // checked first, so they never read the list. Position 1 is full width even when
                // it holds a video, which happens when there were too few videos for a banner.
                if (position == 0 || position == 1 || videoList?.videos!![position].viewIyemtype == DataConstant.KEY_ADS || videoList?.videos!![position].viewIyemtype == (DataConstant.KEY_ADSFirst)) {
                    return 2
                }
                return 1

            }
        })
        // Attached after the layout manager is set, because the listener casts it to
        // GridLayoutManager.
        initScrollListener(view)
    }

    fun loadFilterData(langId: String, catId: Int) {
        // Resetting pageNum to 1 makes the response take the replace branch.
        pageNum = 1
        categoryId = catId
        langageId = langId

        comingFrom = "filter"
        // Setting loadmore to false keeps the scroll listener from paging the old list while the
        // filtered first page is pending.
        videoList?.loadmore = false
        videoList?.videos?.clear()
        getView()?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()

        getView()?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE
        // viewMain is dereferenced here, so onCreateView must have run.
        initData(viewMain!!, categoryId, langageId, pageNum)

    }


}
