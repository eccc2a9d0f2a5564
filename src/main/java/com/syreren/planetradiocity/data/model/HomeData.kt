/*
 * Gathers seven content lists into one mutable holder. photoList reuses EntertainmentList, and
 * both podcast lists share PodcastList.
 */
package com.syreren.planetradiocity.data.model

data class HomeData(
    var entertainmentList: EntertainmentList,
    var photoList: EntertainmentList,
    var videoList: VideoList,
    var microactivitiesList: MicroactivitiesList,
    var radioList: RadioList,
    var podcastList: PodcastList,
    var podcastFKAList: PodcastList
)
