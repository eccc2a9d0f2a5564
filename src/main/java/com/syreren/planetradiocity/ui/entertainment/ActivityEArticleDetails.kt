/*
 * Shows one entertainment article, fetched by its id and language, and a list of related articles
 * under it, with a share button, a banner ad and a button that steps to the next article. onCreate
 * reads the extras, then initArticleDetailsData loads the article. On success it calls
 * bindDetailsPageData, trackScreen and then initData, so the related list is always requested
 * after the details. initView fills the related RecyclerView and adds an ad entry at its end. The
 * next button relaunches this activity with the same list JSON and a new position, then finishes
 * the current one.
 */
package com.syreren.planetradiocity.ui.entertainment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.EArticleRelatedAdapter
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.EntertainmentList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_enterarticle_details.*

class ActivityEArticleDetails : BaseActivity() {
    // Maps each home item label to its media_url and is rebuilt before each request; if two items
    // share a label, associateBy keeps the last one.
    private var homeResp: Map<String, String>? = null
    // The list passed in as JSON by the caller; itemPosition is an index into it and is used only
    // by the next button.
    var arrEArticle: ArrayList<Entertainment>? = null
    var language: String? = ""
    var itemId: Int? = 0
    var itemPosition: Int? = 0
    var strcomingFrom: String? = ""
    var strHomeEntertainment:String? = ""
    // Set by bindDetailsPageData from the loaded article; the share button does nothing while this
    // is still empty.
    var shareMediaUrl:String = ""
    var photoTitle:String = ""
    // Holds both network subscriptions so that onDestroy can drop them together.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterarticle_details)
        super.initPlayer()

        // Without extras, itemId and itemPosition stay 0 and language stays an empty string, and
        // the request is built from those values.
        if (intent?.extras != null) {
            strcomingFrom = intent?.extras?.getString("comingFrom")
            itemId = intent?.extras?.getInt("entertainment_photo_itemId",0)
            itemPosition = intent?.extras?.getInt("entertainment_photo_position",0)
            strHomeEntertainment = intent?.extras?.getString("entertainment_article")
            // strHomeEntertainment is kept as raw JSON so that the next button can pass the same
            // list on without serializing it again.
            arrEArticle = Gson().fromJson(strHomeEntertainment, object : TypeToken<ArrayList<Entertainment?>?>() {}.type)
            language = intent?.extras?.getString("entertainment_photo_language")

        }
        // The request starts before the toolbar and click listeners are set; its results are only
        // delivered on the main thread after onCreate returns.
        initArticleDetailsData()

        imgBack.setOnClickListener {
            onBackPressed()
        }
        changeToolbarForDetails()

        imgShare.setOnClickListener {
            if (!TextUtils.isEmpty(shareMediaUrl)) {
                try {
                    ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share" + photoTitle)
                        .setText(shareMediaUrl)
                        .startChooser()
                } catch (e: Exception) {
                }
            }
        }

