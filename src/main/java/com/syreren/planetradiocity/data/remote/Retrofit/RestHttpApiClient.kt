package com.syreren.planetradiocity.data.remote.Retrofit

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * [RestHttpApiClient] is a singleton class object, hold the retrofit instance
 * and initialise the retrofit
 * */
object RestHttpApiClient {

    //gson object for responce parse
    internal val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .setLenient()
        .create()
    //retrofit object for http rest api call
    private lateinit var retrofit: Retrofit

    //method, that is called to get the retrofit instance
    fun getClient(Base_URL: String): Retrofit {

        //interceptor for logging the rest api calls
        val interceptor = HttpLoggingInterceptor()

        //interceptor level BODY is set for logging all the request and response
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        //client object, which intiliase the interceptor
        val client = OkHttpClient.Builder()
            //connection timeout set 1 minute
            .connectTimeout(1L, TimeUnit.MINUTES)
            //read requeset timeout set to 30 seconds
            .readTimeout(30L, TimeUnit.SECONDS)
            //write requeset timeout set to 15 seconds
            .writeTimeout(15L, TimeUnit.SECONDS)
            //added the interceptor to client
            .addInterceptor(interceptor).build()

        //call adapting factory to convert the observible
        val rxAdapter: RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.createWithScheduler(
            Schedulers.io()
        )
        //building the retrofit object
        retrofit = Retrofit.Builder()
            //setting the base URL
            .baseUrl(Base_URL)
            //adding client to builder
            .client(client)
            //adding converter factory to convert JSON to POJO
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(rxAdapter)
            //building the retrofit object
            .build()

        //returning the retrofit instance
        return retrofit
    }
}
