/*
 * Shows the signed-in user's favourite videos in a two-column grid, pages through them from the
 * server and mixes banner ad entries into the list. The user id comes from login JSON stored in
 * preferences, and initData fetches one page at a time from a URL built out of the home
 * configuration. The first page replaces the list and creates the adapter, later pages append to
 * it, and the scroll listener asks for the next page at the end of the list. The shared state is
 * videoList, pageNum and isLoading. A click on an item confirms and deletes that favourite, then
 * reloads everything from page 1.
 */
package com.syreren.planetradiocity.ui.favourites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.FavouriteVideoAdapter
import com.syreren.planetradiocity.adapter.viewholder.FavouriteItemViewHolder
import com.syreren.planetradiocity.data.model.FavSuccessResponse
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant.Companion.KEY_ADS
import com.syreren.planetradiocity.utilities.DataConstant.Companion.KEY_ADSFirst
import com.syreren.planetradiocity.utilities.DataConstant.Companion.KEY_USER
import com.syreren.planetradiocity.utilities.DataConstant.Companion.home
import com.syreren.planetradiocity.utilities.DataConstant.Companion.videoTypeID
import com.syreren.planetradiocity.utilities.GridSpaceItemDecoration
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FavouriteVideoFragment : Fragment(), FavouriteItemViewHolder.OnVideoItemClickListener {

    var viewMain: View? = null
    var prefrenceHelper: PrefrenceHelper? = null
    var commonutils: CommonUtils? = null
    var categoryId = 0
    /**
     * The next page to request, starting at 1. Every successful response adds one, including an
     * empty first page.
     */
    var pageNum = 1
    var userId = 0
    /**
     * Holds the shown items, server videos plus inserted ad entries. The adapter and span lookup
     * read this list, so it is changed in place and then the adapter is notified.
     */
    var videoList: VideoList? = null
    /**
     * Read by the scroll listener so that only one page request runs at a time.
     */
    private var isLoading = false
    /**
     * Holds the page requests so onDestroyView can dispose them.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewMain = inflater.inflate(R.layout.fragment_video, container, false)
        // The inflated view has no parent because attachToRoot is false, so its rootView is the
        // inflated layout itself.
        return viewMain!!.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefrenceHelper = PrefrenceHelper(activity!!)
        commonutils = CommonUtils(activity!!)
        // Without stored login JSON nothing loads and a login prompt is shown instead.
        var userJson: String? = prefrenceHelper?.getPreferencesString(KEY_USER)
        if (!userJson.isNullOrEmpty()) {
            val responseData = Gson().fromJson(userJson, LoginResponse::class.java)
            userId = responseData.userID
            // The first request starts before the grid is configured. Its result arrives later on
            // the main thread, after initRecyclerview has set the layout manager.
            initData(view, userId, videoTypeID, pageNum)
            initRecyclerview(viewMain!!)
        } else {
            commonutils?.showLoginAlert(resources.getString(R.string.login_message), activity!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing disposes the pending page requests, so no callback touches views that are gone.
        disposables.clear()
    }

    fun initData(rootView: View?, userId: Int, typeID: Int, pagecount: Int) {
        // With no connection the call returns before isLoading is set, so a later scroll can try
        // again.
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        // Maps each home item label to its media URL. If two items share a label, toMap keeps the
        // last one.
        val mediaUrls = home.home_item.map {
            it.label to it.media_url
        }.toMap()
        // For example, if the "Fav_Videos" URL is X, the user is 42 and the page is 3, the request
        // path is "X/42/3" with the type id between the user and the page.
        val finalurl = "${mediaUrls.get("Fav_Videos")}/$userId/$typeID/$pagecount"
        val video_request_list = RestHttpApiClient
            .getClient(home.base_url)
            .create(NetworkService::class.java)
            .getVideoList(finalurl)
        // Set before subscribing and cleared in doFinally after success, error or disposal.
        isLoading = true
        disposables.add(video_request_list
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE
            }
            .doOnError {
                rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
            }
            .doOnComplete {
                rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
            }
            .doFinally { isLoading = false }
            .subscribe(
                { videolist: VideoList? ->
                    val size = videolist?.videos?.size ?: 0
                    // Once a page has loaded, every response appends (an empty one adds nothing).
                    // The first page takes the replace path below.
                    if (pageNum > 1) {
                        view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.GONE
                        rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                        // The old size marks where the new page starts, so the ad loop below only
                        // looks at appended positions.
                        var start: Int = videoList!!.videos!!.size
                        // The loadmore flag from the newest response replaces the stored one, and
                        // the scroll listener reads it to decide on further requests.
                        videoList?.loadmore = videolist!!.loadmore
                        videoList?.videos?.addAll(videolist.videos.orEmpty())

                        // Insert a banner ad at every 11th position of the appended page
                        for (i in start until videoList!!.videos!!.size) {
                            // The loop range is fixed at its start, so an insert shifts items but
                            // does not extend the loop. For example, with 28 items plus 20 new
                            // ones (48), ads go in at positions 33 and 44.
                            if (i % 11== 0) {
                                // A placeholder Video whose item type marks it as an ad. The span
                                // lookup and the adapter tell it apart from real videos by that
                                // type.
                                var entity: Video? = Video(0, "", "", "", "", "", "", "",  "", "banner_add", KEY_ADS)
                                videoList?.videos?.add(i, entity!!)
                            }
                        }

                        // The adapter already holds this same list, so a notify is enough and no
                        // new adapter is made.
                        rootView?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()
                        this.pageNum = this.pageNum + 1
                    } else {
                        if (size > 0) {
                            view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.GONE
                            rootView?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                            // The old list is cleared before the new response object takes its
                            // place.
                            videoList?.videos?.clear()
                            videoList = videolist
                            // The first ad, of type KEY_ADSFirst, goes at index 2 only when the
                            // page has more than two items.
                            if (videoList?.videos?.size?:0 > 2) {
                                var entity: Video? = Video(0, "", "", "", "", "", "", "",  "", "banner_add", KEY_ADSFirst)
                                videoList?.videos?.add(2, entity!!)
                            }

                            // For example, 25 videos become 26 after the first ad, and then ads go
                            // in at positions 11 and 22, for 28 entries.
                            for (i in 1 until videoList!!.videos!!.size) {

                                if (i % 11== 0) {
                                    var entity: Video? = Video(0, "", "", "", "", "", "", "",  "", "banner_add", KEY_ADS)
                                    videoList?.videos?.add(i, entity!!)
                                }

                               }

                            // A new adapter is bound to the fresh list. Later pages reuse it
                            // through notifyDataSetChanged.
                            var adapter =
                                    FavouriteVideoAdapter(activity!! as AppCompatActivity, videoList!!, this)
                            rootView?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter = adapter
                            this.pageNum = this.pageNum + 1
                        } else {
                            // An empty first page leaves the grid empty and shows the no-liked-data
                            // view. The page counter still advances.
                            videoList?.videos?.clear()
                            videoList = videolist
                            // The grid is emptied through the old adapter, which still holds the
                            // cleared list.
                            rootView?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()
                            view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.VISIBLE

                            this.pageNum = this.pageNum + 1
                        }
                    }
                },
                ProviderUtitlity.onErrorPrintStackTrace()
            ))
    }

    private fun initScrollListener(view: View?) {
        // The scroll listener adds and removes no items. It only starts initData for the next
        // page.
        val rvList = view?.findViewById<RecyclerView>(R.id.rvVideoList)
        rvList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.getLayoutManager() as GridLayoutManager?
                if (manager != null) {
                    val lastCompletelyVisibleItemPosition: Int =
                            manager.findLastCompletelyVisibleItemPosition()
                    // The next page is requested only when no page request is running and the
                    // final list entry is fully visible. The server's loadmore flag decides
                    // whether another request is made.
                    if (!isLoading && videoList != null && videoList!!.videos != null && lastCompletelyVisibleItemPosition
                            == videoList!!.videos!!.size - 1
                    ) {
                        // A false loadmore means the server has no more pages, so no request is
                        // made.
                        if (videoList != null && videoList!!.loadmore) {
                            initData(view, userId, videoTypeID, pageNum)
                        } else {
                            // The last-item toast is shown only after at least two pages have
                            // loaded, so a short single page stays silent.
                            if(pageNum > 2)
                                Toast.makeText(
                                        activity!!,
                                        R.string.last_item,
                                        Toast.LENGTH_SHORT
                                ).show()
                        }
                    }
                }
            }
        })
    }

    private fun initRecyclerview(view: View) {
        view.findViewById<RecyclerView>(R.id.rvVideoList).addItemDecoration(GridSpaceItemDecoration(10))
        // Two spans per row. Normal videos take one span, and ads take both through the lookup
        // below.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity!! as AppCompatActivity, 2)
        view.findViewById<RecyclerView>(R.id.rvVideoList).setLayoutManager(mLayoutManager)

        // Ads span the full grid width
        (mLayoutManager as GridLayoutManager).spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Position 2 always takes the full width, since that is where the first ad
                        // is inserted. Any other entry marked KEY_ADS or KEY_ADSFirst also spans
                        // both columns.
                        return if ((position == 2 || videoList!!.videos!![position].viewIyemtype == KEY_ADS || videoList!!.videos!![position].viewIyemtype == KEY_ADSFirst )) {
                            2
                        } else {
                            1
                        }
                    }
                }

        // With nested scrolling off, the list does not pass its scrolling on to a parent that
        // scrolls.
        view.findViewById<RecyclerView>(R.id.rvVideoList).setNestedScrollingEnabled(false)
        initScrollListener(view)
    }

    fun deleteVideoFromfavourites(
        activity: FragmentActivity,
        request: FavouriteRequest,
        position: Int
    ) {
        // The connection check runs before the dialog, so with no network the user is never asked
        // to confirm.
        if (!Utils.isInternetAvailable(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog cannot be cancelled by touching outside it, so only Confirm or Cancel closes
        // it.
        val alertDialogBuilder = AlertDialog.Builder(activity)

        alertDialogBuilder.setMessage("Are you sure to delete this item from your favourites ? ")
                .setCancelable(false)
                .setPositiveButton(
                        "Confirm"
                ) { dialog, id ->
                    val mediaUrls = home.home_item.map {
                        it.label to it.media_url
                    }.toMap()
                    // The delete endpoint comes from the "fav_delete" home item, and the user id,
                    // item id and type come from the request.
                    val tasks = RestHttpApiClient.getClient(home.base_url)
                            .create(NetworkService::class.java)
                            .deleteItemFromfavourites(
                                    mediaUrls.get("fav_delete").toString(), request.userid,
                                    request.iid, request.type
                            )
                    tasks.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                // The progress bar is looked up in the activity, not in this
                                // fragment's view.
                                activity.findViewById<ProgressBar>(R.id.progressHome).setVisibility(View.VISIBLE)
                            }
                            .doOnTerminate {
                                activity.findViewById<ProgressBar>(R.id.progressHome).setVisibility(View.GONE)
                            }
                            .doOnError { }
                            .subscribe({ response: FavSuccessResponse? ->
                                if (response != null && response.status) {
                                    // After a successful delete the list is cleared and shown
                                    // empty, then reloaded from page 1 so the ad positions are
                                    // rebuilt.
                                    videoList?.videos?.clear()
                                    viewMain?.findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()
                                    // Resetting to 1 makes the next response take the replace
                                    // path, which creates a new adapter.
                                    pageNum = 1
                                    initData(viewMain!!, userId, videoTypeID, pageNum);
                                    // The message text comes from the server response.
                                    Toast.makeText(context!!, response.message, Toast.LENGTH_SHORT)
                                            .show()
                                }
                            }, ProviderUtitlity.onErrorPrintStackTrace())
                }
                .setNegativeButton(
                        "Cancel"
                ) { dialog, id ->
                    dialog.dismiss()

                }
        // Exceptions thrown while showing the dialog are caught and printed, so a failed show does
        // not crash the fragment.
        try {
            alertDialogBuilder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onItemClick(position: Int, data: Video) {
        // The user is read again from preferences, so a click with no stored login does nothing.
        var userJson: String? = prefrenceHelper?.getPreferencesString(KEY_USER)
        if (!userJson.isNullOrEmpty()) {
            val responseData = Gson().fromJson(userJson, LoginResponse::class.java)
            // The clicked video's item_id and the fragment's video type identify the favourite to
            // delete. The position is passed along, but the reload rebuilds the whole list.
            val favrequest = FavouriteRequest(responseData.userID, data.item_id, videoTypeID)
            deleteVideoFromfavourites(activity!!, favrequest, position)
        }
    }
}
