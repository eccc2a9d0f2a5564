package com.syreren.planetradiocity.data.remote.Retrofit

import com.syreren.planetradiocity.data.model.CategoryItem
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.EntertainmentDetails
import com.syreren.planetradiocity.data.model.EntertainmentList
import com.syreren.planetradiocity.data.model.FavSuccessResponse
import com.syreren.planetradiocity.data.model.HomeFeed
import com.syreren.planetradiocity.data.model.JokeStudioLanguageItem
import com.syreren.planetradiocity.data.model.JokekStudioPodcastData
import com.syreren.planetradiocity.data.model.JokekStudioVideoData
import com.syreren.planetradiocity.data.model.LanguageItem
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.MicroactivitiesList
import com.syreren.planetradiocity.data.model.NotificationListData
import com.syreren.planetradiocity.data.model.PoadcastDetail
import com.syreren.planetradiocity.data.model.PodcastList
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.data.model.RadioList
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * [NetworkService] is a interface class, hold the definitions of network apis to be trigger on
 * using retrofit2 library
 */
interface NetworkService {
    /**
     * Service calls for getting feed data
     */
    @GET
    fun getEntertainment(
        @Url feedUrl: String
    ): Observable<EntertainmentList>

    @GET
    fun getJokeStudioList(
        @Url feedUrl: String
    ): Observable<JokekStudioPodcastData>

    /**
     * Same feed pattern as getJokeStudioList, but parsed into JokekStudioVideoData.
     */
    @GET
    fun getJokeStudioVideoList(
        @Url feedUrl: String
    ): Observable<JokekStudioVideoData>

    /**
     * Parsed into one JokeStudioLanguageItem, not a list.
     */
    @GET
    fun getFilterJokeStudioLanguage(
        @Url feedUrl: String
    ): Observable<JokeStudioLanguageItem>

    /**
     * Read as one HomeFeed object; a JSON shape mismatch errors the Observable instead of emitting
     * null.
     */
    @GET
    fun getHomeFeed(
        @Url feedUrl: String
    ): Observable<HomeFeed>


    /**
     * The response body must be a top-level JSON array, because Gson fills the ArrayList directly
     * with no wrapper object.
     */
    @GET
    fun getNotificationFeed(
        @Url feedUrl: String
    ): Observable<ArrayList<NotificationListData>>

    @FormUrlEncoded
    @POST
    fun loginAPI(
        @Url feedUrl: String,
        @Field("firebaseID") firebaseID: String,
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("dob") dob: String,
        @Field("gender") gender: String,
        @Field("image") Picture: String
    ): Observable<LoginResponse>

    //complete url is sent to display entertainment detail
    @GET
    fun getEntertainmentDetails(
        @Url entertainmentDetailUrl: String
    ): Observable<Entertainment>

    //complete url is sent to display podcast list
    @GET
    fun getPodcastList(
        @Url podcastListUrl: String
    ): Observable<PodcastList>

    //complete url is sent to display fun key aspect list in podcast
    @GET
    fun getPodcastFKA(
        @Url podcastListUrl: String
    ): Observable<PodcastList>

    /**
     * Shares VideoList with getRelatedVideoList, so both return the loadmore flag alongside the
     * videos.
     */
    @GET
    fun getVideoList(
        @Url feedUrl: String
    ): Observable<VideoList>

    //complete url is sent to display related video list
    @GET
    fun getRelatedVideoList(
        @Url videoListUrl: String
    ): Observable<VideoList>

    //complete url is sent to display radio list
    @GET
    fun getRadioList(
        @Url radioListUrl: String
    ): Observable<RadioList>

    //complete url is sent to display photo list
    @GET
    fun getPhotoList(
        @Url feedUrl: String
    ): Observable<EntertainmentList>

    @GET
    fun getMicroactivitiesList(
        @Url feedUrl: String
    ): Observable<MicroactivitiesList>

    //complete url is sent to display podcast detail
    @GET
    fun getPodcastDetail(
        @Url podcastDetailUrl: String
    ): Observable<PoadcastDetail>

    //complete url is sent to display video detail
    @GET
    fun getVideoDetails(
        @Url videoDetailUrl: String
    ): Observable<Video>


    //complete url is sent to display radio detail
    @GET
    fun getRadioDetails(
        @Url radioDetailUrl: String
    ): Observable<Radio>

    //complete url is sent to display entertainment photo detail
    @GET
    fun getEntertainmentPhotoDetail(
        @Url entertainmentDetailUrl: String
    ): Observable<EntertainmentDetails>

    //complete url is sent to appply filter with category(content).
    @GET
    fun getFilterCategoryItem(
        @Url filterCategoryContentUrl: String
    ): Observable<CategoryItem>

    //complete url is sent to appply filter with language(content).
    @GET
    fun getFilterLanguageItem(
        @Url filterLanguageContentUrl: String
    ): Observable<LanguageItem>

    /** To add item to favourite list.
     * user id, item id and type are sent as POST params
     */
    @FormUrlEncoded
    @POST
    fun addItemtofavourites(
        @Url feedurl: String,
        @Field("userid") user_id: Int,
        @Field("iid") item_id: Int,
        @Field("type") type: Int
    ): Observable<FavSuccessResponse>

    /** To delete item from favourite list.
     * user id, item id and type are sent as POST params
     */
    @FormUrlEncoded
    @POST
    fun deleteItemFromfavourites(
        @Url feedurl: String,
        @Field("userid") user_id: Int,
        @Field("iid") item_id: Int,
        @Field("type") type: Int
    ): Observable<FavSuccessResponse>
}
