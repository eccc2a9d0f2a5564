/*
 * Gathers the app's fixed strings and ids, and a few mutable values, in one companion object that
 * any class reads as DataConstant.X. The const vals name preference keys, row markers, favourite
 * type ids, notification and listing tags, player track categories, and analytics keys and values.
 * The vars hold the backend address, the home feed, the home sections, the network flag and the
 * default list filters, which screens change at run time. They are plain static fields that last
 * as long as the process and start from these defaults again after it restarts.
 */
package com.syreren.planetradiocity.utilities

import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.HomeFeed
import java.util.concurrent.atomic.AtomicReference

/**
 * App-wide constants and the few shared values the screens set at run time.
 */
class DataConstant {
    /**
     * Each const val is inlined into every class that uses it, so changing one needs those classes
     * rebuilt.
     */
    companion object {

        // ---- backend ----
        /** Address of the backend; the home feed is fetched from baseUrl + homeFeedString. */
        var baseUrl = "http://127.0.0.1:8080/"
        /**
         * Both parts are vars, so a request built after either one changes uses the new value.
         */
        var homeFeedString = "homefeed"
        /**
         * Recomputed on each read, so it follows later changes to baseUrl. No slash is added, so
         * baseUrl must end with one, as its default does.
         */
        val privacyUrl get() = baseUrl + "privacy"
        val aboutus get() = baseUrl + "aboutus"
        const val planetradiocityemail = "feedback@example.com"
        /** Key handed to the YouTube player view. */
        const val DEVELOPER_KEY = "local-player-key"

        // ---- shared run-time state ----
        /**
         * Set from the home feed response (or its cached copy). Typed as Java would type it
         * (HomeFeed!): screens read it directly, and ActivityGDPR checks it for null first.
         */
        var home = AtomicReference<HomeFeed>().get()
        /** The home sections as built by the dashboard. */
        var homeData: ArrayList<Any> = ArrayList()
        /**
         * These start empty rather than null, so a screen can iterate them before the dashboard
         * fills them.
         */
        var homePhotoList: ArrayList<Entertainment> = ArrayList()
        var homeArticleList: ArrayList<Entertainment> = ArrayList()

        /**
         * Updated by the default-network callback that BaseActivity registers. Screens that do not
         * register it (a radio detail opened from a notification) find the network assumed up.
         */
        var interNetAvailable: Boolean = true

        /**
         * Only returns the flag as last set, true by default; it does not check the network
         * itself.
         */
        fun isInterNetAvailable(): Boolean {
            return interNetAvailable
        }

        // ---- default list filters (category 0 and language "0" mean no filter) ----
        var videoCategoryID: Int = 0
        var videoLanguageID: String = "0"
        /**
         * Each content kind keeps its own category and language pair, so changing the radio filter
         * leaves the video, podcast and entertainment filters as they are.
         */
        var radioCategoryID: Int = 0
        var radioLanguageID: String = "0"
        var prodcastCategoryID: Int = 0
        var prodcastLanguageID: String = "0"
        var entertainmentCategoryID: Int = 0
        var entertainmentLanguageID: String = "0"
        /**
         * Unlike the other language defaults, which are "0", this one starts as "all".
         */
        var jokeStudioLanguageId: String = "all"

        // ---- favourite type ids sent to the backend ----
        const val videoTypeID = 1
        /**
         * The six ids run from 1 to 6 with no repeats, one per favourite kind; the two Joke Studio
         * kinds take 5 and 6.
         */
        const val radioTypeID = 2
        const val podcastTypeID = 3
        const val podcastFunTypeID = 4
        const val jokeStudioVideoTypeId = 5
        const val jokeStudioPodcastTypeId = 6

        // ---- SharedPreferences: file name and keys ----
        const val KEY_APPFREFRENCE = "planetradiocity_prefs"
        const val KEY_HOMEFEED = "home_feed"
        /**
         * ActivityLogin writes the Gson JSON of a status-true LoginResponse here; Skip leaves it
         * as it was.
         */
        const val KEY_USER = "user"
        const val KEY_GDPR = "gdpr"
        const val KEY_PLAYLISTS = "playlists"
        /**
         * The current language has a general key plus separate keys for videos and podcasts, while
         * the category has a single key.
         */
        const val KEY_CURRENT_LANGUAGEID = "current_language_id"
        const val KEY_CURRENT_LANGUAGEID_VIDEOS = "current_language_id_videos"
        const val KEY_CURRENT_LANGUAGEID_PODCAST = "current_language_id_podcast"
        const val KEY_CURRENT_CATEGORYID = "current_category_id"
        /** Preference key; its value is "1" while subscribed to notifications. */
        const val isSubscribed = "isSubscribed"

        // ---- web page titles ----
        const val KEY_PRIVACY = "Privacy Policy"
        /**
         * Plain text titles, kept apart from the privacyUrl and aboutus addresses.
         */
        const val KEY_ABOUT = "About Us"

        // ---- list row markers (viewIyemtype of the inserted ad rows) ----
        /** Ad row inside a list (320x250 banner). */
        const val KEY_ADS = "ads"
        /** First ad row of a list (standard banner). */
        const val KEY_ADSFirst = "ads_first"

        // ---- listing types: item tags and the listing a notification opens ----
        const val KEY_ENTERTAINMENTARTICLE = "entertainment_article"
        /**
         * Each listing value matches the notification *_KEY of the same content below. For
         * example, KEY_VIDEO and video_KEY are both "video", so the two sets compare equal.
         */
        const val KEY_ENTERTAINMENTPHOTO = "entertainment_photos"
        const val KEY_FUNPODCAST = "fun_podcast"
        const val KEY_OTHERPODCAST = "other_podcast"
        const val KEY_RADIO = "radio"
        const val KEY_VIDEO = "video"

        // ---- notification types (also podcast type tags) and intent extra names ----
        const val TITLE_KEY = "title"
        const val listing_KEY = "listing"
        /**
         * LAUNCH_KEY and update_KEY have no twin among the listing types above.
         */
        const val LAUNCH_KEY = "launch"
        const val update_KEY = "update"
        const val radio_KEY = "radio"
        const val video_KEY = "video"
        /**
         * These have the same strings as KEY_ENTERTAINMENTARTICLE and KEY_ENTERTAINMENTPHOTO, so a
         * tag can be checked against either constant.
         */
        const val entertainmentArticle_KEY = "entertainment_article"
        const val entertainmentPhotos_KEY = "entertainment_photos"
        const val funPodcast_KEY = "fun_podcast"
        const val otherPodcast_KEY = "other_podcast"

        // ---- track categories the player keeps with each track ----
        const val VAL_RADIO = "Radio"
        /**
         * These start with a capital letter, so they never equal the lower-case listing tags such
         * as "radio".
         */
        const val VAL_PODCAST = "Podcast"
        const val VAL_JOKESTUDIO = "JokeStudio"

        // ---- analytics: parameter keys ----
        const val GA_KEY_EVENTCATEGORY = "event_category"
        /**
         * These are parameter names, kept apart from the event categories, actions and labels
         * below, which are used as values.
         */
        const val GA_KEY_EVENTLABEL = "event_label"
        const val GA_KEY_EVENT_ACTION = "event_action"
        const val GA_KEY_SCREEN_TYPE = "screen_type"
        const val GA_KEY_USER_ID = "user_id"
        const val GA_KEY_EVENT_ENTERTAIN_TITLE = "entertainment_title"
        const val GA_KEY_EVENT_ENTERTAIN_AUTHOR = "entertainment_author"
        const val GA_KEY_EVENTNAME_DATE_OF_PUBLICATION = "date_of_publication"
        const val GA_KEY_EVENTNAME_FILTER_NAME = "filter_name"

        // ---- analytics: event names ----
        const val GA_KEY_EVENTNAME_ENTERTAINMENT_CLICK = "entertainment_click"
        const val GA_KEY_EVENTNAME_FAVOURITES_CLICK = "favourites_click"
        const val GA_KEY_EVENTNAME_FILTER_CLICK = "filter_click"
        /**
         * ActivityLogin logs a login with this name, GA_VALUE_EVENTCATEGORY_LOGIN and
         * GA_SCREEN_NAME_LOGIN, so the event name and the category both read "login".
         */
        const val GA_KEY_EVENTNAME_LOGIN = "login"
        const val GA_KEY_EVENTNAME_JOKE_STUDIO_PAUSE = "joke_studio_pause"
        const val GA_KEY_EVENTNAME_JOKE_STUDIO_PLAY = "joke_studio_play"
        const val GA_KEY_EVENTNAME_MENU_HAMBURGER = "menu_hamburger"
        const val GA_KEY_EVENTNAME_MENU_HOME = "menu_home"
        const val GA_KEY_EVENTNAME_MENU_NAVIGATION = "menu_navigation"
        const val GA_KEY_EVENTNAME_NOTIFICATION_CENTRE = "notification_centre"
        const val GA_KEY_EVENTNAME_NOTIFICATION_CLICK = "notification_click"
        const val GA_KEY_EVENTNAME_PHOTO_SWIPE = "photo_swipe"
        const val GA_KEY_EVENTNAME_PODCAST_PAUSE = "podcast_pause"
        const val GA_KEY_EVENTNAME_PODCAST_PLAY = "podcast_play"
        const val GA_KEY_EVENTNAME_RADIOPAUSE = "radio_pause"
        const val GA_KEY_EVENTNAME_RADIOPLAY = "radio_play"
        const val GA_KEY_EVENTNAME_SETTINGS_CLICK = "settings_click"
        const val GA_KEY_EVENTNAME_VIDEOPAUSE = "video_pause"
        const val GA_KEY_EVENTNAME_VIDEOPLAY = "video_play"

        // ---- analytics: screen names ----
        const val GA_SCREEN_NAME_ARTICLEDETAIL = "article_detail_screen"
        /**
         * Every screen name ends in "_screen", which keeps it apart from the event names.
         */
        const val GA_SCREEN_NAME_ARTICLELIST = "article_list_screen"
        const val GA_SCREEN_NAME_BOLETOSCREEN = "boleto_screen"
        const val GA_SCREEN_NAME_CATEGORY_DETAILS = "category_details_screen"
        const val GA_SCREEN_NAME_ENTERTAINMENTSCREEN = "entertainment_screen"
        const val GA_SCREEN_NAME_FAVSCREEN = "favourites_screen"
        const val GA_SCREEN_NAME_FAVSCREEN_PODCAST_FUN = "favourites_podcast_fun_screen"
        const val GA_SCREEN_NAME_FAVSCREEN_PODCAST_OTHER = "favourites_podcast_other_screen"
        const val GA_SCREEN_NAME_FAVSCREEN_RADIO = "favourites_radio_screen"
        const val GA_SCREEN_NAME_FAVSCREEN_VIDEO = "favourites_video_screen"
        const val GA_SCREEN_NAME_FUNPODCASTSCREEN = "fun_podcast_screen"
        const val GA_SCREEN_NAME_HOME = "home_screen"
        const val GA_SCREEN_NAME_JOKEPODSCREEN = "joke_podcast_screen"
        const val GA_SCREEN_NAME_JOKESCREEN = "joke_studio_screen"
        const val GA_SCREEN_NAME_JOKEVIDEOSCREEN = "joke_video_screen"
        const val GA_SCREEN_NAME_JSPODCASTDETAILSCREEN = "joke_podcast_detail_screen"
        const val GA_SCREEN_NAME_JSVIDEODETAILSCREEN = "joke_video_detail_screen"
        const val GA_SCREEN_NAME_LOGIN = "login_screen"
        const val GA_SCREEN_NAME_NOTIFYDETAILSCREEN = "notification_screen"
        const val GA_SCREEN_NAME_OTHPODCASTSCREEN = "other_podcast_screen"
        const val GA_SCREEN_NAME_PHOTODETAIL = "photo_detail_screen"
        const val GA_SCREEN_NAME_PHOTOLIST = "photo_list_screen"
        const val GA_SCREEN_NAME_PLAYERSCREEN = "player_screen"
        const val GA_SCREEN_NAME_PODCASTDETAILSSCREEN = "podcast_details_screen"
        const val GA_SCREEN_NAME_PODCASTSCREEN = "podcast_screen"
        const val GA_SCREEN_NAME_RADIO_DETAIL = "radio_detail_screen"
        const val GA_SCREEN_NAME_RADIO_LISTING = "radio_listing_screen"
        const val GA_SCREEN_NAME_SETTINGSCREEN = "settings_screen"
        const val GA_SCREEN_NAME_VIDEODETAILSCREEN = "video_detail_screen"
        const val GA_SCREEN_NAME_VIDEOSCREEN = "video_screen"

        // ---- analytics: event categories ----
        const val GA_VALUE_EVENTCATEGORY_BOLETOHCLICK = "boleto_click"
        /**
         * Several categories repeat an event name's string; for example,
         * GA_VALUE_EVENTCATEGORY_VIDEOPLAY and GA_KEY_EVENTNAME_VIDEOPLAY are both "video_play".
         */
        const val GA_VALUE_EVENTCATEGORY_ENTERTAINMENT = "entertainment"
        const val GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK = "favourites_click"
        const val GA_VALUE_EVENTCATEGORY_JOKESTUDIOPAUSE = "joke_studio_pause"
        const val GA_VALUE_EVENTCATEGORY_JOKESTUDIOPLAY = "joke_studio_play"
        const val GA_VALUE_EVENTCATEGORY_LOGIN = "login"
        const val GA_VALUE_EVENTCATEGORY_NOTIFICATIONCENTRE = "notification_centre"
        const val GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK = "notification_click"
        const val GA_VALUE_EVENTCATEGORY_PHOTOSWIPE = "photo_swipe"
        const val GA_VALUE_EVENTCATEGORY_PODCASTPAUSE = "podcast_pause"
        const val GA_VALUE_EVENTCATEGORY_PODCASTPLAY = "podcast_play"
        const val GA_VALUE_EVENTCATEGORY_SETTINGSCLICK = "settings_click"
        const val GA_VALUE_EVENTCATEGORY_VIDEOPAUSE = "video_pause"
        const val GA_VALUE_EVENTCATEGORY_VIDEOPLAY = "video_play"
        const val GA_VAlUE_EVENTCATEGORY_FILTER = "filter"
        const val GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU = "hamburger_menu"
        const val GA_VAlUE_EVENTCATEGORY_HOME_MENU = "home_menu"
        const val GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU = "navigation_menu"
        const val GA_VAlUE_EVENTCATEGORY_RADIOPAUSE = "radio_pause"
        const val GA_VAlUE_EVENTCATEGORY_RADIOPLAY = "radio_play"
        const val GA_VAlUE_EVENTCATEGORY_Home = "home"
        const val GA_VAlUE_EVENTCATEGORY_JokeStudio = "joke_studio"
        const val GA_VAlUE_EVENTCATEGORY_Podcasts = "podcasts"
        /**
         * GA_VAlUE_EVENTCATEGORY_Radio and KEY_RADIO share the string "radio", while Videos and
         * KEY_VIDEO differ ("videos" against "video").
         */
        const val GA_VAlUE_EVENTCATEGORY_Radio = "radio"
        const val GA_VAlUE_EVENTCATEGORY_RateApp = "rate_app"
        const val GA_VAlUE_EVENTCATEGORY_ShareApp = "share_app"
        const val GA_VAlUE_EVENTCATEGORY_Videos = "videos"

        // ---- analytics: event actions and labels ----
        const val GA_VALUE_EVENT_ACTION_ABOUT = "about"
        const val GA_VALUE_EVENT_ACTION_ARTICLE = "article"
        /**
         * This action has the same string as GA_VALUE_EVENTCATEGORY_ENTERTAINMENT, so the action
         * and the category read alike when both are sent.
         */
        const val GA_VALUE_EVENT_ACTION_ENTERTAINMENT = "entertainment"
        const val GA_VALUE_EVENT_ACTION_FEEDBACK = "feedback"
        const val GA_VALUE_EVENT_ACTION_LOGOUT = "logout"
        const val GA_VALUE_EVENT_ACTION_PHOTO = "photo"
        const val GA_VALUE_EVENT_ACTION_PODCAST = "podcast"
        const val GA_VALUE_EVENT_ACTION_PODCAST_FUNKAANTENA = "podcast_fun"
        const val GA_VALUE_EVENT_ACTION_PODCAST_OTHERS = "podcast_others"
        const val GA_VALUE_EVENT_ACTION_PRIVACY = "privacy"
        const val GA_VALUE_EVENT_ACTION_SETTING_NOTIFICATION = "setting_notification"
        const val GA_VALUE_EVENT_ACTION_VIDEO = "video"
        /**
         * This action has the same string as GA_VAlUE_EVENTCATEGORY_JokeStudio, "joke_studio".
         */
        const val GA_VAlUE_EVENT_ACTION_JOKESTUDIO = "joke_studio"
        const val GA_VAlUE_EVENT_ACTION_RADIO = "radio"
        const val GA_VAlUE_EVENTLABEL_CATEGORY = "category"
        const val GA_VAlUE_EVENTLABEL_LANG = "language"
        /**
         * LANGCAT joins the other two label strings with an underscore: "language" + "_" +
         * "category".
         */
        const val GA_VAlUE_EVENTLABEL_LANGCAT = "language_category"
    }
}
