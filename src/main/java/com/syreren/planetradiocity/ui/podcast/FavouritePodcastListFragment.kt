/*
 * Shows the signed-in user's favourite podcasts as a two-column grid, loads them page by page from
 * a URL found in the home configuration, and removes a favourite after the user confirms.
 * onViewCreated reads the stored user, sets up the grid and asks serverTask for page 1. serverTask
 * either replaces the list or appends to it, tags each row with a podcast type, and inserts
 * full-width ad rows that the span lookup in initRecyclerview relies on. The scroll listener calls
 * serverTask for the next page, and a confirmed delete clears the list and reloads from page 1.
 */
package com.syreren.planetradiocity.ui.podcast

import android.app.Activity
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
import com.syreren.planetradiocity.adapter.FavPodcastListAdapter
import com.syreren.planetradiocity.adapter.viewholder.FavouriteItemViewHolder
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.Podcast
import com.syreren.planetradiocity.data.model.PodcastList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * strFrom selects the data set: "Others" picks the other-podcast endpoint label and type id, and
 * any other value picks the FunKaAntena ones.
 */
class FavouritePodcastListFragment(activity: AppCompatActivity, strFrom: String, langId: String, catId: Int) : Fragment(), FavouriteItemViewHolder.OnPocastItemClickListener {

