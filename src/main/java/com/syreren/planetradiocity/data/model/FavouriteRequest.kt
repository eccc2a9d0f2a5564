/*
 * Groups the user, item and type ids of a favourite request as mutable Int fields.
 */
package com.syreren.planetradiocity.data.model

data class FavouriteRequest(
    var userid: Int,
    var iid: Int,
    var type:Int,

)
