/*
 * Builds the home screen as a vertical list of sections, one row per entry in the feed list.
 * getItemViewType looks at the runtime type of each entry and returns a section code: a non-empty
 * VideoList, EntertainmentList, MicroactivitiesList, RadioList or PodcastList, the string "js", or
 * any other string. onCreateViewHolder inflates the layout and holder class for that code.
 * onBindViewHolder casts the same entry back to its model and fills the row, usually with a nested
 * horizontal or grid adapter. When the host is ActivityDashboard, the section header buttons log
 * an analytics event and switch the bottom navigation tab.
 */
package com.syreren.planetradiocity.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.CommonViewHolder
import com.syreren.planetradiocity.adapter.viewholder.EntertainmentViewHolder
import com.syreren.planetradiocity.adapter.viewholder.JockstudioViewHolder
import com.syreren.planetradiocity.adapter.viewholder.MicroActivityViewHolder
import com.syreren.planetradiocity.adapter.viewholder.PodcastHomeViewHolder
import com.syreren.planetradiocity.adapter.viewholder.RadioHomeViewHolder
import com.syreren.planetradiocity.adapter.viewholder.VideoHomeViewholder
import com.syreren.planetradiocity.data.model.EntertainmentList
import com.syreren.planetradiocity.data.model.MicroactivitiesList
import com.syreren.planetradiocity.data.model.PodcastList
import com.syreren.planetradiocity.data.model.RadioList
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.jokestudio.ActivityJokeStudio
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

/**
 * homeData is stored by reference in homeFeed and never copied, so the caller's list and this
 * adapter share the same entries and order.
 */