    private val mContext: AppCompatActivity = activity
    var categoryId: Int = catId
    var langageId: String = langId
    var comingFrom: String = strFrom
    /**
     * Only a default, because onViewCreated replaces it from comingFrom before the first request.
     */
    var typeId: Int = DataConstant.podcastTypeID
    private val visibleThreshold = 3
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Stops the scroll listener from starting a second request while one is running; doFinally in
     * serverTask clears it.
     */
    private var isLoading: Boolean = false
    /**
     * Next page to request; it is incremented only when a response arrives, so a failed request
     * leaves it unchanged.
     */
    var pageNumber = 1
    var mLayoutMan: GridLayoutManager? = null
    var viewMain: View? = null
    var userId: Int = 0
    /**
     * Holds the rows currently shown, ad placeholders included; the span lookup and the scroll
     * listener both index into its podcast list.
     */
    var podcastList: PodcastList? = null
    var prefrenceHelper: PrefrenceHelper? = null
    private var homeResp: Map<String, String>? = null
    var commonutils: CommonUtils? = null
    /**
     * Collects the page-load subscriptions so onDestroyView can dispose them.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewMain = inflater.inflate(R.layout.list_layout, container, false)
        return viewMain
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers need the attached activity, so they are created here rather than at
        // construction.
        prefrenceHelper = PrefrenceHelper(activity!!)
        commonutils = CommonUtils(activity!! as Activity)

        var userJson = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)

        if (!userJson.isNullOrEmpty()) {
            var loginResponse = Gson().fromJson(userJson, LoginResponse::class.java)
            userId = loginResponse.userID
            // The layout manager and scroll listener are installed before the first request so the
            // first response has a grid to fill.
            initRecyclerview()
            typeId = if (comingFrom == "Others") DataConstant.podcastTypeID else DataConstant.podcastFunTypeID
            serverTask(viewMain!!, userId, typeId, pageNumber)
        } else {
            // Without a stored user no request is made and the list stays empty.
            commonutils?.showLoginAlert(resources.getString(R.string.login_message), activity!!)
        }

    }

    override fun onDestroyView() {
        // Disposing the subscriptions means a late response is not delivered after the view is
        // gone.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The request reads the field pageNumber, not pagecount, to decide whether to append or
     * replace; pageNumber is 1 on first load and after a delete.
     */
    fun serverTask(view: View?, userId: Int, typeID: Int, pagecount: Int) {

        // Maps each home item's label to its media_url; if a label repeats, toMap keeps the last
        // one.
        homeResp = DataConstant.home.home_item.asSequence().map {
            it.label to
                    it.media_url
        }.toMap()

        var url: String? = null

        if (comingFrom == "Others") {
            url = homeResp!!["Fav_Podcast_Others"]
        } else {
            url = homeResp!!["Fav_Podcast_FunKaAntena"]
        }

        // For example, userId 15, type 3 and page 2 give "<endpoint>/15/3/2".
        url = "$url/$userId/$typeID/$pagecount"

        disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java).getPodcastList(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.VISIBLE
                }
                .doOnTerminate {
                    // The bar is hidden on success or error, and doFinally below also clears
                    // isLoading on disposal so paging can resume.
                    view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                }
                .doFinally { isLoading = false }
                .subscribe({
                    // pageNumber > 1 means a follow-up page, so its items (none for an empty page)
                    // are appended to the existing list. Page 1 takes the next branch, which
                    // replaces the list and the adapter.
                    if (it != null && pageNumber > 1) {

                        this@FavouritePodcastListFragment.view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.GONE

                        // loadmore from the newest page decides whether the scroll listener asks
                        // again.
                        podcastList?.loadmore = it.loadmore
                        // index is the first position of the new page, so only new rows are tagged
                        // below.
                        val index = podcastList!!.podcast!!.size

                        podcastList!!.podcast!!.addAll(it.podcast.orEmpty())
                        val lastIndex = podcastList!!.podcast!!.size
                        for (i in index until lastIndex) {
                            if (comingFrom == "Others") {
                                podcastList!!.podcast!![i]?.podcastType = DataConstant.otherPodcast_KEY
                            } else {
                                podcastList!!.podcast!![i]?.podcastType = DataConstant.funPodcast_KEY
                            }
                        }

                        val newContentsize = podcastList!!.podcast!!.size
                        // With 22 rows before and 20 new rows, i runs 22 to 41 and ads are
                        // inserted at 22 and 33, giving 44 rows; the bound stays at the size
                        // before insertion.
                        for (i in index until newContentsize) {

                            if (i % 11 == 0) {
                                val podcast = Podcast(0, "", "", "", "",
                                        "", "", "", "", "banner_add", viewIyemtype = DataConstant.KEY_ADS)

                                podcastList!!.podcast!!.add(i, podcast)
                            }

                        }
                        // The list was changed in place, so a full refresh updates the existing
                        // adapter.
                        view?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()

                    } else if (it != null && it.podcast.isNotEmpty()) {

                        this@FavouritePodcastListFragment.view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.GONE

                        // The old rows are cleared before the response replaces the list.
                        podcastList?.podcast?.clear()
                        podcastList = it
                        // The first ad goes at index 2 only when the page has more than two rows,
                        // which matches the full-width position 2 in the span lookup.
                        if (podcastList!!.podcast!!.size > 2) {
                            val podcast = Podcast(0, "", "", "", "",
                                    "", "", "", "", "banner_add", viewIyemtype = DataConstant.KEY_ADSFirst)
                            podcastList!!.podcast!!.add(2, podcast)
                        }

                        val size = podcastList!!.podcast!!.size

                        // This tags every row, the ad inserted just above included.
                        for (i in 0 until size) {
                            if (comingFrom == "Others") {
                                podcastList!!.podcast!![i]?.podcastType = DataConstant.otherPodcast_KEY
                            } else {
                                podcastList!!.podcast!![i]?.podcastType = DataConstant.funPodcast_KEY
                            }
                        }

                        val newFeedsSize = podcastList!!.podcast!!.size
                        // With 20 items plus the first ad (21 rows), only i = 11 qualifies, so the
                        // ads sit at 2 and 11.
                        for (i in 0 until newFeedsSize) {
                            if (i > 1) {
                                if (i % 11 == 0) {
                                    val podcast = Podcast(0, "", "", "", "",
                                            "", "", "", "", "banner_add", viewIyemtype = DataConstant.KEY_ADS)
                                    podcastList!!.podcast!!.add(i, podcast)
                                }
                            }
                        }

                        // Turning nested scrolling off lets the grid scroll with an enclosing
                        // scrolling parent.
                        view?.findViewById<RecyclerView>(R.id.viewList)!!.isNestedScrollingEnabled = false
                        // A new adapter is built for each first page, with this fragment as its
                        // click listener so a tap leads to onItemClick.
                        view?.findViewById<RecyclerView>(R.id.viewList)!!.adapter = FavPodcastListAdapter(mContext, podcastList?.podcast!!,
                                false, this)

                    } else {
                        // An empty or null first page replaces the list and shows the no-data
                        // layout.
                        podcastList?.podcast?.clear()
                        // it may be null here, which leaves podcastList null and the scroll
                        // listener inactive.
                        podcastList = it
                        this@FavouritePodcastListFragment.view!!.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                        this@FavouritePodcastListFragment.view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.VISIBLE
                    }
                    // This runs after every successful response, empty ones included.
                    pageNumber++
                }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    /**
     * Sets up a two-column grid and the listener that requests further pages.
     */
    private fun initRecyclerview() {

        mLayoutMan = GridLayoutManager(mContext, 2)
        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.layoutManager = mLayoutMan

        mLayoutMan?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                // Position 2 and every ad row fill both columns, and other rows take one; this
                // reads podcastList, so it only works once a page has been stored.
                return if (position != 2 && podcastList!!.podcast!![position].viewIyemtype != DataConstant.KEY_ADS
                        && podcastList!!.podcast!![position].viewIyemtype != DataConstant.KEY_ADSFirst) {
                    1
                } else {
                    2
                }

            }
        }