        ivRelatedNext.setOnClickListener {
            // check the list is not null or empty and the current position is not the last
            if (arrEArticle != null && arrEArticle!!.size > 0 && itemPosition!! < arrEArticle!!.size - 1) {

                // skip the next item if it is an ad
                var nextPosition: Int = 0
                // An entry with a banner_ad_Id is an ad row, so one step is skipped. For example,
                // at position 3 in a list of 6 where item 4 is an ad, nextPosition becomes 5; at
                // position 4 with item 5 an ad it becomes 6, which fails the bounds check below
                // and shows the last-item toast.
                if (!arrEArticle!![itemPosition!! + 1].banner_ad_Id.isNullOrEmpty()) {
                    nextPosition = itemPosition!! + 2
                }
                else{
                    nextPosition = itemPosition!! + 1
                }
                // next position must still be inside the list
                if (nextPosition <= arrEArticle!!.size - 1) {
                    // Only article entries can be opened here; any other type ends the stepping
                    // with the same toast as the end of the list.
                    if (arrEArticle!![nextPosition].entertainType == DataConstant.KEY_ENTERTAINMENTARTICLE) {
                        // This replaces the activity's own intent property, which is only safe
                        // because finish() follows right after.
                        intent = Intent(this, ActivityEArticleDetails::class.java)
                        intent.putExtra("entertainment_photo_position", nextPosition)
                        intent.putExtra( "entertainment_photo_language",arrEArticle!![nextPosition].lang)
                        intent.putExtra( "entertainment_article",strHomeEntertainment)
                        intent.putExtra( "entertainment_photo_itemId",arrEArticle!![nextPosition].item_id!!)
                        intent.putExtra( "comingFrom","MainArticle")
                        startActivity(intent)
                        // Finishing keeps only one details screen on the back stack, however many
                        // times next is pressed.
                        finish()
                    } else {
                        Toast.makeText(this, R.string.last_item, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, R.string.last_item, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.last_item, Toast.LENGTH_SHORT).show()
            }
        }

        playerView.setOnClickListener {
            startActivity(Intent(this, ActivityPlayerQueue::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
        }


    }

    // Screens opened from a notification log a click event with the article title and a screen
    // view whose name has the notification event name as a prefix, as in "<event>:<screen>". All
    // other screens log only the plain screen view.
    fun trackScreen(entertainment: Entertainment?) {
        if (strcomingFrom=="Notifications"){
            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityEArticleDetails,DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,DataConstant.GA_VALUE_EVENT_ACTION_ARTICLE,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,entertainment?.title ?: "",entertainment?.title ?: "","","")
            Utils.firebaselogScreenView(this@ActivityEArticleDetails,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK+":"+ DataConstant.GA_SCREEN_NAME_ARTICLEDETAIL)
        }else {
            Utils.firebaselogScreenView(this@ActivityEArticleDetails, DataConstant.GA_SCREEN_NAME_ARTICLEDETAIL)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables stops pending requests from touching views after the activity
        // is gone.
        disposables.clear()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed already finishes this screen, so a notification launch opens the
        // dashboard instead of leaving the app.
        if (strcomingFrom == "Notifications") {
            val intent = Intent(this, ActivityDashboard::class.java)
            startActivity(intent)
        }
    }

    fun changeToolbarForDetails() {
        //Back button visible
        imgBack.visibility = View.VISIBLE
        //Like gone
        imgLike.visibility = View.GONE
        //Share visible
        imgShare.visibility = View.VISIBLE
        //Title as entertainment
        tvScreenTitle.text = resources.getString(R.string.entertainmnet_title)
        tvScreenTitle.visibility = View.VISIBLE
    }

     // Loads the articles related to itemId. The request ends through doOnTerminate, which hides
     // the spinner on both success and error. An empty or null reply hides the related heading and
     // leaves the RecyclerView without an adapter.
     private fun initData() {

        if (!Utils.isInternetAvailable(this@ActivityEArticleDetails)) {
            Toast.makeText(this@ActivityEArticleDetails, R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {

            val service = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
            homeResp = DataConstant.home.home_item.associateBy( { it.label}, {it.media_url})
            // The URL is the entertainment_related media URL followed by the id, a fixed 0 and the
            // language; itemId 42 with language "en" gives ".../42/0/en". A null language is
            // written out as "null".
            val  url = this.homeResp!!["entertainment_related"]+"/"+itemId+"/"+0+"/"+language.toString()
            val result: Observable<EntertainmentList> = service.getEntertainment (url)
            disposables.add(result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progressHome.visibility = View.VISIBLE }
                .doOnTerminate {
                    // The spinner is hidden when the request ends, with or without an error.
                    progressHome.visibility = View.GONE
                }
                .doOnError {

                }
                .subscribe({ entertainmentResponce ->
                    if (entertainmentResponce != null && entertainmentResponce.entertainment != null && entertainmentResponce.entertainment.isNotEmpty()) {
                        // initView adds to this list in place, so the ad entry becomes part of the
                        // list that the adapter shows.
                        initView(entertainmentResponce.entertainment)
                    }
                    else{
                        tvRelatedNewsEArticle.visibility = View.INVISIBLE
                    }

                }, ProviderUtitlity.onErrorPrintStackTrace()))
        }
    }

    // Loads the article itself through the same URL pattern as initData but under the
    // "entertainment_article" label. Without internet only a toast is shown, and neither request
    // is made.
    private  fun initArticleDetailsData() {

        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {

            val service = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
            homeResp = DataConstant.home.home_item.associateBy( { it.label}, {it.media_url})
            val  url = this.homeResp!!["entertainment_article"]+"/"+itemId+"/"+0+"/"+language.toString()
            val result: Observable<Entertainment> = service.getEntertainmentDetails (url)
            disposables.add(result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // On success the spinner stays up until the related list request in initData
                    // ends; an error here hides it.
                    progressHome.visibility = View.VISIBLE }
                .doOnComplete {
                }
                .doOnError {
                    // Only the error path hides the spinner here; on success it is hidden by
                    // initData's doOnTerminate.
                    progressHome.visibility = View.GONE
                }
                .subscribe({ entertainmentDetails ->

                    if (entertainmentDetails != null){

                        // The details are bound before initData runs, so the related heading
                        // becomes visible here and may be hidden again if the related list comes
                        // back empty.
                        bindDetailsPageData(entertainmentDetails)
                        // The related list is only fetched after the details arrive.
                        trackScreen(entertainmentDetails)
                        initData()
                    }
                }, ProviderUtitlity.onErrorPrintStackTrace()))
        }
    }

    // Renders the article body and title as HTML, loads the banner ad and the header image, and
    // shows the article card. It also sets the share fields and chooses whether the next button is
    // visible.
    fun bindDetailsPageData(eArticle: Entertainment) {
        // used by the share button
        shareMediaUrl = eArticle.media_url?:""
        photoTitle =  eArticle.title?:""
        // show all article details
        if (eArticle.body != null && eArticle.body.length > 0) {
            // On API 24 and above HtmlCompat is used in legacy mode; older devices use the
            // single-argument Html.fromHtml. Both render the same markup.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContentEArticle.text = HtmlCompat.fromHtml(eArticle.body, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            else{
                tvContentEArticle.text = Html.fromHtml(eArticle.body)
            }
        }

        if(photoTitle.length > 0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTitleEArticle.text = HtmlCompat.fromHtml(photoTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            else{
                tvTitleEArticle.text = Html.fromHtml(eArticle.title)
            }
        }

        val adView: RelativeLayout = findViewById(R.id.adMobView)
        Utils.initializeBannerAd(adView,this)

        if (!TextUtils.isEmpty(eArticle.img_url)) {
            // Spaces are encoded as %20 so that Glide gets a valid URL; for example, "a b.jpg"
            // becomes "a%20b.jpg". No other characters are escaped.
            val img_url = eArticle.img_url!!.replace(Regex(" "), "%20")
            Glide.with(this).load(img_url).into(ivEntertainArticle);
        }
        cvEntertainArticle.visibility = View.VISIBLE

        // A notification launch hides the next button, leaving the user with only the back button.
        if(strcomingFrom == "Notifications"){
            ivRelatedNext.visibility = View.INVISIBLE
        }
        else{
            ivRelatedNext.visibility = View.VISIBLE
        }
        tvRelatedNewsEArticle.visibility = View.VISIBLE
    }

    // Marks every related item as an article so that the adapter treats them all alike. It then
    // adds one ad entry of type KEY_ADS at the end, even when the list came in empty.
    private fun initView(arrERelatedArticle: ArrayList<Entertainment>?) {

        if (arrERelatedArticle!!.isNotEmpty()) {
            tvRelatedNewsEArticle.visibility = View.VISIBLE
            // mark every related item as an article
            for( i in  0.. arrERelatedArticle!!.size - 1 ){
                arrERelatedArticle?.get(i)!!.entertainType = DataConstant.KEY_ENTERTAINMENTARTICLE
            }
        }

        // banner ad entry at the end of the list
        arrERelatedArticle?.add(Entertainment(0, "","","","","","","","","","","banner_add",
            DataConstant.KEY_ADS))

        rvRelatedNewsEArticle.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvRelatedNewsEArticle.setHasFixedSize(false)
        rvRelatedNewsEArticle.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off so that the list scrolls together with the rest of the
        // page and not on its own.
        rvRelatedNewsEArticle.isNestedScrollingEnabled = false
                rvRelatedNewsEArticle.adapter =
            EArticleRelatedAdapter(
                this@ActivityEArticleDetails,
                arrERelatedArticle!!
            )
    }

}
