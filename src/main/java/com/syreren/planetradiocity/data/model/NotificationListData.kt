/*
 * Mutable holder for one notification list row: its article id, dates, news title and type.
 */
package com.syreren.planetradiocity.data.model

data class NotificationListData (

    var articleid: String,
    var createdDate: String,
    var datetime: String,
    var newstitle : String,
    var type : String
)