        viewMain?.findViewById<RecyclerView>(R.id.viewList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as GridLayoutManager?

                if (layoutManager != null) {

                    // Only a fully visible last row counts, so a partly visible last card does not
                    // trigger loading.
                    var lastVisItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()


                    // Loading is triggered when the last row is completely visible and no page is
                    // loading. It runs again only if the server reported loadmore.
                    if (!isLoading && podcastList != null && podcastList!!.podcast != null && lastVisItemPosition == podcastList!!.podcast!!.size - 1) {

                        // loadmore must be non-null here or the !! throws.
                        if (podcastList?.loadmore!!) {
                            serverTask(viewMain!!, userId, typeId, pageNumber)
                            isLoading = true
                        } else {

                            // The toast appears only when pageNumber is above 2, meaning at least
                            // two pages have loaded; a single short list ends silently.
                            if (pageNumber > 2)
                                Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT).show()
                        }
                    }


                }
            }
        })
    }


    /**
     * Checks connectivity, asks for confirmation, then deletes the favourite on the server and
     * reloads the list from the start.
     */
    fun deletePodcastFromfavourites(activity: FragmentActivity, request: FavouriteRequest, position: Int) {

        // Offline, no dialog is shown and nothing is sent.
        if (!Utils.isInternetAvailable(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Are you sure to delete this item from your favourites ? ")
                .setCancelable(false)
                .setPositiveButton("Confirm") { _, _ ->

                    val networkService = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)


                    // The delete endpoint is looked up by the label "fav_delete" in the same home
                    // configuration serverTask uses.
                    val map = DataConstant.home.home_item.map {
                        it.label to
                                it.media_url
                    }.toMap()

                    // This subscription is not added to disposables, so clearing them in
                    // onDestroyView does not cancel it.
                    networkService.deleteItemFromfavourites(map["fav_delete"].toString(), request.userid, request.iid, request.type)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                // This progress bar is looked up in the host activity, not in the
                                // fragment's view.
                                activity.findViewById<ProgressBar>(R.id.progressHome).visibility = View.VISIBLE
                            }.doOnTerminate {
                                activity.findViewById<ProgressBar>(R.id.progressHome).visibility = View.GONE

                            }
                            .doOnError {

                            }
                            .subscribe({

                                // Only a response with status true reloads the list; a false
                                // status does nothing visible.
                                if (it != null && it.status==true) {

                                    podcastList?.podcast?.clear()
                                    viewMain?.findViewById<RecyclerView>(R.id.viewList)?.adapter?.notifyDataSetChanged()
                                    // Resetting to 1 makes serverTask take the replace branch and
                                    // rebuild the adapter.
                                    pageNumber = 1
                                    serverTask(viewMain!!, userId, typeId, pageNumber)

                                    // The server's message is shown as the confirmation.
                                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                                }

                            }, ProviderUtitlity.onErrorPrintStackTrace())

                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
        // Any exception from showing the dialog is printed and not passed on.
        try {
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * A tap on a row is treated as a request to remove it from the favourites.
     */
    override fun onItemClick(position: Int, data: Podcast) {

        var userJson = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)
        if (!userJson.isNullOrEmpty()) {
            var loginResponse = Gson().fromJson(userJson, LoginResponse::class.java)

            // The request pairs the stored user's id with the item's id and the current typeId;
            // item_id must be non-null or the !! throws, and nothing happens when no user is
            // stored.
            val request = FavouriteRequest(loginResponse.userID, data.item_id!!, typeId)

            deletePodcastFromfavourites(activity!!, request, position)
        }
    }

}