class HomePageAdapter (val context: AppCompatActivity, homeData: ArrayList<Any>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Section codes start at 1 because 0 is the fallback code from getItemViewType, which gets an
     * empty placeholder row. Every code must stay distinct and match the checks in
     * onCreateViewHolder.
     */
    private val VIEW_VIDEO_HOME = 0x01
    private val VIEW_ONLINE_RADIO_HOME = 0x02
    private val VIEW_MICRO_ACTIVITY_HOME = 0x03
    private val VIEW_POADCAST_HOME = 0x04
    private val VIEW_ENTERTAINMENT_HOME = 0x05
    private val VIEW_JOCKSTUDIO_HOME = 0x06

    /**
     * Code for any string entry other than "js"; those rows show a banner ad.
     */
    private val VIEW_AD_HOME = 0x07


    private val homeFeed = homeData
    private val mContext = context
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)


    /**
     * Four section codes share the home_online_radio layout, and only the holder class differs
     * between them. That class decides which branch of onBindViewHolder fills the row. For
     * example, a RadioList with three stations gets code 2 and therefore a RadioHomeViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType ==  VIEW_VIDEO_HOME) {
             return VideoHomeViewholder(LayoutInflater.from(parent.context).inflate(R.layout.inflate_vedio_home, parent,false))
        } else if(viewType ==  VIEW_MICRO_ACTIVITY_HOME) {
            return MicroActivityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_online_radio, parent, false))
        } else if(viewType ==  VIEW_POADCAST_HOME) {
            return PodcastHomeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_online_radio, parent, false))
        } else if(viewType ==  VIEW_ENTERTAINMENT_HOME) {
            return EntertainmentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_online_radio, parent, false))
        } else if(viewType ==  VIEW_ONLINE_RADIO_HOME) {
            return RadioHomeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_online_radio, parent, false))
        } else if(viewType ==  VIEW_JOCKSTUDIO_HOME) {
            return JockstudioViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_jokestudio, parent, false))
        } else if(viewType ==  VIEW_AD_HOME) {
            return AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ad_view_layout, parent, false))
        } else {
            // An empty section (view type 0) gets a plain empty row.
            return object : RecyclerView.ViewHolder(View(parent.context)) {}
        }
    }

    /**
     * Dispatches on the holder's class rather than the view type, then casts homeFeed[position] to
     * the model that holder expects. The casts hold only because getItemViewType picked the holder
     * from the same entry. A new nested adapter is created on every bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is VideoHomeViewholder) {
            val videoList : VideoList = homeFeed.get(position) as VideoList
            var videoHomeAdapter : VideoHomeAdapter = VideoHomeAdapter(mContext,videoList.videos)

            //Using Linear Layout
            holder.mRecyclerViewVideoHome.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The size of the nested video list is not treated as fixed, so it is measured again
            // as its contents change.
            holder.mRecyclerViewVideoHome.setHasFixedSize(false)
            holder.mRecyclerViewVideoHome.itemAnimator = DefaultItemAnimator()

            //Setting Data to views
            holder.anyViewIndicator.itemCount = (videoList.videos.size)
            // The page indicator gets one dot per video and starts on the first one each time the
            // row is bound.
            holder.anyViewIndicator.currentPosition = (0)
            // With nested scrolling off, the horizontal video list does not pass its scrolls on to
            // the enclosing vertical list.
            holder.mRecyclerViewVideoHome.setNestedScrollingEnabled(false)

            //Set adapter to the list
            holder.mRecyclerViewVideoHome.setAdapter(videoHomeAdapter)

            //Setting scrollListener
            holder.mRecyclerViewVideoHome.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // On each scroll state change, the indicator moves to the index of the first fully
                // visible video. For example, after swiping past two videos it shows position 2.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    (holder
                            .anyViewIndicator
                            .setCurrentPosition((recyclerView!!.layoutManager as LinearLayoutManager)
                                    .findFirstCompletelyVisibleItemPosition()))
                }
            })

            // Switches to the Videos tab. It logs the menu event, clears isFromNavigationMenu, and
            // only then sets selectedItemId, so the flag is already false when the tab selection
            // is handled.
            holder.gotoList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The click does nothing unless the host activity is ActivityDashboard,
                    // because the navigation flag and the bottom bar belong to that activity.
                    if (context is ActivityDashboard) {
                        Utils.firebaselogMenuEvent(context, DataConstant.GA_VAlUE_EVENTCATEGORY_HOME_MENU, DataConstant.GA_SCREEN_NAME_HOME, DataConstant.GA_VAlUE_EVENTCATEGORY_Videos, DataConstant.GA_KEY_EVENTNAME_MENU_HOME)
                        context.isFromNavigationMenu = false
                        (context as FragmentActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_video
                    }
                }

            })
        }

        else if(holder is EntertainmentViewHolder) {
            var entertainmentList : EntertainmentList = homeFeed.get(position) as EntertainmentList
            // The entertainment list is asserted non-null here; getItemViewType only returns this
            // section code when that list has at least one item.
            var entertainmentAdapter : EntertainmentAdapter = EntertainmentAdapter(mContext, entertainmentList.entertainment!!, true)

            holder.title.text = "ENTERTAINMENT"
            // Same flow as the video header, but it logs the entertainment category and selects
            // the entertainment tab.
            holder.imageNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (context is ActivityDashboard) {
                        Utils.firebaselogMenuEvent(context, DataConstant.GA_VAlUE_EVENTCATEGORY_HOME_MENU, DataConstant.GA_SCREEN_NAME_HOME, DataConstant.GA_VALUE_EVENTCATEGORY_ENTERTAINMENT, DataConstant.GA_KEY_EVENTNAME_MENU_HOME)
                        context.isFromNavigationMenu = false
                        (context as FragmentActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_entertaonment
                    }
                }
            })
            holder.rcEntView.adapter = entertainmentAdapter

            // Two-column grid in which item 0 spans both columns. With five items, item 0 fills
            // the first row, then items 1–2 and 3–4 share the next two rows.
            val layoutManager = GridLayoutManager(mContext, 2)
            holder.rcEntView.layoutManager = layoutManager
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0) 2 else 1
                }
            }
        }


        else if(holder is MicroActivityViewHolder) {
            val microactivitiesList: MicroactivitiesList =
                homeFeed.get(position) as MicroactivitiesList
            var microHomeAdapter: MicroHomeAdapter = MicroHomeAdapter(mContext, microactivitiesList.microactivities)

            // The section title comes from the first micro activity. Index 0 exists because this
            // section is only chosen for a non-empty list.
            holder.title.text = microactivitiesList.microactivities[0].title

            // Micro activities have no tab to jump to, so the header arrow is hidden.
            holder.imageNext.visibility = (View.GONE)
            holder.rcActivity.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

            holder.rcActivity.adapter = microHomeAdapter
        }

        else if(holder is RadioHomeViewHolder) {
            val radioList: RadioList = homeFeed.get(position) as RadioList
            var radioListAdapter: RadioAdapter = RadioAdapter(mContext, radioList.radio, true, null)

            holder.homeTitle.text = "ONLINE RADIO"

            // Opens the Radio tab, following the same log, clear-flag, select order as the other
            // section headers.
            holder.imgNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (context is ActivityDashboard) {
                        Utils.firebaselogMenuEvent(context, DataConstant.GA_VAlUE_EVENTCATEGORY_HOME_MENU, DataConstant.GA_SCREEN_NAME_HOME, DataConstant.GA_VAlUE_EVENTCATEGORY_Radio, DataConstant.GA_KEY_EVENTNAME_MENU_HOME)
                        context.isFromNavigationMenu = false
                        (context as FragmentActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_radio
                    }
                }

            })

            holder.rcOnlineRadio.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

            holder.rcOnlineRadio.adapter = radioListAdapter
        }

        else if(holder is PodcastHomeViewHolder) {
            val podcastList : PodcastList = homeFeed.get(position) as PodcastList
            val podcastAdapter : PodcastListAdapter = PodcastListAdapter(mContext,podcastList.podcast,true)
            holder.homeTitle.text = "PODCAST"

            // Opens the Podcasts tab, following the same log, clear-flag, select order.
            holder.imgNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (context is ActivityDashboard) {
                        Utils.firebaselogMenuEvent(context, DataConstant.GA_VAlUE_EVENTCATEGORY_HOME_MENU, DataConstant.GA_SCREEN_NAME_HOME, DataConstant.GA_VAlUE_EVENTCATEGORY_Podcasts, DataConstant.GA_KEY_EVENTNAME_MENU_HOME)
                        context.isFromNavigationMenu = false
                        (context as FragmentActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_podcast
                    }
                }

            })

            holder.rcPodcast.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)

            holder.rcPodcast.adapter = podcastAdapter
        }

        else if(holder is JockstudioViewHolder) {
            // The joke studio card uses a fixed drawable and hides the name label instead of
            // reading a model from the feed.
            holder.imageJS.setImageResource(R.drawable.jockstudiorc)
            holder.txtName.visibility = View.GONE
            // The card is full screen width, and its height is one third of that width minus 30
            // px. On a 1080 px wide screen it is 1080 × 330 px.
            val layoutParams = RelativeLayout.LayoutParams(ProviderUtitlity.getScreenWidth(mContext as Activity), (ProviderUtitlity.getScreenWidth(mContext as Activity)/3 - 30))
            holder.cvJokestudio.setLayoutParams(layoutParams)
            // These are the same params object just assigned, so setMargins adds 20 px on every
            // side to the card sized above.
            val itemLayoutParams:RelativeLayout.LayoutParams = holder.cvJokestudio.layoutParams as RelativeLayout.LayoutParams
            itemLayoutParams.setMargins(20,20,20,20)
            // The image is enlarged 1.4× horizontally and 1.3× vertically inside the card.
            holder.imageJS.setScaleX(1.4F)
            holder.imageJS.setScaleY(1.3F)
            if(context is ActivityDashboard) {
            }

            //Open Joke studio when clicked on
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {
                        // Logs the joke studio menu event and starts ActivityJokeStudio. A
                        // NullPointerException from either step is caught and printed, so the
                        // click does not crash the app.
                        Utils.firebaselogMenuEvent(context as Activity, DataConstant.GA_VAlUE_EVENTCATEGORY_HOME_MENU, DataConstant.GA_SCREEN_NAME_HOME, DataConstant.GA_VAlUE_EVENTCATEGORY_JokeStudio, DataConstant.GA_KEY_EVENTNAME_MENU_HOME)
                        val intent: Intent = Intent(mContext, ActivityJokeStudio::class.java)
                        mContext.startActivity(intent)
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            })
        }

        else if(holder is CommonViewHolder) {
            holder.imageJS.setImageResource(R.drawable.jockstudiorc)
            holder.txtName.visibility = View.GONE

            // The click listener on this row has an empty body, so tapping it does nothing.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                }
            })
        }

        else if(holder is AdViewHolder) {
            val adMobView = holder.adMobView
            // The banner ad view inside the row is handed to Utils together with the activity.
            Utils.initializeBannerAd(adMobView,context)
        }
    }

    /**
     * Every feed entry counts as a row, including sections with empty lists, which get the empty
     * placeholder of code 0.
     */
    override fun getItemCount(): Int {
        return homeFeed.size
    }

    /**
     * The checks run in a fixed order, and the first match decides the code. A model whose list is
     * empty fails its own check, matches none of the later checks, and reaches 0. For example, the
     * entry "js" returns 6, and the entry "ad" returns 7.
     */
    override fun getItemViewType(position: Int): Int {
        if(homeFeed.get(position) is VideoList) {
            val videoList : VideoList = homeFeed.get(position) as VideoList
            if(videoList.videos?.size!!>0)
                return VIEW_VIDEO_HOME
        }

        if(homeFeed.get(position) is EntertainmentList) {
            val list: EntertainmentList = homeFeed.get(position) as EntertainmentList
            if(list.entertainment?.size!!>0)
                return VIEW_ENTERTAINMENT_HOME
        }

        if(homeFeed.get(position) is MicroactivitiesList) {
            val list: MicroactivitiesList = homeFeed.get(position) as MicroactivitiesList
            if(list.microactivities?.size!!>0)
                return VIEW_MICRO_ACTIVITY_HOME
        }

        if(homeFeed.get(position) is RadioList) {
            val list: RadioList = homeFeed.get(position) as RadioList
            if(list.radio?.size!!>0)
                return VIEW_ONLINE_RADIO_HOME
        }

        if(homeFeed.get(position) is PodcastList) {
            val list: PodcastList = homeFeed.get(position) as PodcastList
            if(list.podcast?.size!!>0)
                return VIEW_POADCAST_HOME
        }


        // The "js" check has to come before the general String check below, or the joke studio
        // entry would become an ad row.
        if(homeFeed.get(position).equals("js")) {
            return  VIEW_JOCKSTUDIO_HOME
        }

        if(homeFeed.get(position) is String) {
                return  VIEW_AD_HOME
        }

        // Empty sections and entries of any other type fall back to 0, which onCreateViewHolder
        // turns into a blank view.
        return 0
    }
}
