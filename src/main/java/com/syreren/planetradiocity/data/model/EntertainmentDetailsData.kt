/*
 * Pairs an Entertainment article with one related Entertainment item.
 */
package com.syreren.planetradiocity.data.model

data class EntertainmentDetailsData(
    var eArticel: Entertainment,
    var eArticleRelated: Entertainment

)
